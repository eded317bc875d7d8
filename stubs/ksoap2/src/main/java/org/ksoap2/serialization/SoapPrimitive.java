package org.ksoap2.serialization;

/**
 * Stand-in for the ksoap2 SOAP client (see stubs/ksoap2/README.md): a simple value read from an
 * answer.
 */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
