package com.gartezo.s3alarm;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.database.BSystemDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, under Robolectric (the app's host here), and prints the
 * started activity and the host names its list shows. -Dhosts=name:number,... stores those hosts
 * first, as a device would have them stored.
 * Run: mvn -q test -Dtest=AppStart -Dhosts=Home:5550101,Shop:5550102
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		BSystemDB db = new BSystemDB(app);
		for (String host : System.getProperty("hosts", "").split(",")) {
			if (host.contains(":")) {
				db.AddHostInfo(host.split(":")[0], host.split(":")[1]);
			}
		}
		db.Close();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		System.out.println("Started: " + activity.getClass().getName());
		ListView list = (ListView) activity.findViewById(R.id.lv_host);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.tv_hostname);
			System.out.println("Host: " + row.getText());
		}
	}
}
