/*
 * Stand-in for the outside web servers the signer talks to: the RFC 3161 time-stamp
 * authority (POST /tsa, optionally behind HTTP basic auth), the CA repository that serves
 * the CA certificate and CRL named in the signer certificate, and the image URLs of
 * signature and stamp pictures. Files are served from one folder (see stubs/setup-token.sh);
 * time stamps are signed with the key in folder/tsa.p12 (alias "tsa", password "changeit").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class RepositoryServer {

    private int port;
    private File folder;
    private String tsaUser;
    private String tsaPassword;
    private HttpServer server;
    private long serial = 1;

    public RepositoryServer(int port, File folder, String tsaUser, String tsaPassword) {
        this.port = port;
        this.folder = folder;
        this.tsaUser = tsaUser;
        this.tsaPassword = tsaPassword;
    }

    public void start() throws IOException {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod()) && "/tsa".equals(exchange.getRequestURI().getPath())) {
                        timeStamp(exchange);
                    } else {
                        sendFile(exchange);
                    }
                } catch (Exception e) {
                    System.out.println("RepositoryServer: " + e);
                    send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
        System.out.println("RepositoryServer on http://127.0.0.1:" + port + "/ serving " + folder);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(folder, name);
        System.out.println("RepositoryServer: GET " + name);
        if (name.isEmpty() || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String type = "application/octet-stream";
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            type = "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (lower.endsWith(".der") || lower.endsWith(".crt")) {
            type = "application/pkix-cert";
        } else if (lower.endsWith(".crl")) {
            type = "application/pkix-crl";
        } else if (lower.endsWith(".pdf")) {
            type = "application/pdf";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void timeStamp(HttpExchange exchange) throws Exception {
        if (tsaUser != null && tsaPassword != null) {
            String expected = "Basic " + Base64.getEncoder().encodeToString((tsaUser + ":" + tsaPassword).getBytes("UTF-8"));
            String given = exchange.getRequestHeaders().getFirst("Authorization");
            if (given == null || !expected.equals(given.replaceAll("\\s+", " ").trim())) {
                System.out.println("RepositoryServer: TSA request with wrong credentials");
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"tsa\"");
                send(exchange, 401, "text/plain", "unauthorized".getBytes("UTF-8"));
                return;
            }
        }
        TimeStampRequest request = new TimeStampRequest(readAll(exchange.getRequestBody()));

        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File(folder, "tsa.p12"));
        try {
            store.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        PrivateKey key = (PrivateKey) store.getKey("tsa", "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("tsa");

        // the TSA certificate is named in the token by its SHA-1 hash (ESSCertID)
        TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
                        .get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SHA256withRSA", key, cert),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        tokenGenerator.addCertificates(new JcaCertStore(Arrays.asList(cert)));
        TimeStampResponseGenerator responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
        // Serials start at 1 for each server object and repeat after a restart, whereas RFC 3161
        // requires a real TSA to give every token it issues a unique serial number.
        TimeStampResponse response = responseGenerator.generate(request, BigInteger.valueOf(serial++), new Date());
        System.out.println("RepositoryServer: TSA request for " + request.getMessageImprintAlgOID()
                + ", status " + response.getStatus());
        send(exchange, 200, "application/timestamp-reply", response.getEncoded());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: RepositoryServer port folder [user password]");
            return;
        }
        String user = args.length > 3 ? args[2] : null;
        String password = args.length > 3 ? args[3] : null;
        new RepositoryServer(Integer.parseInt(args[0]), new File(args[1]), user, password).start();
    }
}
