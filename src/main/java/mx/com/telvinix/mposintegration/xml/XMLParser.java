/*
 * Turns response strings into lists of bean objects. getCheckinTransactions reads numbered tags by
 * plain text lookup through MposHelper. The other three parse the text as DOM documents, with
 * DOCTYPE declarations disallowed when the parser supports that feature, and read each record's
 * fields through getTagValue. A parsing or conversion exception is logged and ends the loop. The
 * caller then gets the list built so far, which may be empty or partial.
 */
package mx.com.telvinix.mposintegration.xml;

import app.util.MposHelper;
import app.util.PaymentFormatter;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mx.com.telvinix.mposintegration.beans.MPosCheckinSearch;
import mx.com.telvinix.mposintegration.beans.MPosMerchant;
import mx.com.telvinix.mposintegration.beans.MPosTransaction;
import mx.com.telvinix.mposintegration.enums.MPosResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParser {

	public ArrayList<MPosCheckinSearch> getCheckinTransactions(String xmlResponse){
		// Each index i builds one bean from eight tags named with the suffix i, such as
		// referencia0 and fecha0.
		ArrayList<MPosCheckinSearch> array= new ArrayList<>();
		boolean notOut = true;
		int i=0;
		
		MposHelper mpHelper= new MposHelper();			
		
		// Rows are numbered by a suffix; the loop ends at the first index with no values
		while (notOut) {
			MPosCheckinSearch msSearch= new MPosCheckinSearch();
			
			// Every value is looked up twice, once for the emptiness check and once for the
			// setter.
			if(!mpHelper.extractXmlValue("referencia"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setReference(mpHelper.extractXmlValue("referencia"+i, xmlResponse));
				notOut= true;
			}else{
				// Only a missing referencia clears the flag; any later non-empty field sets it
				// again, so a row is kept even without a reference.
				notOut= false;
			}
			if(!mpHelper.extractXmlValue("fecha"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setDate(mpHelper.extractXmlValue("fecha"+i, xmlResponse));
				notOut= true;
			}
			if(!mpHelper.extractXmlValue("importe"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setAmount(mpHelper.extractXmlValue("importe"+i, xmlResponse));
				notOut= true;
			}
			if(!mpHelper.extractXmlValue("operacion"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setOperation(mpHelper.extractXmlValue("operacion"+i, xmlResponse));
				notOut= true;
			}
			if(!mpHelper.extractXmlValue("cc_name"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setCcName(mpHelper.extractXmlValue("cc_name"+i, xmlResponse));
				notOut= true;
			}
			if(!mpHelper.extractXmlValue("cc_tarjeta"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setCcCard(mpHelper.extractXmlValue("cc_tarjeta"+i, xmlResponse));
				notOut= true;
			}
			if(!mpHelper.extractXmlValue("room"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setRoom(mpHelper.extractXmlValue("room"+i, xmlResponse));
				notOut= true;
			}
			if(!mpHelper.extractXmlValue("tp_op"+i, xmlResponse).equalsIgnoreCase("")){
				msSearch.setTpOperation(mpHelper.extractXmlValue("tp_op"+i, xmlResponse));
				notOut= true;
			}
			
			// Example: if the text has referencia0, fecha0 and importe0 and no tags ending in 1,
			// index 0 is added and index 1 stops the loop, giving one row.
			if(notOut)
				array.add(msSearch);
			
			i++;
		} 
		
		return array;
	}
	
	/**
	 * Builds one MPosMerchant per af element; service decides whether cashback data is copied for
	 * merchants that allow it.
	 */
	public ArrayList<MPosMerchant> getMerchantParser(String xmlResponse, boolean service){
		ArrayList<MPosMerchant> arrayMerchant= new ArrayList<MPosMerchant>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Rejecting DOCTYPE declarations stops the response from declaring entities or
			// external DTDs; if the feature is unknown, parsing continues with the factory
			// defaults.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature; keep its defaults
		}
		
		try {
			DocumentBuilder builder= factory.newDocumentBuilder();
			
			Document document= builder.parse(new InputSource(new StringReader(xmlResponse)));
			
			// Normalizing merges adjacent text nodes, so getTagValue's first child holds a field's
			// whole text.
			document.getDocumentElement().normalize();
			
			NodeList nNodeList= document.getElementsByTagName("af");
			
			if(nNodeList!= null && nNodeList.getLength()> 0){
				for(int i= 0; i< nNodeList.getLength(); i++){
					MPosMerchant merchant= new MPosMerchant();
					Node node= nNodeList.item(i);
					// Non-element nodes are skipped, so the list can be shorter than the node
					// count.
					if(node.getNodeType() == Node.ELEMENT_NODE){
						Element element= (Element) node;
						merchant.setName(getTagValue("desc", element));
						merchant.setMerchant(getTagValue("merchant", element));
						merchant.setAfiliacion(getTagValue("nu_afiliacion", element));
						merchant.setCdCurrency(getTagValue("cd_currency", element));
						merchant.setCurrency(getTagValue("nb_currency", element));
						merchant.setStMSC(getTagValue("st_mci", element));
						// Cashback fields are set only when st_cashback is exactly "1" and service
						// is true; otherwise the bean keeps its own defaults for them.
						if(getTagValue("st_cashback", element).equals("1")){
							if(service==true){
								merchant.setHasCashBack(true);
								merchant.setAmountCashBackMax(getTagValue("NU_CASHBACK_MAX", element));
								merchant.setAmountCashBackCommission(getTagValue("NU_COMISION_CSHBK", element));
							}
						}
						arrayMerchant.add(merchant);
					}
				}
			}
		} catch (Exception e) {
			MposHelper.logException(e);
		}
		
		return arrayMerchant;
	}


	/**
	 * Returns the value of the first child node of the first descendant named tag, searching at
	 * any depth. Example: for <desc>Shop</desc> it returns "Shop", and for an empty <desc/> or a
	 * missing tag it returns "". If that first child is an element, its node value is null, so
	 * null is returned.
	 */
	public String getTagValue(String tag, Element element) {
		if(element == null)
			return "";
		else if(element.getElementsByTagName(tag) == null)
			return "";
		else if(element.getElementsByTagName(tag).item(0) == null)
			return "";
		else if(element.getElementsByTagName(tag).item(0).getChildNodes() == null)
			return "";
		else
		{
			// The descendant lookup is repeated rather than stored, so each check walks the
			// element again.
			NodeList nlList = element.getElementsByTagName(tag).item(0).getChildNodes();
			
			if(nlList.getLength() == 0)
				return "";
			
			Node nValue = nlList.item(0);
			
			return nValue.getNodeValue();
		}
	}


	/**
	 * Builds one MPosTransaction per transaction element of the response.
	 */
	public ArrayList<MPosTransaction> getTransactions(String xmlResponse){
		
		ArrayList<MPosTransaction> list = new ArrayList<MPosTransaction>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature; keep its defaults
		}
		PaymentFormatter pFormatter= new PaymentFormatter();
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// wrap the fragment in a root element so it parses as one document
			xmlResponse = "<t>"+xmlResponse+"</t>";
			Document document = builder.parse(new InputSource(new StringReader(xmlResponse)));

			document.getDocumentElement().normalize();

			NodeList tNodeList = document.getElementsByTagName("transaction");
			if (tNodeList != null && tNodeList.getLength() > 0) {
				for (int i = 0; i < tNodeList.getLength(); i++) {
					MPosTransaction bean = new MPosTransaction();
					Node node = tNodeList.item(i);
					MposHelper.log("bean "+bean.toString());
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						
						// The amount is formatted once here and used both for the bean and for the
						// cashback arithmetic below.
						String amount= pFormatter.formatAmount(this.getTagValue("amount", element));
						bean.setReference(this.getTagValue("reference", element));
						bean.setFolio(this.getTagValue("foliocpagos", element));
						bean.setAuth(this.getTagValue("auth", element));
						bean.setCdResponse(this.getTagValue("cd_response", element));
						bean.setTime(this.getTagValue("time", element));
						bean.setDate(this.getTagValue("date", element));
						bean.setNbCompany(this.getTagValue("nb_company", element));
						bean.setNbMerchant(this.getTagValue("nb_merchant", element));
						bean.setNbStreet(this.getTagValue("nb_street", element));
						bean.setCcType(this.getTagValue("cc_type", element));
						bean.setTpOperation(this.getTagValue("tp_operation", element));
						bean.setCcName(this.getTagValue("cc_name", element));
						bean.setCcNumber(this.getTagValue("cc_number", element));
						bean.setCcMonth(this.getTagValue("cc_expmonth", element));
						bean.setCcYear(this.getTagValue("cc_expyear", element));
						bean.setAmount(amount);
						bean.setAppIDLabel(this.getTagValue("appidlabel", element));
						bean.setIataline(this.getTagValue("iataLine", element).trim());
						bean.setAgency(this.getTagValue("agency", element).trim());
						bean.setTicket(this.getTagValue("ticket", element).trim());
						
						// The response is trimmed before comparison; anything other than approved
						// or denied, including a missing tag, becomes ERROR.
						if(this.getTagValue("response", element).trim().equals("approved"))
							bean.setResponse(MPosResponse.APPROVED);
						else if(this.getTagValue("response", element).trim().equals("denied"))
							bean.setResponse(MPosResponse.DENIED);
						else
							bean.setResponse(MPosResponse.ERROR);
						
						// For cashback, the purchase amount is the total minus amount_cash, and
						// the cash given is amount_cash minus cash_commission. Example: 150 total,
						// 50 cash and 5 commission store 100 as the amount and 45 as the cashback,
						// both through formatAmount. An empty or non-numeric amount_cash throws,
						// and parsing stops there.
						if(bean.getTpOperation().equals("CASHBACK")){
							double nuImporte= Double.valueOf(bean.getAmount())-Double.valueOf(this.getTagValue("amount_cash", element).trim());
							double nuAmountCashback= Double.valueOf(this.getTagValue("amount_cash", element))-Double.valueOf(this.getTagValue("cash_commission", element));
							bean.setAmount(pFormatter.formatAmount(String.valueOf(nuImporte)));
							bean.setAmountCashback(pFormatter.formatAmount(String.valueOf(nuAmountCashback)));
							bean.setCommissionCashBack(this.getTagValue("cash_commission", element).trim());
						}
						
						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
			MposHelper.logException(e);
		}
		
		return list;
	}


	/**
	 * Builds one MPosTransaction per transaccion element of a web or online transaction response.
	 */
	public ArrayList<MPosTransaction> getWebOnlineTransactions(String xmlResponse){
		
		// An empty transaccionesCautM element is removed before parsing, so it never takes part in
		// the DOM lookup.
		xmlResponse= xmlResponse.replace("<transaccionesCautM></transaccionesCautM>", "");
	
		ArrayList<MPosTransaction> list = new ArrayList<MPosTransaction>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature; keep its defaults
		}
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(new InputSource(new StringReader(xmlResponse)));

			document.getDocumentElement().normalize();

			NodeList tNodeList = document.getElementsByTagName("transaccion");
			if (tNodeList != null && tNodeList.getLength() > 0) {
				for (int i = 0; i < tNodeList.getLength(); i++) {
					MPosTransaction bean = new MPosTransaction();
					Node node = tNodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						// The folio is read from the tag spelled nu_operaion, so a differently
						// spelled tag in the response leaves it empty.
						bean.setFolio(this.getTagValue("nu_operaion", element));
						bean.setUser(this.getTagValue("cd_usuario", element));
						bean.setCompany(this.getTagValue("cd_empresa", element));
						bean.setBranch(this.getTagValue("nu_sucursal", element));
						bean.setNbMerchant(this.getTagValue("nu_afiliacion", element));
						bean.setReference(this.getTagValue("nb_referencia", element));
						bean.setCcName(this.getTagValue("cc_nombre", element));
						bean.setCcNumber(this.getTagValue("cc_num", element));
						bean.setCcType(this.getTagValue("cc_tp", element));
						bean.setAmount(this.getTagValue("nu_importe", element));
						bean.setPaymentType(this.getTagValue("cd_tipopago", element));
						bean.setPaymentMode(this.getTagValue("cd_tipocobro", element));
						bean.setInstrument(this.getTagValue("cd_instrumento", element));
						bean.setAuth(this.getTagValue("nu_auth", element));
						// the last five characters of the registration timestamp hold the time
						bean.setDate(this.getTagValue("fh_registro", element).substring(0, this.getTagValue("fh_registro", element).length()-5));
						bean.setTime(this.getTagValue("fh_registro", element).substring(this.getTagValue("fh_registro", element).length()-5));
						bean.setUserTransaction(this.getTagValue("cd_usertransaccion", element));
						bean.setTpOperation(this.getTagValue("tp_operacion", element));
						bean.setCurrency(this.getTagValue("nb_currency", element));
						bean.setToken(this.getTagValue("token", element));
						
						// Values are compared without trimming, and any value other than approved,
						// denied or error leaves the response unset rather than defaulting to
						// ERROR.
						if(this.getTagValue("nb_response", element).equals("approved"))
							bean.setResponse(MPosResponse.APPROVED);
						else if(this.getTagValue("nb_response", element).equals("denied"))
							bean.setResponse(MPosResponse.DENIED);
						else if(this.getTagValue("nb_response", element).equals("error"))
							bean.setResponse(MPosResponse.ERROR);
						
						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
			MposHelper.logException(e);
		}

		return list;
	}
}
