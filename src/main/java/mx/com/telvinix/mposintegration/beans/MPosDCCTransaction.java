package mx.com.telvinix.mposintegration.beans;

import mx.com.telvinix.mposintegration.enums.MPosDCCTypeTransaction;

/**
 * Bean, con los datos de la transacción Dynamic Currency Conversion.
 */
public class MPosDCCTransaction
{
    /**
     * Divisa del usuario.
     */
    private String currency;

    /**
     * Codigo de la moneda.
     */
    private String currencyCode;

    /**
     * Simbolo de la moneda.
     */
    private String currencySimbol;

    /**
     * Monto de la transacción en la divisa del usuario.
     */
    private String amount;

    /**
     * Tipo de cambio aplicado.
     */
    private String rate;

    /**
     * Diferencial del tipo de cambio.
     */
    private String markup;

    /**
     * Tipo de transacción DCC
     */
    private MPosDCCTypeTransaction mposDCCTypeTransaction;

    /**
     * Obtiene el monto de la transacción.
     * @return  String.
     */
    public String getAmount()
    {
        return amount;
    }

    /**
     * Obtiene la divisa del usuario.
     * @return  String.
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * Obtiene el codigo de divisa.
     * @return  String.
     */
    public String getCurrencyCode()
    {
        return currencyCode;
    }

    /**
     * Obtiene el simbolo de la divisa.
     * @return  String.
     */
    public String getCurrencySimbol()
    {
        return currencySimbol;
    }

    /**
     * Obtiene el diferencial aplicado al tipo de cambio.
     * @return  String.
     */
    public String getMarkup()
    {
        return markup;
    }

    public MPosDCCTypeTransaction getMposDCCTypeTransaction()
    {
        return mposDCCTypeTransaction;
    }

    public String getRate()
    {
        return rate;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    public void setCurrencySimbol(String currencySimbol)
    {
        this.currencySimbol = currencySimbol;
    }

    public void setMarkup(String markup)
    {
        this.markup = markup;
    }

    public void setMposDCCTypeTransaction(MPosDCCTypeTransaction mposDCCTypeTransaction)
    {
        this.mposDCCTypeTransaction = mposDCCTypeTransaction;
    }

    public void setRate(String rate)
    {
        this.rate = rate;
    }

    @Override
    public String toString()
    {
        return "MPosDCCTransaction{" +
                "currency='" + currency + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", currencySimbol='" + currencySimbol + '\'' +
                ", amount='" + amount + '\'' +
                ", rate='" + rate + '\'' +
                ", markup='" + markup + '\'' +
                ", mposDCCTypeTransaction=" + mposDCCTypeTransaction +
                '}';
    }
}
