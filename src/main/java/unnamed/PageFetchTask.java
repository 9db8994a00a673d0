/*
 * Fetches one numbered listing page in the background and scrapes the first two image URLs and the
 * first post link from its HTML into the activity. On the UI thread it then either starts the
 * front preview load or clears both previews and shows an end notice. The request is stored on the
 * activity before it runs, so a swipe can abort it mid-fetch.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.calralix.the.camera.FeaturedActivity;
import com.calralix.the.camera.R;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class PageFetchTask extends AsyncTask<Object, Void, String> {

	private FeaturedActivity activity;

	private int page = 0;

	public PageFetchTask(FeaturedActivity activity, int page) {
		this.activity=activity;
		this.page=page;
	}


	@Override
	protected final String doInBackground(Object... arg0) {

		try {

			FeaturedActivity.setPageRequest(activity, new HttpGet("https://ph.example/mobile/page/" + page + "/") );
			String html = EntityUtils.toString(FeaturedActivity.getHttpClient().execute(FeaturedActivity.getPageRequest(activity)).getEntity());
			
			// image links sit after the fixed-length "src=" prefix
			String rest = html.substring( html.indexOf("src=\"https://ph.example/media/images/")+37, html.length() );
			FeaturedActivity.setFrontUrl(activity, "https://ph.example/media/images/" + rest.substring(0,rest.indexOf("\"")) );
			// This search runs on the text after the first link, so it finds the next image rather
			// than the same one.
			rest = rest.substring( rest.indexOf("src=\"https://ph.example/media/images/")+37, rest.length() );
			FeaturedActivity.setBackUrl(activity, "https://ph.example/media/images/" + rest.substring(0,rest.indexOf("\"")) );

			// 22 is the length of the <a href="/public_post/ prefix, so the substring starts at
			// the post id, which ends at the next /".
			String link = html.substring( html.indexOf("<a href=\"/public_post/")+22, html.length() );
			FeaturedActivity.setCurrentUrl(activity, "https://ph.example/public_post/" + link.substring(0,link.indexOf("/\"")) + "/");
			// Front and back URLs whose lengths differ by more than two characters count as no
			// further post; lengths 60 and 63 give end.
			if (Math.abs(FeaturedActivity.getFrontUrl(activity).length() - FeaturedActivity.getBackUrl(activity).length()) > 2 ) {
				return "end";
			}


		}
		catch ( Exception e) {

			e.printStackTrace();
			FeaturedActivity.setNavigating(activity, false);
			// A failed request or a page without the expected links shows no post, as past the
			// last page, instead of reloading the front URL set last.
			return "end";
		}

		return "executed";


	}

	@Override
	protected final void onPostExecute(String response) {

		// Only the front preview task is started here; the back preview task is left unset by this
		// class.
		if (!response.equals("end")) {


			FeaturedActivity.setPreviewTaskFront(activity, new FeaturedPreviewLoadTask(activity, (ImageView) activity.findViewById(R.id.previewViewFront)));
			FeaturedActivity.getPreviewTaskFront(activity).execute(FeaturedActivity.getFrontUrl(activity));
		}
		else {
			
			Toast.makeText(activity.getApplicationContext(), "no more recent duographs", Toast.LENGTH_LONG).show();
			FeaturedActivity.getFrontPreview(activity).setImageDrawable(null);
			FeaturedActivity.getBackPreview(activity).setImageDrawable(null);
			activity.setProgressVisible(false);
			FeaturedActivity.setNavigating(activity, false);
		}

	}

	@Override
	protected final void onPreExecute() {
		activity.setProgressVisible(true);
	}

}
