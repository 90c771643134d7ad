/*
 * Parses the next-pay transaction list, delivered as an XML document inside the reply's nbResponse
 * tag, into BeanNextPayTransaction objects for the holder's listener. The DOM parser is configured
 * before parsing. Then each transaccion element in the document yields one bean, filled from its
 * child elements through XmlUtils.getElementText. SAX and I/O failures become MIT_E002 via onError
 * and return early, so the listener gets exactly one call per reply. A false response tag delivers
 * the nbError text instead.
 */
package mx.com.telvinix.metlife;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mx.com.telvinix.mitcontroller.beans.BeanNextPayTransaction;
import mx.com.telvinix.mitcontroller.beans.MITError;
import mx.com.telvinix.mitcontroller.enums.MITErrorMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class NextPayTransactionsCallback implements ResultCallback
{
    /*
     * Atributos
     */
    public final MPosIntegration holder;
    
    /*
     * Constructor
     */
    public NextPayTransactionsCallback(MPosIntegration holder)
    {
        this.holder = holder;
    }
    
    /*
     * Result Callback Implementation
     */
    @Override
    public final void onSuccess(String result)
    {
        if (holder.validator.extractTagValue("response", result).equals("true"))
        {
            String data = holder.validator.extractTagValue("nbResponse", result);
            
            // The list is created before parsing, so a document with no transaccion elements still
            // produces an empty, non-null list.
            ArrayList<BeanNextPayTransaction> transactions = new ArrayList<>();
            
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            // Block DOCTYPE declarations so the response cannot pull in external entities
            try
            {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e)
            {
                // This is the fallback for parsers that reject the feature name: entity references
                // are then left unexpanded instead of DOCTYPEs being refused.
                documentBuilderFactory.setExpandEntityReferences(false);
            }
            
            try
            {
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                
                Document document = documentBuilder.parse(new InputSource(new StringReader(data)));
                
                // Merges adjacent text nodes so that each child's text is read as a single value.
                document.getDocumentElement().normalize();
                
                // getElementsByTagName searches all descendants, so transaccion elements are found
                // at any depth and in document order.
                NodeList nodes = document.getElementsByTagName("transaccion");

                if (nodes != null)
                {
                    if (nodes.getLength() > 0)
                    {
                        for (int i = 0; i < nodes.getLength(); i++)
                        {
                            // A bean is created for every node, but it is added to the list only
                            // when the node is an element.
                            BeanNextPayTransaction bean = new BeanNextPayTransaction();

                            Node node = nodes.item(i);

                            if (node.getNodeType() == Node.ELEMENT_NODE)
                            {
                                Element element = (Element) node;

                                bean.setId(XmlUtils.getElementText("id", element));
                                bean.setCard(XmlUtils.getElementText("tdc", element));
                                bean.setAmount(XmlUtils.getElementText("importe", element));
                                bean.setReference(XmlUtils.getElementText("referencia", element));
                                bean.setDate(XmlUtils.getElementText("fecha", element));
                                bean.setStatus(XmlUtils.getElementText("estatus", element));
                                // Each field is copied as text with no conversion, so the amount,
                                // date and attempt count stay strings; what an absent child yields
                                // depends on XmlUtils.
                                bean.setIntents(XmlUtils.getElementText("intentos", element));

                                transactions.add(bean);
                            }
                        }
                    }
                }
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
                onError(MITErrorMessage.MIT_E002);
                // Returning here skips the listener call below, because onError has already
                // delivered the failure.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                onError(MITErrorMessage.MIT_E002);
                return;
            }

            // Called even when the parser could not be configured, so the listener then gets an
            // empty list with a null error.
            holder.listener.onReturnListNextPayTransactions(transactions, null);
        }
        else
        {
            String errorTxt = holder.validator.extractTagValue("nbError", result);
            MITError error = new MITError();
            error.setId("");
            error.setDescription(errorTxt);
            holder.listener.onReturnListNextPayTransactions(null, error);
        }
    }

    @Override
    public final void onError(MITErrorMessage error)
    {
        holder.listener.onReturnListNextPayTransactions(null, MITErrorMessage.getError(holder.context, error));
    }
}
