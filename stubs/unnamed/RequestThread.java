// Stand-in for the old Facebook Android SDK's asynchronous Graph API request: runs the request on
// this thread and calls the listener on it.
package unnamed;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public final class RequestThread extends Thread {
	private final SessionHolder holder;
	private final String path;
	private final Bundle params;
	private final String method;
	private final RequestCallback listener;

	public RequestThread(SessionHolder holder, String path, Bundle params, String method, RequestCallback listener) {
		this.holder = holder;
		this.path = path;
		this.params = params;
		this.method = method;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			listener.onSuccess(holder.session.request(path, params, method));
		} catch (FileNotFoundException e) {
			listener.onFileNotFound(e);
		} catch (MalformedURLException e) {
			listener.onMalformedUrl(e);
		} catch (IOException e) {
			listener.onIoError(e);
		}
	}

}
