/*
 * Keeps map markers in the order they were added and hands them to ItemizedOverlay by index
 * through size and createItem. The tapped marker's index comes back through onTap, which opens an
 * AlertDialog titled with the item's title and showing its snippet.
 */
package acet.dublinparkingfree;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/** The car park markers of the map; a tap on one shows its name and description. */
public class CarParkOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private final Context context;

	public CarParkOverlay(Drawable defaultMarker, Context context)
	{
		super(defaultMarker);
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay)
	{
		overlays.add(overlay);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = overlays.get(index);
		new AlertDialog.Builder(context).setTitle(item.getTitle()).setMessage(item.getSnippet()).show();
		// Returning true marks the tap as handled, so MapView offers it to no overlay below this
		// one.
		return true;
	}
}
