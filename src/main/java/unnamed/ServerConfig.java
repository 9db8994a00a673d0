/*
 * Holds fixed server URLs, the app name, a file path prefix and six keys in static fields. The URL
 * getters work at any time, but the key getters return null until a ServerConfig is constructed.
 * The constructor takes each key string from ApiKeyAssembler, Base64-decodes it and stores the
 * UTF-8 text; every later construction rewrites all six with the same values. isOfflineMode and
 * isTestMode always return false.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class ServerConfig {
	private static String appName = "camshare";
	
	private static String baseUrl = "https://camshare.example/";
	private static String uploadUrl = "https://camshare.example/upload/json/";
	private static String loginUrl = "https://camshare.example/login/json/";
	private static String signupUrl = "https://camshare.example/signup/json/";
	private static String publicPostUrl = "https://camshare.example/public_post/";
	private static String mediaUrl = "https://camshare.example/media/";
		
	private static String filePathPrefix = "/2s_";
	
	private static String key1 = null;
	private static String key2 = null;
	private static String key3 = null;
	private static String key4 = null;
	private static String key5 = null;
	private static String key6 = null;
	
	public ServerConfig() {
		// retrieve keys assembled by ApiKeyAssembler
		key1 = new ApiKeyAssembler().getKey1();
		key2 = new ApiKeyAssembler().getKey2();
		key3 = new ApiKeyAssembler().getKey3();
		key4 = new ApiKeyAssembler().getKey4();
		key5 = new ApiKeyAssembler().getKey5();
		key6 = new ApiKeyAssembler().getKey6();

		// Base64-decode keys
		byte[] data = Base64.decode(key1, Base64.DEFAULT);
    	try {
    		key1 = new String(data, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		// UTF-8 is always supported by the Java platform, so this branch is not expected to
    		// run; if it did, key1 would keep its undecoded value.
    		e.printStackTrace();
    	}
    	
    	byte[] data2 = Base64.decode(key2, Base64.DEFAULT);
    	try {
    		key2 = new String(data2, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	
    	// Decoding order does not matter, as each key is handled independently.
    	byte[] data4 = Base64.decode(key4, Base64.DEFAULT);
    	try {
    		key4 = new String(data4, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}

    	byte[] data3 = Base64.decode(key3, Base64.DEFAULT);
    	try {
    		key3 = new String(data3, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}

    	byte[] data5 = Base64.decode(key5, Base64.DEFAULT);
    	try {
    		key5 = new String(data5, "UTF-8");
    		// Applied after decoding and to every occurrence; for example, text containing "a58b"
    		// becomes "a18b".
    		key5 = key5.replace("58", "18");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}

    	byte[] data6 = Base64.decode(key6, Base64.DEFAULT);
    	try {
    		key6 = new String(data6, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
	}

    public static boolean isOfflineMode() {
    	return false;
	}

    public static boolean isTestMode() {
    	return false;
	}
    
    public static String getUploadUrl() {
    	return uploadUrl;
    }
    
    public static String getBaseUrl() {
    	return baseUrl;
    }

    public static String getLoginUrl() {
    	return ServerConfig.loginUrl;
	}

    public static String getAppName() {
    	return ServerConfig.appName;
	}

    public static String getSignupUrl() {
    	return ServerConfig.signupUrl;
	}

    public static String getPublicPostUrl() {
    	return ServerConfig.publicPostUrl;
	}

    public static String getMediaUrl() {
    	return ServerConfig.mediaUrl;
	}

    public static String getKey1() {
    	return key1;
	}

    public static String getKey3() {
    	return key3;
	}

    public static String getKey2() {
    	return key2;
	}

    public static String getKey4() {
		return key4;
	}

    public static String getKey5() {
		return key5;
	}

    public static String getKey6() {
		return key6;
	}

	public static String getFilePathPrefix() {
		return filePathPrefix;
	}

}
