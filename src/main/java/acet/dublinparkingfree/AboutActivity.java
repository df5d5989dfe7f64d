package acet.dublinparkingfree;

import android.app.Activity;
import android.os.Bundle;

/** Names the app and where its free spaces come from. */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_list);
	}
}
