package standin;

import javax.net.ssl.SSLContext;

import org.junit.runner.notification.RunListener;

/**
 * Optional surefire JUnit listener: initialises the JDK's TLS classes (sun.security.ssl.NamedGroup etc.) while the
 * JDK providers are still first, i.e. before Robolectric inserts Conscrypt at position 1. Afterwards SunJSSE
 * server/client sockets work inside Robolectric tests. Enabled when -Dsunjsse.warmup=true reaches the test JVM.
 */
public class SunJsseWarmUp extends RunListener {
    public SunJsseWarmUp() {
        if (!Boolean.getBoolean("sunjsse.warmup")) return;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(null, null, null);
            ctx.createSSLEngine().getSupportedCipherSuites();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
