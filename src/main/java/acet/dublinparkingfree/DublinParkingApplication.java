/*
 * Application-wide state shared by the activities: the car park list the lookup fills, the car
 * park last tapped, which the map centres on, and whether ads are shown.
 */
package acet.dublinparkingfree;

import acet.dublinparkingfree.list.ListItem;

import android.app.Application;

import java.util.ArrayList;

public class DublinParkingApplication extends Application {
	
	private ArrayList<ListItem> listItems;
	private CarPark currentCarPark;
	private boolean servingAds;
	
	public DublinParkingApplication()
	{
		super();
		listItems = new ArrayList<ListItem>();
		currentCarPark = null;
		// No method here changes it, so it stays true.
		servingAds = true;
	}
	
	public CarPark getCurrentCarPark()
	{
		return currentCarPark;
	}
	
	public void setCurrentCarPark(CarPark cp)
	{
		currentCarPark = cp;
	}
	
	public ArrayList<ListItem>getListItems()
	{
		return listItems;
	}
	
	public void setListItems(ArrayList<ListItem>items)
	{
		listItems = items;
	}
	
	public boolean isServingAds()
	{
		return servingAds;
	}
}
