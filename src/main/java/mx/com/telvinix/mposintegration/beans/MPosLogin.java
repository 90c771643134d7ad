package mx.com.telvinix.mposintegration.beans;

import android.content.Context;

import crypto.Rc4Cipher;

import app.util.MposHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.utilities.Constants;
import mx.com.telvinix.mposintegration.xml.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 
 * Bean, donde se almacenan los datos de la aplicación mPOS.
 *
 */
public class MPosLogin implements XML, Constants
{

	/**
	 * Utilerías para leer los valores de la respuesta.
	 */
	private MposHelper utilities;

	/**
	 * Perfil de usuario.
	 */
	private String profile;
		
	/**
	 * Nombre de las empresa.
	 */
	private String company;
		
	/**
	 * Nombre de la sucursal.
	 */
	private String branch;
	
	/**
	 * Número de las empresa.
	 */
	private String nbCompany;
	
	/**
	 * Define si se tiene que cambiar la contraseña de usuario.
	 */
	private boolean isMandatoryToChangePassword;
	
	/**
	 * Indica si se genera  una referencia automatica.
	 */
	private boolean isAuthomaticReference;
	
	/**
	 * Indica si el usuario está bloqueado.
	 */
	private boolean isUserBlocked;
	
	/**
	 * Referencia automatica.
	 */
	private String reference;
	
	/**
	 * Linea para el pago por IATA.
	 */
	private String iataLine;
	
	/**
	 * Enlace de los términos y condiciones.
	 */
	private String urlConditionsMIT;
	
	/**
	 * Versión de la aplicación mPOS.
	 */
	private String version;
	
	/**
	 * Url de usuario bloqueado.
	 */
	private String urlBlocked;
	
	/**
	 * Afiliaciones de marchant VMC para realizar cobros de General Charges.
	 */
	private ArrayList<MPosMerchant> merchantVMCRetail;
	
	/**
	 * Afiliaciones de marchant AMEX para realizar cobros de General Charges.
	 */
	private ArrayList<MPosMerchant> merchantAmexRetail;
	
	/**
	 * Afiliaciones de marchant VMC para realizar cobros de Moto Charges.
	 */
	private ArrayList<MPosMerchant> merchantVMCMoto;
	
	/**
	 * Afiliaciones de marchant AMEX para realizar cobros de Moto Charges.
	 */
	private ArrayList<MPosMerchant> merchantAmexMoto;
	
	/**
	 * Tipos de monedas disponibles para moto.
	 */
	private ArrayList<MPosCurrencyBean> currencyMoto;

	/**
	 * Tipos de monedas disponibles para retail.
	 */
	private ArrayList<MPosCurrencyBean> currencyRetail;
	
	/**
	 * Tipos de monedas disponibles para PaymentLink.
	 */
	private  ArrayList<MPosCurrencyBean> currencyPaymentLink;
	
	/**
	 * Productos TAE por proveedor.
	 */
	private ArrayList<MITTaeProducts> taeProducts;
	
	/**
	 * Contiene los conceptos configurados para e-bill.
	 */
	private ArrayList<String> billConcepts;
	
	
	/**
	 * Define si se cuenta con la opcion de check in.
	 */
	private boolean isCheckin;
	
	/**
	 * Define si se cuenta con la opcion de ventaConsumo.
	 */
	private boolean isRestaurant;
	
	/**
	 * Define si se cuenta con el envio de mensaje.
	 */
	private boolean isSMS;
	
	/**
	 * Define si se cuenta con la opcion de ventaBanda.
	 */
	private boolean isRetail;
	
	/**
	 * Define si se cuenta con la opcion de venta moto.
	 */
	private boolean isMoto;
	
	/**
	 * Define si se cuenta con la opcion de payment link.
	 */
	private boolean isPaymentLink;
	
	/**
	 * Define si el perfil es agencia.
	 */
	private boolean isAgency;
	
	private boolean isCodi;
	
	/**
	 * Indica si la transacción se puede cancelar.
	 */
	private boolean isCancelable;

	/**
	 * Indica si se cuenta con la opcion de reimprimir vouchers.
	 */
	private boolean isVoucher;

	/**
	 * Constructor de la clase.
	 */
	public MPosLogin()
	{
		
	}
	
	/**
	 * Método para obtener las afiliaciones recibidas del servicio.
	 * @param afiliaciones , tipos de afiliaciones recibidos del servicio.
	 * @return ArrayList con los tipos de afiliaciones.
	 */
	private ArrayList<MPosMerchant> getAfiliaciones( String afiliaciones )
	{
		ArrayList<MPosMerchant> merchants = new ArrayList<MPosMerchant>();
		String[] afiliacionesAux = afiliaciones.split( "\\|" );
		for(int i = 0; i < afiliacionesAux.length; i++)
		{
			if( afiliacionesAux[i] != null && !afiliacionesAux[i].equalsIgnoreCase("") && !afiliacionesAux[i].equalsIgnoreCase("\\|") )
			{
				MPosMerchant merchant = new MPosMerchant();
				String[] merchantAux = afiliacionesAux[i].split("&");
				if( merchantAux != null )
				{
					merchant.setName( merchantAux[ 0 ] );
					merchant.setMerchant( merchantAux[ 1 ] );
					merchants.add( merchant );
				}
			}
		}
		return merchants;
	}
	
	/**
	 * Obtiene los conceptos para e-bill.
	 * @param bills , Conceptos recibidos del servicio.
	 * @return ArrayList con los conceptos.
	 */
	private ArrayList<String> getBillConcepts( String bills )
	{
		boolean localContinue = true;
		ArrayList<String> conceptos = new ArrayList<>();
		int i = 1;
		
		do
		{
			if( !utilities.extractXmlValue( "concepto" + i, bills  ).equals("") )
			{
				conceptos.add( utilities.extractXmlValue( "concepto" + i, bills  ) );
				localContinue = true;
			}
			else{
				localContinue = false;
			}
			
			i++;
			
		}while(localContinue);
		
		return conceptos;
	}
	
	/**
	 * Obtiene los tipos de moneda disponibles para realizar los cobros.
	 * @param currencies , Tipos de moneda recibidas desde los parámetros.
	 * @return ArrayList con los tipos de moneda disponibles.
	 */
	private ArrayList<MPosCurrencyBean> getCurrency( String currencies )
	{
		ArrayList<MPosCurrencyBean> currencysMPos = new ArrayList<>();
		if( currencies != null && !currencies.isEmpty() )
		{
			String[] currenciesAux = currencies.split("\\|");
			for(int i = 0; i < currenciesAux.length; i++)
			{
				String[] currencyAux = currenciesAux[i].split(",");
				
				MPosCurrencyBean currencyBean = new MPosCurrencyBean();
				for(int j = 0; j < currencyAux.length; j++)
				{
					currencyBean.setCountryCode(currencyAux[0]);
					currencyBean.setCurrencyCode(currencyAux[1]);
					currencyBean.setDescription(currencyAux[2]);
				}
				currencysMPos.add(currencyBean);
			}
		}
		return currencysMPos;
	}
	
	/**
	 * Obtiene el código de la moneda configurada en los parámetros para los links de pago.
	 * @param codePaymentLink , Datos recibidos desde los parámetros.
	 * @return , Moneda obtenida
	 */
	private ArrayList<MPosCurrencyBean> getCurrencyPaymentLink( String codePaymentLink )
	{
		ArrayList<String> listcode = new ArrayList<String>(Arrays.asList(codePaymentLink.split(",")));
		ArrayList<MPosCurrencyBean> currencyBean = new ArrayList<MPosCurrencyBean>();
		
		for(int i =0;i<listcode.size();i++){
			MPosCurrencyBean currencyList = new MPosCurrencyBean();
			currencyList.setCountryCode(listcode.get(i).toString());
			currencyBean.add(currencyList);
			
		}
		return currencyBean;
	}
	
	/**
	 * Método para recuperar el listado de códigos TAE.
	 * @param tae, Códigos recibidos del servicio para los Tae.
	 * @return ArrayList con los códigos TAE varios.
	 */
	private ArrayList<MITTaeProducts> getTaeProducts(String tae)
	{
		ArrayList<MITTaeProducts> newTae = new ArrayList<MITTaeProducts>();
		DocumentBuilder documentBuilder;
		try
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			try
			{
				documentBuilderFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			}
			catch(ParserConfigurationException ignored)
			{
				// El parser no soporta la opción; no resuelve DOCTYPE externos
			}
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource( new StringReader( tae ) );
			Document document = documentBuilder.parse( inputSource );
			document.getDocumentElement().normalize();
			NodeList nodeList = document.getElementsByTagName( "producto" );
			
			if(nodeList != null && nodeList.getLength() > 0)
			{
				for(int i = 0; i < nodeList.getLength(); i++)
				{
					MITTaeProducts mpnteProducts = new MITTaeProducts();
					Node node = nodeList.item( i );
					if(node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element element = (Element) node;
						mpnteProducts.setStCapt(getTagValue( "st_capt_tel_imp", element));
						mpnteProducts.setIdCat(getTagValue( "id_categoria", element));
						mpnteProducts.setIdProvider(getTagValue( "id_proveedor", element));
						mpnteProducts.setNameProvider(getTagValue( "desc_proveedor", element));
						mpnteProducts.setId(getTagValue( "id", element));
						mpnteProducts.setDescription(getTagValue( "descripcion", element));
						newTae.add(mpnteProducts);
					}
				}
			}
		}
		catch(Exception ex)
		{
			MposHelper.logException(ex);
		}
		return newTae;
	}

	/**
	 * Obtiene el valor del tag especificado de un elemento.
	 * @param sTag , Tag al cuál se le obtendrá el valor.
	 * @param eElement , Elemento donde se encuentra el tag.
	 * @return Valor del tag indicado.
	 */
    private String getTagValue(String sTag, Element eElement) 
    {
        if(eElement != null && eElement.getElementsByTagName( sTag ) != null && eElement.getElementsByTagName( sTag ).item(0) != null && eElement.getElementsByTagName( sTag ).item( 0 ).getChildNodes() != null)
        {
        	NodeList nlList = eElement.getElementsByTagName( sTag ).item( 0 ).getChildNodes();
        	if(nlList.getLength() == 0)
            	return "";
        	Node nValue = (Node) nlList.item( 0 );
        	return nValue.getNodeValue();
        }
        else
        	return "";
    }

	public String getBranch()
	{
		return branch;
	}

	public String getCompany()
	{
		return company;
	}

	public ArrayList<MPosCurrencyBean> getCurrencyMoto()
	{
		return currencyMoto;
	}

	public ArrayList<MPosCurrencyBean> getCurrencyRetail()
	{
		return currencyRetail;
	}

	public String getIataLine()
	{
		return iataLine;
	}

	public ArrayList<MPosMerchant> getMerchantAmexMoto()
	{
		return merchantAmexMoto;
	}

	public ArrayList<MPosMerchant> getMerchantAmexRetail()
	{
		return merchantAmexRetail;
	}

	public ArrayList<MPosMerchant> getMerchantVMCMoto()
	{
		return merchantVMCMoto;
	}

	public ArrayList<MPosMerchant> getMerchantVMCRetail()
	{
		return merchantVMCRetail;
	}

	public String getNbCompany()
	{
		return nbCompany;
	}

	public String getProfile()
	{
		return profile;
	}

	public String getReference()
	{
		return reference;
	}

	public String getUrlBlocked()
	{
		return urlBlocked;
	}

	public String getUrlConditionsMIT()
	{
		return urlConditionsMIT;
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isAgency()
	{
		return isAgency;
	}

	public boolean isAuthomaticReference()
	{
		return isAuthomaticReference;
	}

	public boolean isCancelable()
	{
		return isCancelable;
	}

	public boolean isCheckin()
	{
		return isCheckin;
	}

	public boolean isCodi()
	{
		return isCodi;
	}

	public boolean isMandatoryToChangePassword()
	{
		return isMandatoryToChangePassword;
	}

	public boolean isMoto()
	{
		return isMoto;
	}

	public boolean isPaymentLink()
	{
		return isPaymentLink;
	}

	public boolean isRestaurant()
	{
		return isRestaurant;
	}

	public boolean isRetail()
	{
		return isRetail;
	}

	public boolean isSMS()
	{
		return isSMS;
	}

	public boolean isUserBlocked()
	{
		return isUserBlocked;
	}

	public boolean isVoucher()
	{
		return isVoucher;
	}

	public void setBlocked(boolean isUserBlocked)
	{
		this.isUserBlocked = isUserBlocked;
	}

	public void setUrlBloqued(String blocked)
	{
		this.urlBlocked = blocked;
	}

	@Override
	public String toString()
	{
		return "MPosLogin{" +
				"profile='" + profile + '\'' +
				", company='" + company + '\'' +
				", branch='" + branch + '\'' +
				", nbCompany='" + nbCompany + '\'' +
				", isMandatoryToChangePassword=" + isMandatoryToChangePassword +
				", isAuthomaticReference=" + isAuthomaticReference +
				", isUserBlocked=" + isUserBlocked +
				", reference='" + reference + '\'' +
				", iataLine='" + iataLine + '\'' +
				", urlConditionsMIT='" + urlConditionsMIT + '\'' +
				", version='" + version + '\'' +
				", urlBlocked='" + urlBlocked + '\'' +
				", merchantVMCRetail=" + merchantVMCRetail +
				", merchantAmexRetail=" + merchantAmexRetail +
				", merchantVMCMoto=" + merchantVMCMoto +
				", merchantAmexMoto=" + merchantAmexMoto +
				", taeProducts=" + taeProducts +
				", billConcepts=" + billConcepts +
				", currencyPaymentLink=" + currencyPaymentLink +
				", currencyRetail=" + currencyRetail +
				", currencyMoto=" + currencyMoto +
				", isCheckin=" + isCheckin +
				", isRestaurant=" + isRestaurant +
				", isSMS=" + isSMS +
				", isRetail=" + isRetail +
				", isMoto=" + isMoto +
				", isPaymentLink=" + isPaymentLink +
				", isAgency=" + isAgency +
				", isCodi=" + isCodi +
				'}';
	}

	/**
	 * Constructor de la clase.
	 * @param mContext , the context.
	 * @param sRespuesta , Datos recibidos del servicio.
	 */
	public MPosLogin( Context mContext, String sRespuesta )
	{
		// Instanciar las utilerías
		utilities = new MposHelper();

		/** Desencriptar mensaje. **/
		sRespuesta = new Rc4Cipher().decrypt(sRespuesta, mContext.getString(R.string.l));
		// Obtiene el perfil de usuario
		this.profile = utilities.extractXmlValue( "profile", sRespuesta );
		// Obtiene el nombre de la empresa
		this.company = utilities.extractXmlValue( "company", sRespuesta );
		// Obtiene la sucursal
		this.branch = utilities.extractXmlValue( "branch", sRespuesta );
		// Obtiene el número de la empresa
		this.nbCompany = utilities.extractXmlValue( "nb_company", sRespuesta );
		// Obtiene la bandera para saber si debe cambiar el password
		if( utilities.extractXmlValue( "cambiaPwd", sRespuesta ).equals( "true" ) )
			this.isMandatoryToChangePassword = true;
		if( utilities.extractXmlValue( "cambiaPwd", sRespuesta ).equals( "1" ) )
			this.isMandatoryToChangePassword = true;
		// Recupera la bandera que indica si se solicitara la referencia o se se autogenerara
		if( utilities.extractXmlValue( "pideReferencia", sRespuesta ).equals( "1" ) )
		{
			this.isAuthomaticReference = true;
			this.reference = MposHelper.buildReferenceText( mContext, branch );
		}
		// Check in
		if( utilities.extractXmlValue( "checkIn", sRespuesta ).equals( "true" ) )
			this.isCheckin = true;
		// restaurant
		if( utilities.extractXmlValue( "ventaConsumo", sRespuesta ).equals( "true" ) )
			this.isRestaurant = true;
		// RETAIL
		if( utilities.extractXmlValue( "ventaBanda", sRespuesta ).equals( "true" ) )
			this.isRetail = true;
		// SMS
		if( utilities.extractXmlValue( "sms", sRespuesta ).equals( "true" ) )
			this.isSMS = true;
		// Venta MOTO
		if( utilities.extractXmlValue( "ventaMoto", sRespuesta ).equals( "1" ) )
			this.isMoto = true;
		// Payment link
		if( utilities.extractXmlValue( "st_paymentlink", sRespuesta ).equals( "1" ) )
			this.isPaymentLink = true;
		// Perfil agencia
		if( utilities.extractXmlValue( "profile", sRespuesta ).equals( "agencia" ) )
			this.isAgency = true;
		// CoDi
		if( utilities.extractXmlValue( "st_codi", sRespuesta ).equals( "1" ) )
			this.isCodi = true;
		//Cancelación de Tx
		if( utilities.extractXmlValue( "cancela", sRespuesta ).equals( "true" ) )
			this.isCancelable = true;
		//Reimprimir Voucher
		if( utilities.extractXmlValue( "reimprime", sRespuesta ).equals( "true" ) )
			this.isVoucher = true;
		// Obtener la línea para el iata
		this.iataLine = utilities.extractXmlValue( "iatarp3", sRespuesta );
		// Obtiene el url de los terminos y condiciones
		this.urlConditionsMIT = utilities.extractXmlValue( "legal_link", sRespuesta );
		// Versión de la aplicación
		this.version = "6.2.1";
		// VMC RETAIL
		this.merchantVMCRetail = getAfiliaciones( utilities.extractXmlValue( "af_vmc_banda", sRespuesta) );
		// AMEX RETAIL
		this.merchantAmexRetail = getAfiliaciones( utilities.extractXmlValue( "af_amex_banda", sRespuesta) );
		// VMC MOTO
		this.merchantVMCMoto = getAfiliaciones( utilities.extractXmlValue( "af_vmc_moto", sRespuesta) );
		// AMEX MOTO
		this.merchantAmexMoto = getAfiliaciones( utilities.extractXmlValue( "af_amex_moto", sRespuesta) );
		//Monedas configuradas para moto
		this.currencyMoto = getCurrency( utilities.extractXmlValue( "currency_moto", sRespuesta) );
		//Monedas configuradas para retail
		this.currencyRetail = getCurrency( utilities.extractXmlValue( "currency_banda", sRespuesta) );
		//Monedas configuradas para payment link
		this.currencyPaymentLink = getCurrencyPaymentLink( utilities.extractXmlValue( "paymentlink_currency", sRespuesta) );
		// TAE-s Recarga telefonica
		if( utilities.extractXmlValue( "tae", sRespuesta).equals( "true" ) )
			this.taeProducts = getTaeProducts( utilities.extractXmlValue( "productosTae", sRespuesta) );
		//Obtiene el link que se usará para desbloqueo de usuario
		if( utilities.extractXmlValue( "url_auto_desbloq", sRespuesta).contains( "https" ) )
		{
			this.isUserBlocked = true;
			this.urlBlocked = utilities.extractXmlValue( "url_auto_desbloq", sRespuesta);
		}
		// Obtiene los conceptos ebill
		if( utilities.extractXmlValue( "e_bill", sRespuesta).equals( "true" ) )
			this.billConcepts = getBillConcepts(utilities.extractXmlValue( "e_bill_concepts", sRespuesta));

	}

	public ArrayList<String> getBillConcepts()
	{
		return billConcepts;
	}

	public ArrayList<MPosCurrencyBean> getCurrencyPaymentLink()
	{
		return currencyPaymentLink;
	}

	public ArrayList<MITTaeProducts> getTaeProducts()
	{
		return taeProducts;
	}
}
