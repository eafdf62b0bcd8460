// Stands in for the cloud's MQTT broker: an embedded moquette broker on TLS whose logins are checked against the cloud stand-in's access tokens.
package stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BiPredicate;

final class Broker {

    private final Server server = new Server();

    /**
     * login(user, password) decides every connect: the app logs in with userId and access token,
     * the camera stand-ins with their own credentials.
     */
    void start(String host, int tlsPort, String keystore, String password, BiPredicate<String, String> login) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", String.valueOf(tlsPort));
        p.setProperty("jks_path", keystore);
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", password);
        p.setProperty("key_manager_password", password);
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("buffer_flush_millis", "0");
        p.setProperty("netty.mqtt.message_size", "1048576");
        IAuthenticator auth = (clientId, user, pass) ->
                user != null && pass != null && login.test(user, new String(pass, StandardCharsets.UTF_8));
        IAuthorizatorPolicy everyone = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return true;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return true;
            }
        };
        server.startServer(new MemoryConfig(p), Collections.emptyList(), null, auth, everyone);
    }
}
