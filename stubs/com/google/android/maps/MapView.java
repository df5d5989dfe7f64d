// Stand-in for the Google Maps add-on's MapView, a renderer that can't be had here: it keeps the
// centre, the zoom and the overlays, draws no tiles, places overlays by Web Mercator around the
// centre, and hands a tap to the topmost overlay that takes it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	private static double mercatorY(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	Point toPixels(GeoPoint p) {
		double worldWidth = 256.0 * (1 << zoom);
		double x = (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / 360 * worldWidth;
		double y = (mercatorY(p.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) / (2 * Math.PI) * worldWidth;
		return new Point(getWidth() / 2 + (int) Math.round(x), getHeight() / 2 - (int) Math.round(y));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(event.getX(), event.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}
}
