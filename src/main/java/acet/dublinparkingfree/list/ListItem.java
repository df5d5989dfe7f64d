package acet.dublinparkingfree.list;

/** A row of the car park list: an area header or a car park. */
public interface ListItem {
	boolean isSection();
}
