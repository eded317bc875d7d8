package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the ksoap2 SOAP client (see stubs/ksoap2/README.md): one HTTPS connection to the
 * service, using the socket factory set on it.
 */
public class HttpsServiceConnectionSE {
    private final HttpsURLConnection connection;

    public HttpsServiceConnectionSE(String host, int port, String file, int timeout) throws IOException {
        connection = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        connection.setSSLSocketFactory(factory);
    }

    public void setRequestProperty(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public void disconnect() {
        connection.disconnect();
    }
}
