package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the ksoap2 SOAP client (see stubs/ksoap2/README.md): writes the outgoing
 * SoapObject and keeps the first result of the answer.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private SoapObject request;

    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    @Override
    public String writeBody() {
        return request.toXml();
    }

    @Override
    public void readBody(Element body) {
        // Any result, even a complex one or a fault's code, becomes a text SoapPrimitive; ksoap2
        // would give a SoapObject or throw SoapFault.
        Element operation = firstElement(body);
        Element result = operation == null ? null : firstElement(operation);
        response = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }
}
