// Starts the local stand-ins for the cloud: the HTTPS API and the maker's web site (port 443), the MQTT broker (TLS, port 8883) and a camera stand-in per registered device.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CloudStubs {

    /** The app's PROD host names (TargetServer.PROD), then the broker's. */
    static final String AUTH_HOST = "auth.prod.backend.example";
    static final String API_HOST = "api.prod.backend.example";
    static final String CONFIG_HOST = "config.prod.backend.example";
    static final String BOARD_HOST = "www.portal.example";
    static final String TURN_HOST = "turn.prod.backend.example";
    static final String BOARD_EMERGENCY_HOST = "board.prod.backend.example";
    static final String MQTT_HOST = "mqtt.prod.backend.example";
    /** The maker's web site (help page and manual, hard-coded in the app). */
    static final String VENDOR_HOST = "www.vendor.example";
    static final String[] HOSTS = {AUTH_HOST, API_HOST, CONFIG_HOST, BOARD_HOST, TURN_HOST, BOARD_EMERGENCY_HOST, MQTT_HOST, VENDOR_HOST};

    static final String BIND = System.getProperty("stubs.addr", "127.0.0.1");
    static final int HTTPS_PORT = 443;
    static final int MQTT_PORT = 8883;

    private CloudStubs() {
    }

    /** No argument: start everything. "hosts": print the host names the certificate and hosts file need. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("hosts")) {
            for (String h : HOSTS) {
                System.out.println(h);
            }
            return;
        }
        String keystore = new File(System.getProperty("stubs.keystore", "target/keystore.p12")).getAbsolutePath();
        String password = System.getProperty("stubs.password", "changeit");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);

        byte[] secret = new byte[18];
        new SecureRandom().nextBytes(secret);
        String cameraSecret = Base64.getEncoder().encodeToString(secret);
        String brokerUri = "ssl://" + BIND + ":" + MQTT_PORT;

        CloudApi api = new CloudApi(API_HOST, MQTT_HOST + ":" + MQTT_PORT, TURN_HOST, camera -> {
            try {
                camera.connect(brokerUri, "camera:" + camera.id, cameraSecret, clientTls.getSocketFactory());
            } catch (Exception e) {
                System.err.println("camera " + camera.id + " could not connect: " + e);
            }
        });
        new Broker().start(BIND, MQTT_PORT, keystore, password,
                (user, pass) -> (user.startsWith("camera:") && pass.equals(cameraSecret))
                        || api.validToken(user, pass));
        new TinyHttps(serverTls, BIND, HTTPS_PORT, api::handle).start();
        System.out.println("cloud stubs ready: https " + BIND + ":" + HTTPS_PORT + ", mqtt tls " + MQTT_HOST + ":" + MQTT_PORT);
    }
}
