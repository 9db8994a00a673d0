package com.calralix.the.camera;

import android.app.Application;

import org.apache.http.params.BasicHttpParams;

import unnamed.DefaultHttpClient;
import unnamed.LayeredSocketFactory;
import unnamed.PlainSocketFactory;
import unnamed.SchemeEntry;
import unnamed.SchemeRegistry;
import unnamed.ThreadSafeConnManager;

/**
 * Provides the http settings for the httpclient
 */
public class HttpSettings extends Application {

	static {
		/* create http params */
		BasicHttpParams params = new BasicHttpParams();
		/* create http connection registry */
		SchemeRegistry regs = new SchemeRegistry();
		// The plain http scheme is registered on port 80 and https on port 443, using the layered
		// factory's default.
		regs.register(new SchemeEntry("http", PlainSocketFactory.getSocketFactory(), 80));
		LayeredSocketFactory socketFactory = LayeredSocketFactory.getSocketFactory();
		regs.register(new SchemeEntry("https", socketFactory, 443));

		// The static block runs once, on class load. The client it builds is shut down at once and
		// never kept.
		ThreadSafeConnManager tsccm = new ThreadSafeConnManager(params, regs);
		/* create http client */
		new DefaultHttpClient(tsccm, params).getConnectionManager().shutdown();
	}

	@Override
	public void onCreate() {
	}
}
