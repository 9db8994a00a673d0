/*
 * Supplies the error half of an AsyncFacebookRunner request listener: every failure callback logs
 * the exception's message under the "Facebook" tag and prints its stack trace, ignoring the state
 * object. The callbacks are final, so subclasses supply only the success callbacks and cannot
 * change this handling.
 */
package unnamed;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseFacebookListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public final void onFacebookError(final FacebookError e, final Object state) {
		
		// String.valueOf turns a null message into the text "null", so the log call always
		// receives a string.
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

	@Override
	public final void onFileNotFoundException(final FileNotFoundException e, final Object state) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

	@Override
	public final void onIOException(final IOException e, final Object state) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

	@Override
	public final void onMalformedURLException(final MalformedURLException e, final Object state) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

}
