package stub.wallet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ma.s2m.samapay.customer.service.lib.Encryption;

/**
 * Stand-in for the wallet's SOAP web service (the real server can't be had here; see
 * stubs/wallet/README.md). It serves wsMobileRequest over HTTPS with the key of
 * res/raw/samapaycertif, decrypts String_3 with the app's Encryption, and hands the request's
 * fields to {@link Wallet}, whose answer goes back as a plain tag-length-value string.
 */
public class WalletServer {
    public static final String KEY_STORE = "stubs/wallet/wallet.p12";

    public static final String DATA = "stubs/wallet/data";

    /** Tags whose length has 5 digits in an answer (the app's RequestMessageBuilder reads them so). */
    static final String LONG_ANSWER_TAGS = " 501 505 512 517 532 536 700 720 701 721 702 722 703 723 704 724 705 725 480 ";

    /** Tags whose length has 5 digits in a request (as the app's RequestMessageBuilder writes them). */
    static final String LONG_REQUEST_TAGS = " 700 701 702 703 704 705 480 ";

    public final Wallet wallet;

    private final HttpsServer server;

    public WalletServer(Wallet wallet, int port) throws Exception {
        this.wallet = wallet;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, "walletstub".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "walletstub".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/mobile_ws/mobile_wsPort", this::serve);
    }

    /** Starts a server on the given port (0: any free one) with a fresh copy of the data files. */
    public static WalletServer start(int port) throws Exception {
        WalletServer walletServer = new WalletServer(Wallet.load(new File(DATA)), port);
        walletServer.server.start();
        return walletServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        String answer;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            String token = envelope.getElementsByTagName("String_2").item(0).getTextContent();
            String message = new Encryption().decrypt(envelope.getElementsByTagName("String_3").item(0).getTextContent());
            // "MSG", the transaction code, then the fields
            String code = message.substring(3, 6);
            Map<String, String> answerFields = wallet.handle(code, parse(message.substring(6)), token);
            answer = soapAnswer(encode(answerFields));
        } catch (Exception e) {
            status = 500;
            answer = "<?xml version=\"1.0\"?><error>" + e + "</error>";
            e.printStackTrace();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** Reads a request's fields by tag: 3-char tag, 3- or 5-digit length, value. */
    static Map<String, String> parse(String fields) {
        Map<String, String> result = new LinkedHashMap<>();
        int i = 0;
        while (i < fields.length()) {
            String tag = fields.substring(i, i + 3);
            int size = LONG_REQUEST_TAGS.contains(" " + tag + " ") ? 5 : 3;
            int length = Integer.parseInt(fields.substring(i + 3, i + 3 + size));
            result.put(tag, fields.substring(i + 3 + size, i + 3 + size + length));
            i += 3 + size + length;
        }
        return result;
    }

    static String encode(Map<String, String> fields) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String format = LONG_ANSWER_TAGS.contains(" " + field.getKey() + " ") ? "%05d" : "%03d";
            result.append(field.getKey()).append(String.format(format, field.getValue().length())).append(field.getValue());
        }
        return result.toString();
    }

    private static String soapAnswer(String result) {
        String escaped = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                + "<ns0:wsMobileRequestResponse xmlns:ns0=\"http://wallet_db/Mobile_ws.wsdl\"><result>" + escaped
                + "</result></ns0:wsMobileRequestResponse></env:Body></env:Envelope>";
    }

    /** Runs the stand-in on its own: java ... stub.wallet.WalletServer [port], default 8443. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        WalletServer walletServer = start(port);
        System.out.println("Wallet stand-in listening on https://127.0.0.1:" + walletServer.getPort()
                + "/mobile_ws/mobile_wsPort (one-time codes are printed here)");
    }
}
