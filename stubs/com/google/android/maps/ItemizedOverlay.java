// Stand-in for the Google Maps add-on's ItemizedOverlay, which can't be had here: it draws its
// marker with its bottom centre on each item's point and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	private Rect markerBounds(int i, MapView mapView) {
		Point p = mapView.toPixels(createItem(i).getPoint());
		int halfWidth = marker.getIntrinsicWidth() / 2;
		return new Rect(p.x - halfWidth, p.y - marker.getIntrinsicHeight(), p.x + halfWidth, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 0; i < size(); i++) {
			marker.setBounds(markerBounds(i, mapView));
			marker.draw(canvas);
		}
	}

	@Override
	boolean onTap(float x, float y, MapView mapView) {
		for (int i = 0; i < size(); i++) {
			if (markerBounds(i, mapView).contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
