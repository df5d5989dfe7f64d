/*
 * Builds the car park list shown in a ListView. A background lookup reads the bundled JSON of car
 * parks, keyed by their feed name, and fills in area and spaces from the downloaded XML feed. It
 * then sorts them by area into the shared list, with a section row before each named area. When
 * the lookup ends, the callback reports any failure and binds that list; tapping a car park stores
 * it in the application state and opens the map, and the refresh menu item repeats the lookup on a
 * fresh list.
 */
package acet.dublinparkingfree;

import acet.dublinparkingfree.list.EntryAdapter;
import acet.dublinparkingfree.list.ListItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import longAction.LongRunningActionCallback;
import longAction.LongRunningActionDispatcher;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DublinCityParkingActivity extends Activity implements LongRunningActionCallback<Void>
{
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        appState = ((DublinParkingApplication)this.getApplicationContext());	
		setContentView(R.layout.parking);
		lv = (ListView)findViewById(R.id.listMain);
		
		
		// The list stays empty until the background lookup finishes and
		// onLongRunningActionFinished binds the adapter.
		refreshList();
		
		appState.isServingAds();
	}

	private void refreshList() {
		// The lookup fills a new shared list, so a refresh never doubles the entries, and the list
		// shown keeps its own items until the lookup's adapter replaces it.
		appState.setListItems(new ArrayList<ListItem>());
		listItems = appState.getListItems();
		longRunningLookup();
		
	}

	private void toast(String toShow)
	{
		Toast toast = Toast.makeText(this,toShow,Toast.LENGTH_LONG);
		toast.show();

	}

	@Override
	public void onLongRunningActionFinished(Void resultOfLongRunningAction, Exception exceptionOccurredDuringGettingTheResult) {
		// The finally block has already added whatever car parks were loaded. I/O failures
		// (timeouts included) and a feed that isn't XML only show a toast, while any other
		// exception is rethrown wrapped in a RuntimeException.
		if (exceptionOccurredDuringGettingTheResult != null)
		{
			logException(exceptionOccurredDuringGettingTheResult);
			if (exceptionOccurredDuringGettingTheResult instanceof IOException || exceptionOccurredDuringGettingTheResult instanceof SAXException){
				toast(getResources().getString(R.string.no_data_source));
			}
			else {
				throw new RuntimeException(exceptionOccurredDuringGettingTheResult);
			}
		}
		
		// Built after the failure check, so a failure that only toasts still shows every car park
		// the finally block added.
		EntryAdapter adapter =  new EntryAdapter(this, listItems);
		
		lv.setAdapter(adapter);
		
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					// Section rows do nothing; every other row is a CarPark, which the map
					// activity reads back through getCurrentCarPark to centre on it.
					if (!listItems.get(pos).isSection()) 
					{
						CarPark cp = (CarPark) listItems.get(pos);
						appState.setCurrentCarPark(cp);
						
						Intent myIntent = new Intent(DublinCityParkingActivity.this, DublinCityMapActivity.class);
						DublinCityParkingActivity.this.startActivity(myIntent);
					}
					
					
	            }

	        });		
	}
	
	private void longRunningLookup() {
		// Each lookup gets a new dispatcher, with this activity as both context and callback.
		dispatcher = new LongRunningActionDispatcher<Void>(this, this);
		
		dispatcher.startLongRunningAction(new Callable<Void>() {
	            /**
	             * {@inheritDoc}
	             */
	            @Override
	            public Void call() 
	            	throws Exception
	            {
					HashMap<String, CarPark> carParkList = new HashMap<String, CarPark>();
					HashMap<String, CarPark> jsonList = new HashMap<String, CarPark>();
					
					try
					{
						carParkList = getCarParkList(carParkList);
						// jsonList points to the same map as carParkList, and
						// updateWithXMLCarParkData edits that map in place and returns it.
						jsonList = carParkList;
						carParkList = updateWithXMLCarParkData(carParkList);
					}
					catch (Exception ex)
					{
						// If getCarParkList failed, both variables still hold the empty map and no
						// rows are added. If the XML step failed, the map keeps all JSON car parks
						// with whatever XML values were applied before the failure.
						carParkList = jsonList;
						throw ex;
					}

					finally
					{
						// turn into an array list and then sort it
						List<CarPark> fullCarParksList = new ArrayList<CarPark>(carParkList.values());
						// Sorting uses CarPark.compareTo, which orders by area only; the sort is
						// stable, so car parks in one area keep the map's iteration order.
						Collections.sort(fullCarParksList);

						String previousArea = "";
					    for (CarPark c: fullCarParksList)
				    	{
					    	// previousArea starts as "", so car parks the feed never matched come
					    	// first with no section row. For example, areas "", "North", "North",
					    	// "South" give a car park, a North header, two car parks, a South
					    	// header and a car park.
					    	if (!c.getArea().equals(previousArea))
					    	{
					    		listItems.add(new SectionItem(c.getArea()));
					    		previousArea = c.getArea();
					    	}
					    	listItems.add(c);
				    	}
				    }
					
					// Void has no value; the result reaches the screen only through listItems.
					return null;
	            }

            
    	}, "Please wait", "Contacting Car Parks");
	}

	

	/**
	 * Reads the bundled JSON, which must be an object with a "carParks" array whose entries each
	 * hold name, xmlName, lat and lon; a missing key throws JSONException. Each car park goes into
	 * the given map under its xmlName, so a repeated xmlName keeps only the last entry, and the
	 * same map is returned.
	 */
	private HashMap<String, CarPark> getCarParkList(HashMap<String, CarPark> carParkList)
	throws IOException, JSONException 
	{
		List<CarPark> carParks = new ArrayList<CarPark>();

		String parkingJson = readTxt();

        JSONTokener parkingJsonTT = new JSONTokener(parkingJson);
        
	    
        // nextValue returns the first JSON value in the text; anything other than an object makes
        // this cast throw ClassCastException.
        JSONObject parkingJsonObj = (JSONObject)parkingJsonTT.nextValue();
        
        JSONArray carParksJsonArray =  parkingJsonObj.getJSONArray("carParks");
    
        for (int i=0; i < carParksJsonArray.length(); i++) {
        	JSONObject carParkObject = (JSONObject)carParksJsonArray.get(i);
        	String name = carParkObject.getString("name");
        	String xmlName = carParkObject.getString("xmlName");
			String lat = carParkObject.getString("lat");
			String lon = carParkObject.getString("lon");
			
			
			CarPark newCarPark = new CarPark(this,name, xmlName, lat, lon);
			
			carParks.add(newCarPark);
		}
        for (int i=0; i < carParks.size(); i++) {
        	CarPark cp = carParks.get(i);
        	carParkList.put(cp.xmlName, cp);
        }
        
        return carParkList;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				refreshList();
				return true;
			case R.id.about:
				Intent myIntent = new Intent(DublinCityParkingActivity.this, AboutActivity.class);
				DublinCityParkingActivity.this.startActivity(myIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public static void log(String msg)
	{
	    Log.d("dcp", msg);
	}
	
	public static void logException(Exception e)
	{
	    Log.e("dcp", "Error in activity", e);
	}
  public static void log(int msg)
  {
	  log(String.valueOf(msg));
  }
    
    /**
     * Downloads the feed as text. The URL comes from the feed.url system property or the built-in
     * default, and both connecting and waiting for data time out after 8000 ms, which surfaces as
     * an IOException. Lines are rejoined with the platform line separator, so every line, the last
     * included, ends with it.
     */
    public static String getXML() throws UnsupportedEncodingException, MalformedURLException, IOException, URISyntaxException {
    	BufferedReader in = null;
    	try {

    		HttpGet request = new HttpGet();
    		HttpParams httpParameters = new BasicHttpParams();
    		int timeoutConnection = 8000; // 8 seconds
    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    		int timeoutSocket = 8000; // 8 seconds
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    		request.setURI(new URI(System.getProperty("feed.url", "http://www.dublincity.ie/dublintraffic/cpdata.xml")));
    		HttpResponse response = httpClient.execute(request);
    		in = new BufferedReader
    				(new InputStreamReader(response.getEntity().getContent()));
    		StringBuffer sb = new StringBuffer("");
    		String line = "";
    		String NL = System.getProperty("line.separator");
    		while ((line = in.readLine()) != null) {
    			sb.append(line + NL);
    		}
    		return sb.toString();
    	} finally {
    		// A failed close is only logged, so it can't replace the result or the exception
    		// already being thrown.
    		if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e) {
    				logException(e);
    			}
    		}
    	}
    }

	/** Returns a Document with the contents of the specified XML string */
	public Document XMLfromString(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities in the downloaded XML from being resolved
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xml));

		return db.parse(is);
	}

	/**
	 * Expects a root element whose child elements are areas and whose grandchild elements are car
	 * parks with name and spaces attributes; the area element's tag name becomes the area. Feed
	 * entries whose name matches no key are skipped, and map entries the feed never names keep
	 * their default spaces text and UNKNOWN availability. The given map is changed in place and
	 * returned.
	 */
	public HashMap<String, CarPark> updateWithXMLCarParkData(HashMap<String, CarPark> carParks) 
	throws UnsupportedEncodingException, MalformedURLException, IOException, URISyntaxException, ParserConfigurationException, SAXException
	{
		
		String xml = getXML();

	    Document document = XMLfromString(xml);
		if (document == null) return null;
		
	    Node carparkData = document.getFirstChild();
	    
	    NodeList areas = carparkData.getChildNodes();
	    for (int areaIter = 0; areaIter < areas.getLength(); areaIter++)
		{
	    	Node area = areas.item(areaIter);
	    	// ignore text/whitespace nodes
	    	if (area.getNodeName().startsWith("#")) continue;
	    	
	    	// any other node here can be assumed to be a carpark area
	    	
	    	NodeList carparks = area.getChildNodes();
	    	for (int carparkIter = 0; carparkIter < carparks.getLength(); carparkIter++)
		    {
	    		Node carPark = carparks.item(carparkIter);
		    	// ignore text/whitespace nodes
		    	if (carPark.getNodeName().startsWith("#")) continue;
		    	
		    	// any other node here can be assumed to be a carpark
		    	
		    	NamedNodeMap namedNodeMap = carPark.getAttributes();
		    	// A car park element lacking either attribute makes getNamedItem return null, and
		    	// its later use throws NullPointerException, ending the update.
		    	Node xmlName = namedNodeMap.getNamedItem("name");
		    	Node spaces = namedNodeMap.getNamedItem("spaces");
		    	
		    	// find the car park for this node
		    	CarPark cp = carParks.get(xmlName.getTextContent());
		    	if (cp == null) continue;
		    	cp.setArea(area.getNodeName());
		    	// Whitespace is trimmed first: " 42 " becomes "42" and AVAILABLE, "FULL" becomes
		    	// "Full" and UNAVAILABLE, and an empty value becomes the no-response text.
		    	cp.setSpaces(spaces.getTextContent().trim());
		    }
		}
	    
		return carParks;
	}
	
	
	/**
	 * Reads the raw parkingdata resource one byte at a time, then decodes all the bytes with the
	 * platform's default charset.
	 */
	private String readTxt() throws IOException {
        InputStream inputStream = getResources().openRawResource(R.raw.parkingdata);


        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i = inputStream.read();
        while (i != -1)
        {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
        }
        inputStream.close();
    	
        return byteArrayOutputStream.toString();
	}

	
	DublinParkingApplication appState = null;
	/**
	 * The same object as the application's list after each refresh; the lookup fills it, and the
	 * adapter and click handler read it.
	 */
	ArrayList<ListItem> listItems = null;
	private LongRunningActionDispatcher<Void> dispatcher;
	ListView lv = null;



  }
