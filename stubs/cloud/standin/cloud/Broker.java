/*
 * Stand-in cloud: the push broker. An in-process Moquette broker (served) on 127.0.0.1 at a free
 * port; a client gets in only with an access token that the uc stand-in issued, sent as its MQTT
 * password. What clients publish is kept in inbox; publish() is the cloud's own way out (robots'
 * status messages go to the owner's topic "kar/{karAccount}", the topic the app's channel listens
 * on). Its address is the setting kar.mqtt.
 */
package standin.cloud;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Broker {

    /** One message a client published. */
    public static class Published {
        public final String clientId;
        public final String topic;
        public final String payload;

        Published(String clientId, String topic, String payload) {
            this.clientId = clientId;
            this.topic = topic;
            this.payload = payload;
        }
    }

    public final BlockingQueue<Published> inbox = new LinkedBlockingQueue<>();
    private final Server server = new Server();
    final String url;

    Broker(final CloudServer cloud) throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) { // the broker tells its own port too late
            port = free.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        AbstractInterceptHandler keep = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "cloud-inbox";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    Published p = new Published(msg.getClientID(), msg.getTopicName(),
                            msg.getPayload().toString(StandardCharsets.UTF_8));
                    inbox.add(p);
                    if (cloud.player != null) {
                        cloud.player.heard(p);
                    }
                } finally {
                    msg.getPayload().release();
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        server.startServer(new MemoryConfig(p), Collections.singletonList(keep), null,
                (clientId, user, password) -> password != null
                        && cloud.accounts.isAccessToken(new String(password, StandardCharsets.UTF_8)),
                null);
        url = "tcp://127.0.0.1:" + port;
    }

    /** Creates the broker with the cloud, and points kar.mqtt at it. */
    static void start(CloudServer cloud) throws IOException {
        if (cloud.broker == null) {
            cloud.broker = new Broker(cloud);
        }
        System.setProperty("kar.mqtt", cloud.broker.url);
    }

    /** Sends a message from the cloud to the clients that listen on topic. */
    public void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).messageId(1)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "cloud");
    }
}
