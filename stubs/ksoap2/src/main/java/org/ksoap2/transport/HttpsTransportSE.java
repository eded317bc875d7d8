package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the ksoap2 SOAP client (see stubs/ksoap2/README.md): posts a SOAP 1.1 envelope
 * over HTTPS and reads the answer's body back into the envelope.
 */
public class HttpsTransportSE {
    /**
     * This stub never reads the field; in ksoap2, setting it keeps dumps of the request and the
     * response.
     */
    public boolean debug;

    private final String host;

    private final int port;

    private final String file;

    private final int timeout;

    private HttpsServiceConnectionSE connection;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    public HttpsServiceConnectionSE getServiceConnection() throws IOException {
        if (connection == null)
            connection = new HttpsServiceConnectionSE(host, port, file, timeout);
        return connection;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        HttpsServiceConnectionSE se = getServiceConnection();
        byte[] body = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        se.setRequestMethod("POST");
        se.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        se.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        se.setRequestProperty("Content-Length", String.valueOf(body.length));
        OutputStream os = se.openOutputStream();
        os.write(body);
        os.close();
        // Any status other than 200 ends here in a plain IOException, whereas ksoap2 parses a 500
        // answer and raises its SOAP fault.
        if (se.getResponseCode() != 200)
            throw new IOException("HTTP " + se.getResponseCode());
        InputStream is = se.openInputStream();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList bodies = factory.newDocumentBuilder().parse(is).getElementsByTagNameNS(SoapEnvelope.ENV, "Body");
        is.close();
        if (bodies.getLength() == 0)
            throw new IOException("no SOAP body");
        envelope.readBody((Element) bodies.item(0));
    }

    /** Kept so callers can close the connection through getServiceConnection().disconnect() after a reset. */
    public void reset() {
    }
}
