// Stand-in for the BugSense crash reporter: there is no reporting service here, so it does nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
