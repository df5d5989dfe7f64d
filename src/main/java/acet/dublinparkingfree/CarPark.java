/*
 * A car park entry that is both a map point and a list row. Its position comes from latitude and
 * longitude strings, its spaces text and availability are set from the feed's spaces value, and
 * car parks sort by the area name the feed assigns.
 */
package acet.dublinparkingfree;

import acet.dublinparkingfree.list.ListItem;

import android.content.Context;

import com.google.android.maps.GeoPoint;

public class CarPark extends GeoPoint implements ListItem, Comparable<CarPark>{
	public enum Availability {
		AVAILABLE(1), UNAVAILABLE(0), UNKNOWN(-1);
		
		private int code;
		
		Availability(int c) {
			code = c;
		}
		
		public int getCode() {
			return code;
		}
	}

	Context context;
	
	
	public CarPark (Context context, String pName, String xmlName, String lat, String lon)
    {
	    // Degrees become integer microdegrees, truncated toward zero: "1.5" gives 1500000, and a
	    // non-numeric string throws NumberFormatException.
	    super((int)(Double.parseDouble(lat) *1E6),
	    		(int)(Double.parseDouble(lon) *1E6));

	    	this.name = pName;
	    	this.xmlName = xmlName;

    		this.context = context;
    }
	
	@Override
	public boolean isSection() {
		return false;
	}

	public String area = "";
	public String spaces = "Unable to contact car park";
	public String name = ""; // the name that will be used in the listview
	public String xmlName = ""; // the short name used in the car park XML feed
	public Availability availability = Availability.UNKNOWN;


	@Override
	public int compareTo(CarPark prhs) {
		// Car parks whose area was never set keep "" and sort before every named area.
		return area.compareTo(prhs.area);
	}

	public String getSpaces() {
		return spaces;
	}

	public void setSpaces(String s) {
		// s must not be null; "" marks a feed entry with no value.
		if (s.equals("")) {
				spaces = context.getResources().getString(R.string.no_response);
				availability = Availability.UNKNOWN;
		} else if (s.equals("FULL")) {
			spaces = "Full";
			availability = Availability.UNAVAILABLE;
		} else

		{
			spaces = s;
			availability = Availability.AVAILABLE;
		}
	}

	/**
	 * Returns the availability's code: 1, 0 or -1.
	 */
	public int getAvailability() {
		return availability.getCode();
	}

	public String getArea() {
		return area;
	}

	public void setArea(String s) {
		area = s;
	}
}
