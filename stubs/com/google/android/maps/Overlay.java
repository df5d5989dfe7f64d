// Stand-in for the Google Maps add-on's Overlay, which can't be had here: something a MapView
// draws over its centre and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	boolean onTap(float x, float y, MapView mapView) {
		return false;
	}
}
