package com.alsavo.dduri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's uris.
 */
public class DDUriController {

	/**
	 * Opens the uri for the given page with an ACTION_VIEW intent, started from the page when it is a
	 * Context (an activity that registered its listeners), else from the given context.
	 */
	public static void openUri(Context context, String uri, Object page) {
		if (page instanceof Context) {
			context = (Context) page;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Starting from a non-activity context needs a new task, or the platform refuses the
		// start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
