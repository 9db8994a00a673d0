/*
 * Supplies TLS sockets to the Apache HTTP connection layer from its own SSLContext, whose trust
 * decisions come from a CompositeTrustManager built over the given key store. Both socket-creation
 * overloads hand off to that context's socket factory.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustStoreSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext;

    public TrustStoreSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The superclass receives only nulls; the overrides below take their sockets from
        // sslContext rather than from it.
        super(null, null, null, null, null, null);
        this.sslContext = SSLContext.getInstance("TLS");
        // Null key managers and random source leave those to the provider's defaults.
        this.sslContext.init(null, new TrustManager[]{new CompositeTrustManager(keyStore)}, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
