// Stand-in for the AdMob SDK's ad view, an ad service that isn't rebuilt here: it takes the
// request and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the request as the view's tag; no ad is fetched or shown. */
	public void loadAd(AdRequest request) {
		setTag(request);
	}
}
