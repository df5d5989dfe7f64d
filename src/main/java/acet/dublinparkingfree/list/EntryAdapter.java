/*
 * Turns the mixed list of area headers and car parks into rows. isSection picks the layout, and
 * the item is then cast to SectionItem or CarPark. Any ListItem reporting true must therefore be a
 * SectionItem, and any other must be a CarPark.
 */
package acet.dublinparkingfree.list;

import acet.dublinparkingfree.CarPark;
import acet.dublinparkingfree.R;
import acet.dublinparkingfree.SectionItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows an area header as its area, and a car park as its name above its spaces. */
public class EntryAdapter extends ArrayAdapter<ListItem> {

	private final LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<ListItem> items)
	{
		// Resource id 0 is passed because getView inflates its own two layouts and never uses
		// ArrayAdapter's default row view.
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = getItem(position);
		if (item.isSection())
		{
			View v = inflater.inflate(R.layout.list_item_section, parent, false);
			((TextView) v.findViewById(R.id.list_item_section_text)).setText(((SectionItem) item).getArea());
			return v;
		}
		CarPark cp = (CarPark) item;
		View v = inflater.inflate(R.layout.list_item_entry, parent, false);
		((TextView) v.findViewById(R.id.list_item_entry_title)).setText(cp.name);
		((TextView) v.findViewById(R.id.list_item_entry_summary)).setText(cp.getSpaces());
		return v;
	}
}
