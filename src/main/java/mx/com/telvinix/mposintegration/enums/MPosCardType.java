package mx.com.telvinix.mposintegration.enums;

/**
 * To indicate the type of card to be used in the operation.
 * ALL: Every card can be used the operation.
 * CREDIT: Only credit cards can be used in the operation.
 * DEBIT: Only debit cards can be used in the operation.
 */
public enum MPosCardType {
    ALL,
    CREDIT,
    DEBIT
}
