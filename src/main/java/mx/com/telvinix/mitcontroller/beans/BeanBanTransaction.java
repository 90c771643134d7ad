package mx.com.telvinix.mitcontroller.beans;

/**
 * INSERT_BAN_PAYMENT response, read by Gson: status ("OK" on success), message and the stored
 * transaction.
 */
public class BeanBanTransaction {

    private String status;
    private String message;
    private BeanBanTransactionData transaction;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BeanBanTransactionData getTransaction() {
        return transaction;
    }
}
