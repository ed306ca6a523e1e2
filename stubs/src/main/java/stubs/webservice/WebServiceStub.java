// Stands in for the three Google Maps web services the app fetches: Place Autocomplete
// (R.string.place_url, "predictions"), Geocoding (R.string.locationurl, "results") and Time Zone
// (R.string.timezone_url, "timeZoneId"). It is a local HTTP(S) proxy on 127.0.0.1: the JVM reaches
// it through https.proxyHost/https.proxyPort, it accepts CONNECT, ends the TLS itself with its own
// key (trusted through javax.net.ssl.trustStore) and answers from places.csv, whatever the host.
// The key and trust store are made with the JDK's keytool into target/stubs-tls on first start.
package stubs.webservice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class WebServiceStub {

    private static final String PASS = "changeit";
    private static final File DIR = new File("target/stubs-tls").getAbsoluteFile();
    private static final File KEY_STORE = new File(DIR, "server.p12");
    private static final File TRUST_STORE = new File(DIR, "truststore.p12");

    private final ServerSocket server;
    private final SSLSocketFactory tls;
    // name, country, lat, lng, zone id
    private final List<String[]> places = new ArrayList<String[]>();
    private Thread accept;

    private WebServiceStub(int port) throws Exception {
        if (!TRUST_STORE.exists()) {
            DIR.mkdirs();
            KEY_STORE.delete();
            File cer = new File(DIR, "server.cer");
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=maps.googleapis.com",
                    "-ext", "SAN=dns:maps.googleapis.com,dns:*.googleapis.com,dns:localhost,ip:127.0.0.1",
                    "-keystore", KEY_STORE.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "stub", "-keystore", KEY_STORE.getPath(), "-storepass", PASS,
                    "-file", cer.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(),
                    "-keystore", TRUST_STORE.getPath(), "-storetype", "PKCS12", "-storepass", PASS);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream ksIn = new FileInputStream(KEY_STORE);
        ks.load(ksIn, PASS.toCharArray());
        ksIn.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt is put first among the providers before each test, and the
        // JDK's TLS classes can no longer set themselves up (Conscrypt lacks some EC curves): they
        // are set up here. A server started after that gets Conscrypt's TLS, which works as well.
        context.createSSLEngine();
        tls = context.getSocketFactory();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                WebServiceStub.class.getResourceAsStream("places.csv"), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            places.add(line.split(","));
        }
        reader.close();

        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static WebServiceStub start() throws Exception {
        return start(0);
    }

    public static WebServiceStub start(int port) throws Exception {
        final WebServiceStub stub = new WebServiceStub(port);
        stub.accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stub.server.isClosed()) {
                    try {
                        final Socket socket = stub.server.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stub.serve(socket);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "WebServiceStub");
        stub.accept.setDaemon(true);
        stub.accept.start();
        return stub;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getTrustStore() {
        return TRUST_STORE.getPath();
    }

    /** Points this JVM's HTTP and HTTPS connections at the server and trusts its key. */
    public void applySystemProperties() {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", getTrustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Closes the port; once this returns, connections are refused. */
    public void stop() throws Exception {
        server.close();
        accept.join();
    }

    public static void main(String[] args) throws Exception {
        WebServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + stub.getPort()
                + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.getPort()
                + " -Djavax.net.ssl.trustStore=" + stub.getTrustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + PASS + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        int b;
        while ((b = in.read()) != -1) {
            output.write(b);
        }
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** Serves one connection; it is closed in every case, so a client never waits on a failure. */
    private void serve(Socket socket) {
        try {
            exchange(socket);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Answers one request, plain or inside a CONNECT tunnel, then closes the connection. */
    private void exchange(Socket socket) throws Exception {
        String request = readRequest(socket.getInputStream());
        if (request.startsWith("CONNECT ")) {
            // Tunnel asked for: say yes, then speak TLS on the same socket.
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            socket.getOutputStream().flush();
            SSLSocket ssl = (SSLSocket) tls.createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            ssl.setUseClientMode(false);
            socket = ssl;
            request = readRequest(socket.getInputStream());
        }
        // "GET /maps/api/...?a=b HTTP/1.1", or an absolute URL when asked as a plain HTTP proxy
        String target = request.split(" ")[1];
        byte[] body = answer(target.indexOf('?') < 0 ? "" : target.substring(target.indexOf('?') + 1))
                .getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
        socket.close();
    }

    /** Reads the request line and skips the headers up to the empty line. */
    private static String readRequest(InputStream in) throws IOException {
        String first = readLine(in);
        while (readLine(in).length() > 0) {
            // header
        }
        return first;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private String answer(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (params.containsKey("input")) {
            return suggestions(params.get("input"));
        }
        if (params.containsKey("address")) {
            return geocode(params.get("address"));
        }
        if (params.containsKey("location")) {
            return timeZone(params.get("location"), params.get("timestamp"));
        }
        return "{\"status\":\"INVALID_REQUEST\"}";
    }

    /** Place Autocomplete: every place whose name contains the text, ignoring case. */
    private String suggestions(String input) {
        String text = input.trim().toLowerCase(Locale.ENGLISH);
        StringBuilder json = new StringBuilder("{\"predictions\":[");
        int count = 0;
        for (String[] place : places) {
            if (text.length() > 0 && place[0].toLowerCase(Locale.ENGLISH).contains(text)) {
                json.append(count++ == 0 ? "" : ",")
                        .append("{\"description\":\"").append(place[0]).append(", ").append(place[1]).append("\"}");
            }
        }
        return json.append("],\"status\":\"").append(count > 0 ? "OK" : "ZERO_RESULTS").append("\"}").toString();
    }

    /** Geocoding: the place named by the address's part before the first comma. */
    private String geocode(String address) {
        String name = address.split(",")[0].trim();
        for (String[] place : places) {
            if (place[0].equalsIgnoreCase(name)) {
                return "{\"results\":[{\"formatted_address\":\"" + place[0] + ", " + place[1]
                        + "\",\"geometry\":{\"location\":{\"lat\":" + place[2] + ",\"lng\":" + place[3]
                        + "}}}],\"status\":\"OK\"}";
            }
        }
        return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
    }

    /** Time Zone: the zone of the place nearest to "lat,lng", with its offsets at the timestamp. */
    private String timeZone(String location, String timestamp) {
        String[] latLng = location.split(",");
        double lat = Math.toRadians(Double.parseDouble(latLng[0].trim()));
        double lng = Math.toRadians(Double.parseDouble(latLng[1].trim()));
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double pLat = Math.toRadians(Double.parseDouble(place[2]));
            double pLng = Math.toRadians(Double.parseDouble(place[3]));
            // central angle between the two points (haversine)
            double h = Math.pow(Math.sin((pLat - lat) / 2), 2)
                    + Math.cos(lat) * Math.cos(pLat) * Math.pow(Math.sin((pLng - lng) / 2), 2);
            double angle = 2 * Math.asin(Math.sqrt(h));
            if (angle < best) {
                best = angle;
                nearest = place;
            }
        }
        TimeZone zone = TimeZone.getTimeZone(nearest[4]);
        int offset = zone.getOffset(Long.parseLong(timestamp) * 1000L);
        int raw = zone.getRawOffset();
        return "{\"dstOffset\":" + (offset - raw) / 1000 + ",\"rawOffset\":" + raw / 1000
                + ",\"status\":\"OK\",\"timeZoneId\":\"" + nearest[4] + "\"}";
    }
}
