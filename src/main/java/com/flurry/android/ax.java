/*
 * Builds an Apache HttpClient whose thread-safe, pooled connection manager sends http through
 * plain sockets on port 80 and https through an az socket factory on port 443. If any step of that
 * setup throws, it returns a client built from the same parameters with the library's default
 * connection handling instead.
 */
package com.flurry.android;

import java.security.KeyStore;

import org.apache.http.params.HttpParams;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

final class ax {
    final synchronized HttpClient a(HttpParams httpParams) {
        DefaultHttpClient defaultHttpClient;
        try {
            KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password yields an empty key store of the
            // platform default type, which is what az receives.
            instance.load(null, null);
            az socketFactory = new az(this, instance);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", socketFactory, 443));
            defaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
        } catch (Exception e) {
            defaultHttpClient = new DefaultHttpClient(httpParams);
        }
        return defaultHttpClient;
    }
}
