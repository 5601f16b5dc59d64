// Stand-in for Bugtags' HttpURLConnection instrumentation (not served): a plain pass-through.
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
