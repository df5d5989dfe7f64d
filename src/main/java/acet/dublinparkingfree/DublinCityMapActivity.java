package acet.dublinparkingfree;

import acet.dublinparkingfree.list.ListItem;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DublinCityMapActivity extends MapActivity {

  private MapView mapView;
  private MapController mapController;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map);

    // The item list is the one owned by the application and filled by the list screen's background
    // lookup. It is read once here, so the map shows only what had been loaded by then.
    appState = ((DublinParkingApplication)this.getApplicationContext());
    items = appState.getListItems();

    // Create a map view and set the zoom control
    mapView = (MapView) findViewById(R.id.mapview);
    mapView.setBuiltInZoomControls(true);

    // Get the map controller
    mapController = mapView.getController();
    // Show this zoom level
    mapController.setZoom(17);

    List<Overlay> mapOverlays = mapView.getOverlays();

    // Get the Drawable
    Drawable drawable = this.getResources().getDrawable(R.drawable.parking);

    // Section headers are skipped, and each car park gets its own overlay holding one item.
    for (int i = 0; i < items.size(); i++)
    {
       ListItem li = items.get(i);
           if (li instanceof CarPark)
           {
        	   CarPark cp = (CarPark) li;
               
               // Create the overlay with the image
               CarParkOverlay itemizedoverlay = new CarParkOverlay(drawable, this);
               
               String desc;
               if (cp.getAvailability() == CarPark.Availability.UNAVAILABLE.getCode()) {
            	   desc = "This carpark is full";
               } else if (cp.getAvailability() == CarPark.Availability.UNKNOWN.getCode()) {
            	   desc = "No response from this car park";
               }else {
            	   desc = cp.getSpaces() + " spaces available";
               }
               
               // A CarPark is itself a GeoPoint, so it serves directly as the marker position.
               OverlayItem overlayitem = new OverlayItem(cp, cp.name, desc);
               
               // Add the overlay into the ImageOverlay
               itemizedoverlay.addOverlay(overlayitem);

               // Add the ImageOverlay into the mapView
               mapOverlays.add(itemizedoverlay);
           }
    }
    
    // Centres on the car park tapped in the list, or on the first car park when none has been
    // chosen.
    CarPark startPoint = getCurrentCarPark();
    mapController.setCenter(startPoint);
    // The mapController has just the methods setCenter(GeoPoint point) and
    // setCenter(int latE6, int lonE6); you will need to give it coordinate
    // points in microdegrees (degree * 1E6).
    
    if (appState.isServingAds())
	{
	    AdView adView = (AdView)this.findViewById(R.id.adViewMap);
	    AdRequest adRequest = new AdRequest();
	    adView.loadAd(adRequest);
	}
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
  
  
  
  public CarPark getFirstCarPark()
  {

	  Iterator<ListItem> i = items.iterator();
	  while (i.hasNext())
	  {
		  ListItem li = i.next();
		  if (li instanceof CarPark)
		  {
			  return (CarPark) li;
		  }
	  }
	  
	  // Reached only when the list holds no car park, e.g. after a refresh emptied it. "1.45" and
	  // "22" become 1450000 and 22000000 microdegrees.
	  return new CarPark(this,"uh oh", "fire", "1.45", "22");

  }
  
  public CarPark getCurrentCarPark()
  {
	  if (appState.getCurrentCarPark() != null)
		  return appState.getCurrentCarPark();
	  else return this.getFirstCarPark();
  }
  
  DublinParkingApplication appState = null;
  ArrayList<ListItem> items = null;
}
