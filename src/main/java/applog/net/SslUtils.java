/*
 * Builds an SSL socket factory and an X509 trust manager backed by the platform's default trust
 * store. It also exposes OkHttp's standard hostname verifier for configuring an HTTP client.
 */
package applog.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * HTTPS 配置：系统默认信任的证书，标准的主机名校验
 */
class SslUtils {
    static final HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;

    /**
     * Never throws: on failure both fields stay null.
     */
    static SslConfig createSslConfig() {
        SslConfig config = new SslConfig();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default certificate store.
            factory.init((KeyStore) null);
            // Expects the first trust manager to be an X509TrustManager; otherwise the
            // ClassCastException is caught below.
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate, and a null SecureRandom selects the
            // default source.
            context.init(null, new TrustManager[]{trustManager}, null);
            config.sslSocketFactory = context.getSocketFactory();
            config.trustManager = trustManager;
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
        }
        return config;
    }

    static class SslConfig {
        SSLSocketFactory sslSocketFactory;
        X509TrustManager trustManager;
    }
}
