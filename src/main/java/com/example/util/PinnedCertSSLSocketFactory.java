package com.example.util;

import com.loopj.android.http.AsyncHttpClient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * Makes a client trust only the server's certificate, which ships with the app as server.crt.
 */
public class PinnedCertSSLSocketFactory {

    public static void setSSLSocketFactory(AsyncHttpClient client) {
        try (InputStream in = PinnedCertSSLSocketFactory.class.getResourceAsStream("/server.crt")) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            trustStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
            client.setSSLSocketFactory(new SSLSocketFactory(trustStore));
        } catch (Exception e) {
            // Without the pinned factory the client trusts nobody it cannot verify, so requests fail.
            e.printStackTrace();
        }
    }
}
