package acet.dublinparkingfree;

import acet.dublinparkingfree.list.ListItem;

/** The header row of an area in the car park list. */
public class SectionItem implements ListItem {

	private final String area;

	public SectionItem(String area)
	{
		this.area = area;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	public String getArea() {
		return area;
	}
}
