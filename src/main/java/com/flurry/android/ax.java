package com.flurry.android;

import java.security.KeyStore;

import org.apache.http.params.HttpParams;

import unnamed.fq;
import unnamed.hi;
import unnamed.hj;
import unnamed.hk;
import unnamed.ja;
import unnamed.kc;

final class ax {
    /**
     * Builds an HTTP client whose https scheme uses the az socket factory. If any setup step
     * throws, a client built from the params alone is returned instead.
     */
    final synchronized fq a(HttpParams httpParams) {
        ja defaultHttpClient;
        try {
            KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input and password creates an empty key store. A key store must be
            // loaded before it can be used.
            instance.load(null, null);
            az socketFactory = new az(this, instance);
            hk schemeRegistry = new hk();
            schemeRegistry.a(new hj("http", hi.a(), 80));
            schemeRegistry.a(new hj("https", socketFactory, 443));
            defaultHttpClient = new ja(new kc(httpParams, schemeRegistry), httpParams);
        } catch (Exception e) {
            defaultHttpClient = new ja(httpParams);
        }
        return defaultHttpClient;
    }
}
