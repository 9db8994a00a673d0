/*
 * Supplies TLS sockets to the Apache HTTP connection layer by sending both socket-creation
 * overloads to a private SSLContext. The sockets returned therefore come from that context, not
 * from the superclass built with the key store.
 */
package com.flurry.android;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class az extends SSLSocketFactory {
    private SSLContext a;

    public az(ax httpClientFactory, KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        this.a = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the provider's
        // defaults for each.
        this.a.init(null, null, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.a.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.a.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
