// Stand-in for the Google Mobile Ads SDK's AdView: a plain View that the menu layouts inflate;
// it serves no ad, so it shows only the background its layout gives it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing, unlike the SDK's AdView, which requests an ad and shows it.
	 */
	public void loadAd(AdRequest request) {
	}
}
