/*
 * Combines the platform's default trust store with any extra KeyStores. One TrustManagerFactory of
 * the default algorithm is built per store, and their X509 trust managers are collected in order,
 * default first. A server chain passes if any one of them accepts it. Client chains are checked
 * only against the first manager, and accepted issuers are the union of all managers' lists.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

//Composite Java Trust Manager: a server chain is trusted if any manager of the default or the given KeyStores trusts it
public final class CompositeTrustManager implements X509TrustManager {

    private ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

    protected CompositeTrustManager(KeyStore... keyStores) {
        final ArrayList<TrustManagerFactory> tmfs = new ArrayList<TrustManagerFactory>();

        try {
            // Create the TrustManagerFactory for the default system KeyStore
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                       TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            tmf.init((KeyStore)null);
            tmfs.add(tmf);

            // With no KeyStore arguments, only the default store is used.
            for(KeyStore keyStore : keyStores) {
                final TrustManagerFactory tmf2 = TrustManagerFactory.getInstance(
                           TrustManagerFactory.getDefaultAlgorithm());
                tmf2.init(keyStore);
                tmfs.add(tmf2);
            }
        } catch(Exception e) {
            // Checked failures, such as an unavailable algorithm or an unreadable KeyStore, become
            // unchecked, so construction either fails or yields the full list.
            throw new RuntimeException(e);
        }

        for(TrustManagerFactory tmf : tmfs) {
            for(TrustManager tm : tmf.getTrustManagers()) {
                if(tm instanceof X509TrustManager) {
                    trustManagers.add((X509TrustManager)tm);
                }
            }
        }

        if(trustManagers.size() == 0) {
            throw new RuntimeException("Couldn't find any X509TrustManagers");
        }
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManagers.get(0).checkClientTrusted(chain, authType);
    }

    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for(X509TrustManager tm : trustManagers) {
            try {
                tm.checkServerTrusted(chain, authType);
                // The first manager to accept ends the search.
                return;
            } catch(CertificateException e) {
                // go on & try next manager
            }
        }

        // Reached only when every manager rejected the chain; the thrown exception carries none of
        // their messages.
        throw new CertificateException();
    }

    public final X509Certificate[] getAcceptedIssuers() {
        final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();

        for(X509TrustManager tm : trustManagers) {
            // Duplicates are kept, so a CA present in two stores appears twice.
            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }

        return list.toArray(new X509Certificate[list.size()]);
    }
}
