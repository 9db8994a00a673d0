package unnamed;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseFacebookListener implements RequestCallback {

	@Override
	public final void onError(final SessionException e) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

	@Override
	public final void onFileNotFound(final FileNotFoundException e) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

	@Override
	public final void onIoError(final IOException e) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

	@Override
	public final void onMalformedUrl(final MalformedURLException e) {
		
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
		
	}

}
