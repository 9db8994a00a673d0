/*
 * Reads the page number typed into a dialog and loads that page, falling back to page 1.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calralix.the.camera.FeaturedActivity;

public final class PageNumberClickListener
implements DialogInterface.OnClickListener{

	private FeaturedActivity activity;
	private final EditText text;
	
	public PageNumberClickListener(FeaturedActivity activity, EditText text) {
	
		this.activity=activity;
		this.text = text;
		
	}



	@Override
	public final void onClick(DialogInterface dialog, int which) {

        
		String pageText = text.getText().toString();

		// parseInt throws on empty or non-numeric text or a value outside the int range; that path
		// loads page 1 without changing the stored index. Zero and negatives pass through.
		try {
			int index = Integer.parseInt(pageText);
			FeaturedActivity.setImageIndex(activity, index );
			FeaturedActivity.loadPage(activity, index);
		}
		catch (Exception  e) {
			FeaturedActivity.loadPage(activity, 1);
		}
	}
}
