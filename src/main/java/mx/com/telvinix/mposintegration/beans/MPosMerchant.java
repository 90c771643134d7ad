package mx.com.telvinix.mposintegration.beans;

import java.util.Arrays;

/**
 * Clase Bean, donde se almacenan los datos del merchant de una Afiliación.
 */
public class MPosMerchant
{
	
	/**
	 * Nombre de la afiliación.
	 */
	private String name;
	
	/**
	 * Número de merchant.
	 */
	private String merchant;
	
	/**
	 * Tipo de moneda de la afiliación.
	 */
	private String currency;
	
	/**
	 * Código de la moneda de la afiliación.
	 */
	private String cdCurrency;
	
	/**
	 * Indica si la afiliación es.
	 *  U = MULTICURRENCY
	 *  S = SINGLE
	 * 
	 */
	private String stMSC;
	
	/**
	 * Afiliación del merchant.
	 */
	private String afiliacion;
	
	/**
	 * Indica si la afiliación tiene cash back.
	 */
	private boolean hasCashBack;
	
	/**
	 * Indica el monto máximo que se puede pedir por cash back.
	 */
	private String amountCashBackMax;
	
	/**
	 * Indica el monto de la comisión de un cash back con estado efectivo.
	 */
	private String amountCashBackCommission;

	/**
	 * Almacena los plazos MCI disponibles para la afiliación.
	 */
	private String[] plazosMCI;
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName( String name )
	{
		this.name = name;
	}
	
	/**
	 * @return the merchant
	 */
	public String getMerchant()
	{
		return merchant;
	}
	
	/**
	 * @param merchant the merchant to set
	 */
	public void setMerchant( String merchant )
	{
		this.merchant = merchant;
	}
	
	/**
	 * @return the currency
	 */
	public String getCurrency()
	{
		return currency;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency( String currency )
	{
		this.currency = currency;
	}

	/**
	 * @return the cdCurrency
	 */
	public String getCdCurrency()
	{
		return cdCurrency;
	}

	/**
	 * @param cdCurrency the cdCurrency to set
	 */
	public void setCdCurrency( String cdCurrency )
	{
		this.cdCurrency = cdCurrency;
	}

	/**
	 * @param stMSC the stMSC to set
	 */
	public void setStMSC( String stMSC )
	{
		this.stMSC = stMSC;
	}

	/**
	 * @return the stMSC
	 */
	public String getStMSC()
	{
		return stMSC;
	}

	/**
	 * @return the afiliacion
	 */
	public String getAfiliacion()
	{
		return afiliacion;
	}

	/**
	 * @param afiliacion the afiliacion to set
	 */
	public void setAfiliacion( String afiliacion )
	{
		this.afiliacion = afiliacion;
	}

	/**
	 * @return the hasCashBack
	 */
	public boolean isHasCashBack()
	{
		return hasCashBack;
	}

	/**
	 * @param hasCashBack the hasCashBack to set
	 */
	public void setHasCashBack( boolean hasCashBack )
	{
		this.hasCashBack = hasCashBack;
	}

	/**
	 * @return the amountCashBackMax
	 */
	public String getAmountCashBackMax()
	{
		return amountCashBackMax;
	}

	/**
	 * @param amountCashBackMax the amountCashBackMax to set
	 */
	public void setAmountCashBackMax( String amountCashBackMax )
	{
		this.amountCashBackMax = amountCashBackMax;
	}

	/**
	 * @return the amountCashBackCommission
	 */
	public String getAmountCashBackCommission()
	{
		return amountCashBackCommission;
	}

	/**
	 * @param amountCashBackCommission the amountCashBackCommission to set
	 */
	public void setAmountCashBackCommission( String amountCashBackCommission )
	{
		this.amountCashBackCommission = amountCashBackCommission;
	}

	/**
	 * @return the plazosMCI
	 */
	public String[] getPlazosMCI()
	{
		return plazosMCI;
	}

	/**
	 * @param plazosMCI the plazosMCI to set
	 */
	public void setPlazosMCI( String[] plazosMCI )
	{
		this.plazosMCI = plazosMCI;
	}

	@Override
	public String toString()
	{
		return "MPosMerchant{" +
				"name='" + name + '\'' +
				", merchant='" + merchant + '\'' +
				", currency='" + currency + '\'' +
				", cdCurrency='" + cdCurrency + '\'' +
				", stMSC='" + stMSC + '\'' +
				", afiliacion='" + afiliacion + '\'' +
				", hasCashBack='" + hasCashBack + '\'' +
				", amountCashBackMax='" + amountCashBackMax + '\'' +
				", amountCashBackCommission='" + amountCashBackCommission + '\'' +
				", plazosMCI=" + Arrays.toString(plazosMCI) +
				'}';
	}
}
