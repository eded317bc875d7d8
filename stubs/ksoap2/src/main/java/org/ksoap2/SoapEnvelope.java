package org.ksoap2;

/**
 * Stand-in for the ksoap2 SOAP client (see stubs/ksoap2/README.md): the envelope that a transport
 * writes and reads back.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The body element's content written as XML. */
    public abstract String writeBody();

    /** Reads the answer's body element. */
    public abstract void readBody(org.w3c.dom.Element body);

    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>"
                + writeBody() + "</v:Body></v:Envelope>";
    }
}
