/*
 * Builds TLS socket factories from an optional trust manager, an optional BKS client key store and
 * optional X.509 certificate streams. Every public getSslSocketFactory overload passes through
 * createSslParams. It loads the client keys, turns the certificates into trust managers through
 * createTrustManagers, and falls back to getDefaultTrustManager when the certificates yield none.
 * The resulting SSLParams holds the socket factory together with the trust manager it was built
 * with. Two shared static objects supply a hostname verifier and a trust manager, and both defer
 * to platform defaults.
 */
package com.tormelin.component.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHelper {
    /**
     * A manager passed in always wins: certificates are still parsed, but their trust managers are
     * only used when manager is null. Failures outside key store loading, such as in SSLContext
     * setup, are rethrown as an AssertionError, so callers see no checked exceptions.
     */
    public static SslHelper.SSLParams createSslParams(X509TrustManager manager, InputStream bksFile, String password, InputStream... certificates) {
        SSLParams sslParams = new SSLParams();

        try {
            KeyManager[] keyManagers = null;
            // Client keys load only when both a stream and a password are given, and the one
            // password unlocks both the store and its keys. A load failure is only printed, so
            // keyManagers stays null and the context is set up without these keys.
            if(bksFile != null && password != null) {
                try {
                    KeyStore keyStore = KeyStore.getInstance("BKS");
                    keyStore.load(bksFile, password.toCharArray());
                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    keyManagerFactory.init(keyStore, password.toCharArray());
                    keyManagers = keyManagerFactory.getKeyManagers();
                } catch (Exception keyStoreError) {
                    keyStoreError.printStackTrace();
                }
            }

            TrustManager[] trustManagers = createTrustManagers(certificates);
            if(null == manager){
                if(null != trustManagers){
                    for(TrustManager m : trustManagers){
                        if(m instanceof X509TrustManager){
                            manager = (X509TrustManager) m;
                            break;
                        }
                    }
                }
                else{
                    // no usable certificates: rely on the platform's trust store
                    manager = new SslHelper().getDefaultTrustManager();
                }
            }
            SSLContext sSLContext = SSLContext.getInstance("TLS");
            // Only the chosen manager is installed, so when certificates were supplied the context
            // trusts just those and not the platform store. A null SecureRandom lets the provider
            // use its default source.
            sSLContext.init(keyManagers, new TrustManager[]{manager}, (SecureRandom)null);

            sslParams.sSLSocketFactory = sSLContext.getSocketFactory();
            sslParams.trustManager = manager;
            return sslParams;
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }
    
    public static SSLParams getSslSocketFactory(){
        // An empty certificate array makes createTrustManagers return null, so this yields a
        // factory backed by the platform default trust manager.
        return createSslParams(null, null, null, new InputStream[0]);
    }

    public static SSLParams getSslSocketFactory(X509TrustManager manager){
        // The omitted varargs arrive as an empty array, so a non-null manager is used as is and
        // null falls back to the platform default.
        return createSslParams(manager, null, null);
    }

    
    public static SSLParams getSslSocketFactory(InputStream... certificates){
        return createSslParams(null, null, null,  certificates);
    }

    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
        return createSslParams(null, bksFile, password, certificates);
    }

    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, X509TrustManager trustManager) {
        return createSslParams(trustManager, bksFile, password);
    }

    /**
     * Parses each stream as an X.509 certificate into a fresh in-memory key store under the
     * aliases "0", "1", "2" and so on, closing each stream after it is parsed. Returns null for a
     * null or empty array, and also after printing the trace when any step throws, which callers
     * treat the same as having no certificates.
     */
    public static TrustManager[] createTrustManagers(InputStream... certificates) {
        if(certificates != null && certificates.length > 0){
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                int index = 0;
                InputStream[] streams = certificates;
                int length = certificates.length;

                for(int i = 0; i < length; ++i) {
                    InputStream certificate = streams[i];
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException closeError) {
                            Log.e("ssl", closeError.getMessage());
                        }
                    }
                }

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                return trustManagerFactory.getTrustManagers();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Initialising with a null KeyStore selects the platform's default trust store. Exactly one
     * X509TrustManager is expected, and anything else, like any other failure here, ends in an
     * AssertionError.
     */
    public X509TrustManager getDefaultTrustManager(){
        try{
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if(trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }else {
                return (X509TrustManager)trustManagers[0];
            }
        }
        catch (Exception e) {
            throw new AssertionError();
        }
    }

    public static OkHttpClient.Builder enableTlsOnPreLollipop(OkHttpClient.Builder client, InputStream... certificates){
        // the builder is returned unchanged
        return client;
    }

    /**
     * Pairs the socket factory with the exact trust manager used to build it, since
     * OkHttpClient.Builder.sslSocketFactory takes both.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static HostnameVerifier NullSafeHostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostName, SSLSession session) {
            hostName = null != hostName ? hostName : "";
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    };
    /**
     * Each call builds a new default trust manager and forwards to it, so checks follow the
     * platform trust store, and a setup failure surfaces as an AssertionError rather than a
     * CertificateException.
     */
    public static X509TrustManager DelegatingTrustManager = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            new SslHelper().getDefaultTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            new SslHelper().getDefaultTrustManager().checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new SslHelper().getDefaultTrustManager().getAcceptedIssuers();
        }
    };
}
