// Stand-in for the old Facebook Android SDK's asynchronous logout: expires the session on the REST
// server on this thread and calls the listener on it.
package unnamed;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public final class ExpireSessionThread extends Thread {
	private final SessionHolder holder;
	private final Context context;
	private final RequestCallback listener;

	public ExpireSessionThread(SessionHolder holder, Context context, RequestCallback listener) {
		this.holder = holder;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			String body = holder.session.logout(context);
			if (body.length() == 0 || body.equals("false")) {
				listener.onError(new SessionException("auth.expireSession failed"));
			} else {
				listener.onSuccess(body);
			}
		} catch (FileNotFoundException e) {
			listener.onFileNotFound(e);
		} catch (MalformedURLException e) {
			listener.onMalformedUrl(e);
		} catch (IOException e) {
			listener.onIoError(e);
		}
	}

}
