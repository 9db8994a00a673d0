/*
 * Under Robolectric, replaces httpclient's SchemeRegistryFactory.createDefault with a registry
 * holding plain http on port 80 and https on port 443 through the SSL socket factory, so every
 * client built on the default registry gets these two schemes.
 */
package com.calralix.the.camera;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: in the sandbox android-all's SSLSocketFactory (a LayeredSocketFactory only) meets httpclient 4.5's
 * default registry, which registers it as a SchemeSocketFactory, so every https request of a plain
 * new DefaultHttpClient() (TumblrAuthTask's user/info) fails with IncompatibleClassChangeError. Register it the
 * way the app's own registries do (ShareActivity, UploadService, HttpSettings).
 */
@Implements(value = SchemeRegistryFactory.class, isInAndroidSdk = false)
public class HostSchemeRegistry
{
	@Implementation
	public static SchemeRegistry createDefault()
	{
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The three-argument Scheme constructor takes the factory as the older SocketFactory type,
		// which LayeredSocketFactory extends, so the sandbox's SSLSocketFactory fits there.
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}
