/*
 * Robolectric tests that start the app from its launcher activity against a local HTTP server,
 * then read the list, map and dialogs back through the Launch helpers. serveFeed serves the feed
 * file and publishes the server's address in feed.url, and stopFeed undoes both. A test changes
 * what is served by reassigning feed, or points feed.url at an address where nothing answers or
 * nothing replies.
 */
package acet.dublinparkingfree;

import static acet.dublinparkingfree.Launch.rows;
import static acet.dublinparkingfree.Launch.startLauncher;
import static acet.dublinparkingfree.Launch.texts;
import static acet.dublinparkingfree.Launch.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DublinParkingTest {

	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it on every request while tests reassign
	 * it on the test thread.
	 */
	private volatile String feed;

	@Before
	public void serveFeed() throws Exception {
		feed = Files.readString(Path.of("stubs/feed/dublintraffic/cpdata.xml"));
		// Port 0 lets the system pick a free port, which is read back below through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/dublintraffic/cpdata.xml", exchange -> {
			byte[] body = feed.getBytes(StandardCharsets.UTF_8);
			// The length is the byte count, not the character count, so multibyte UTF-8 characters
			// in the feed are counted correctly.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/dublintraffic/cpdata.xml");
	}

	@After
	public void stopFeed() {
		server.stop(0);
		System.clearProperty("feed.url");
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void clickMenu(Activity activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Takes the intent the shadow recorded as started and checks its target class. It then
		// builds that activity from the same intent so the activity gets any extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static DublinCityMapActivity openMapAt(String name) throws Exception {
		Activity activity = startLauncher();
		ListView list = waitForList(activity, null);
		int pos = rows(list).indexOf(name);
		list.performItemClick(null, pos, pos);
		return next(activity, DublinCityMapActivity.class);
	}

	@Test
	public void listsCarParksGroupedByAreaWithTheirSpaces() throws Exception {
		Activity activity = startLauncher();
		ShadowAlertDialog loading = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please wait", loading.getTitle());
		assertEquals("Contacting Car Parks", loading.getMessage());
		List<String> rows = rows(waitForList(activity, null));
		assertEquals(19, rows.size());
		List<String> headers = Arrays.asList("Northeast", "Northwest", "Southeast", "Southwest");
		// The 19 rows are 4 headers and 15 car parks. Headers at 0, 3, 8 and 16 put 2, 4, 7 and 2
		// car parks under Northeast, Northwest, Southeast and Southwest.
		assertEquals(Arrays.asList(0, 3, 8, 16), headers.stream().map(rows::indexOf).toList());
		assertTrue(rows.subList(0, 3).contains("Abbey Street: 130"));
		assertTrue(rows.subList(3, 8).contains("Jervis Centre: Full"));
		assertTrue(rows.subList(16, 19).contains("Christchurch: " + string(R.string.no_response)));
	}

	@Test
	public void feedOutOfReachToastsAndStillListsBundledCarParks() throws Exception {
		System.setProperty("feed.url", "http://127.0.0.1:1/dublintraffic/cpdata.xml");
		List<String> rows = rows(waitForList(startLauncher(), null));
		assertEquals(string(R.string.no_data_source), ShadowToast.getTextOfLatestToast());
		// Without the feed the same 15 car parks appear, with no area headers, since every row
		// ends in the unreachable text.
		assertEquals(15, rows.size());
		assertTrue(rows.stream().allMatch(row -> row.endsWith(": Unable to contact car park")));
	}

	@Test
	public void tapOnCarParkOpensMapCentredOnItWithAMarkerPerCarPark() throws Exception {
		DublinCityMapActivity map = openMapAt("Jervis Centre: Full");
		MapView mapView = map.findViewById(R.id.mapview);
		// The cast expects the activity to have passed the CarPark itself to setCenter.
		assertEquals("Jervis Centre", ((CarPark) mapView.getMapCenter()).name);
		assertEquals(17, mapView.getZoomLevel());
		// There is one CarParkOverlay per car park, each holding a single item, so there are 15
		// overlays.
		assertEquals(15, mapView.getOverlays().size());
		StringBuilder markers = new StringBuilder();
		for (Overlay overlay : mapView.getOverlays()) {
			CarParkOverlay carParks = (CarParkOverlay) overlay;
			assertEquals(1, carParks.size());
			markers.append(carParks.createItem(0).getTitle()).append(": ").append(carParks.createItem(0).getSnippet()).append('\n');
		}
		assertTrue(markers.toString().contains("Jervis Centre: This carpark is full\n"));
		assertTrue(markers.toString().contains("Christchurch: No response from this car park\n"));
		assertTrue(markers.toString().contains("Abbey Street: 130 spaces available\n"));
		assertTrue(map.findViewById(R.id.adViewMap).getTag() instanceof AdRequest);
	}

	@Test
	public void tapOnAreaHeaderStartsNothing() throws Exception {
		Activity activity = startLauncher();
		waitForList(activity, null).performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapOnMarkerShowsItsNameAndDescription() throws Exception {
		MapView mapView = openMapAt("Abbey Street: 130").findViewById(R.id.mapview);
		// Runs posted work so the view has its size before its middle is taken.
		shadowOf(Looper.getMainLooper()).idle();
		// Abbey Street is the centre, so toPixels puts its point at the view's middle, where the
		// marker rectangle's bottom edge lies. Rect.contains excludes that edge, so the tap goes 2
		// pixels higher to land inside.
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f - 2;
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Abbey Street", dialog.getTitle());
		assertEquals("130 spaces available", dialog.getMessage());
	}

	@Test
	public void refreshLoadsNewCountsWithoutDoubling() throws Exception {
		Activity activity = startLauncher();
		ListView list = waitForList(activity, null);
		// Every quoted "130" in the served feed becomes "7", which the test later expects as Abbey
		// Street's count.
		feed = feed.replace("\"130\"", "\"7\"");
		clickMenu(activity, R.id.refresh);
		// Right after the refresh starts, the old adapter still shows 130, because the lookup has
		// not yet replaced it.
		assertTrue(rows(list).contains("Abbey Street: 130"));
		// Passing the old adapter makes waitForList wait for a new one. Getting 19 rows again
		// shows that the refresh replaced the entries rather than adding to them.
		List<String> rows = rows(waitForList(activity, list.getAdapter()));
		assertEquals(19, rows.size());
		assertTrue(rows.contains("Abbey Street: 7"));
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception {
		Activity activity = startLauncher();
		clickMenu(activity, R.id.about);
		AboutActivity about = next(activity, AboutActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains(string(R.string.app_name)));
	}

	@Test
	public void setSpacesTellsNoResponseFullAndCounts() {
		CarPark cp = new CarPark(RuntimeEnvironment.getApplication(), "Ilac Centre", "ILAC", "53.3486", "-6.2675");
		// An empty count shows no_response with availability -1, and FULL shows Full with 0.
		// Lowercase full is not matched, so it is kept as plain text with availability 1.
		cp.setSpaces("");
		assertEquals(string(R.string.no_response), cp.getSpaces());
		assertEquals(-1, cp.getAvailability());
		cp.setSpaces("FULL");
		assertEquals("Full", cp.getSpaces());
		assertEquals(0, cp.getAvailability());
		cp.setSpaces("full");
		assertEquals("full", cp.getSpaces());
		assertEquals(1, cp.getAvailability());
	}

	@Test
	public void feedSkipsUnknownCarParksAndTakesBlankCountsAsNoResponse() throws Exception {
		// NOWHERE matches no bundled car park and adds no row, and ILAC's space-only count shows
		// as no response. The Northwest header lands at 14 with Ilac Centre after it, leaving 14
		// rows ahead of them for the other car parks.
		feed = "<d><Northwest><carpark name=\"NOWHERE\" spaces=\"9\"/><carpark name=\"ILAC\" spaces=\" \"/></Northwest></d>";
		List<String> rows = rows(waitForList(startLauncher(), null));
		assertEquals(16, rows.size());
		assertEquals("Northwest", rows.get(14));
		assertEquals("Ilac Centre: " + string(R.string.no_response), rows.get(15));
	}

	@Test
	public void feedThatIsNotXmlOrTimesOutToastsAndStillListsBundledCarParks() throws Exception {
		feed = "not xml";
		assertEquals(15, rows(waitForList(startLauncher(), null)).size());
		assertEquals(string(R.string.no_data_source), ShadowToast.getTextOfLatestToast());
		// Reset so the second check cannot pass on the first test's toast.
		ShadowToast.reset();
		// The socket listens but never replies, so the request can only end by timing out.
		// waitForList gives up after 400 polls of 50 ms (20 s), so the timeout has to fire within
		// that.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("feed.url", "http://127.0.0.1:" + silent.getLocalPort() + "/dublintraffic/cpdata.xml");
			assertEquals(15, rows(waitForList(startLauncher(), null)).size());
		}
		assertEquals(string(R.string.no_data_source), ShadowToast.getTextOfLatestToast());
	}
}
