// Stand-in for the ad service's banner view: it takes part in the layout, asks for no ad and shows none.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	/**
	 * The size and unit id are dropped here; the ad library's banner uses them to size itself and
	 * to request ads.
	 */
	public AdView(Activity activity, as size, String unitId) {
		super(activity);
	}

	/** Would ask the ad service for an ad; this stand-in has no service and shows nothing. */
	public void a(ao request) {
	}

	/** Ends the banner. */
	public void a() {
	}
}
