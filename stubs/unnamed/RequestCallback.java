// Stand-in for the old Facebook Android SDK's callback of an asynchronous Graph API request.
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface RequestCallback {

	void onSuccess(String response);

	void onIoError(IOException e);

	void onFileNotFound(FileNotFoundException e);

	void onMalformedUrl(MalformedURLException e);

	void onError(SessionException e);

}
