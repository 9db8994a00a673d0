/*
 * Application class whose static initializer builds an HTTP client with plain sockets on port 80
 * and the default SSL socket factory on 443, then shuts down its connection manager right away;
 * onCreate does nothing.
 */
package com.calralix.the.camera;

import android.app.Application;

import org.apache.http.params.BasicHttpParams;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Provides the http settings for the httpclient
 */
public class HttpSettings extends Application {

	static {
		/* create http params */
		BasicHttpParams params = new BasicHttpParams();
		/* create http connection registry */
		SchemeRegistry regs = new SchemeRegistry();
		regs.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		regs.register(new Scheme("https", socketFactory, 443));

		// The manager maps each request to its scheme's port and socket factory through the
		// registry.
		ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(params, regs);
		/* create http client */
		new DefaultHttpClient(tsccm, params).getConnectionManager().shutdown();
	}

	@Override
	public void onCreate() {
	}
}
