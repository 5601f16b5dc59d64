/*
 * Chooses the broker URL that each createChannel connects to, read again on every call.
 */
package com.altemex.lib.push.mqtt;

/**
 * Where the push channel connects. The system property kar.mqtt names the broker; without it the
 * public broker is used, or the internal one after setIsOutNet(false).
 */
public class ParamConfig {

    private static boolean isOutNet = true;

    public static void setIsOutNet(boolean outNet) {
        isOutNet = outNet;
    }

    /**
     * A set kar.mqtt always wins over setIsOutNet, and either change applies from the next
     * createChannel.
     */
    static String getServerUrl() {
        return System.getProperty("kar.mqtt", isOutNet
                ? "tcp://push.speechcloud.example:1883" : "tcp://push-inner.speechcloud.example:1883");
    }
}
