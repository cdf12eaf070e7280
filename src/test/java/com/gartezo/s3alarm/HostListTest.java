/*
 * Drives the host list screens through Robolectric. Hosts are stored directly with
 * TestSupport.store, the launcher activity is started, and names are read back from the ListView
 * rows and from the database. Adding goes through the HostAdd activity, and its result is handed
 * back to the list by hand. Editing and deleting go through the dialog that a long press opens.
 * Each refusal case expects a toast naming the reason and no write.
 */
package com.gartezo.s3alarm;

import static com.gartezo.s3alarm.TestSupport.hostList;
import static com.gartezo.s3alarm.TestSupport.press;
import static com.gartezo.s3alarm.TestSupport.startApp;
import static com.gartezo.s3alarm.TestSupport.startNext;
import static com.gartezo.s3alarm.TestSupport.store;
import static com.gartezo.s3alarm.TestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 4: the host list, adding, editing and deleting hosts. */
@RunWith(RobolectricTestRunner.class)
public class HostListTest {

	/**
	 * Builds each row's view from the adapter, so it reads what the list would show without
	 * relying on the ListView having laid out any rows.
	 */
	private static List<String> shownNames(HostList list) {
		ListView view = hostList(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add(((TextView) view.getAdapter().getView(i, null, view)
					.findViewById(R.id.tv_hostname)).getText().toString());
		}
		return names;
	}

	private static HostAdd fillHostAdd(HostList list, String name, String number) {
		list.findViewById(R.id.btn_adduser).performClick();
		HostAdd add = startNext(list, HostAdd.class);
		((EditText) add.findViewById(R.id.et_hostname)).setText(name);
		((EditText) add.findViewById(R.id.et_hostnum)).setText(number);
		// Validation either finishes HostAdd or leaves it open; callers check isFinishing to tell
		// which.
		add.findViewById(R.id.btn_ok).performClick();
		return add;
	}

	private static AlertDialog editDialog(HostList list, int position, String name, String number) {
		ListView view = hostList(list);
		// Calls the long-press listener directly with no row view and id 0, so the list has to
		// find the host from the position alone.
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_hostname)).setText(name);
		((EditText) dialog.findViewById(R.id.et_hostnum)).setText(number);
		return dialog;
	}

	@Test
	public void startShowsStoredHosts() {
		store("Home", "5550101");
		store("Shop", "5550102");

		HostList list = startApp();

		assertSame(MyApp.class, list.getApplication().getClass());
		assertEquals(Arrays.asList("Home", "Shop"), shownNames(list));
	}

	@Test
	public void addedHostShowsOnReturn() {
		HostList list = startApp();

		HostAdd add = fillHostAdd(list, "Home", "5550101");

		assertTrue(add.isFinishing());
		// Robolectric does not pass results between activities by itself, so the request and
		// HostAdd's result are handed to the list by hand before the names are read.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(Arrays.asList("Home"), shownNames(list));
		assertEquals("5550101", stored("Home").getHost_number());
	}

	@Test
	public void addRefusesEmptyAndStoredFields() {
		store("Home", "5550101");
		HostList list = startApp();
		// Each case is a name, a number and a label for the failure message. The " " number checks
		// that blank-only input counts as empty, and the last two cases reuse Home's stored name
		// or number.
		String[][] cases = { { "", "5550199", "enterhost" }, { "Shop", " ", "enterhostno" },
				{ "Home", "5550199", "hostnameexists" }, { "Shop", "5550101", "hostnoexists" } };
		int[] messages = { R.string.enterhost, R.string.enterhostno, R.string.hostnameexists,
				R.string.hostnoexists };

		for (int i = 0; i < cases.length; i++) {
			HostAdd add = fillHostAdd(list, cases[i][0], cases[i][1]);

			assertEquals(cases[i][2], list.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertFalse(cases[i][2], add.isFinishing());
		}
		// No case may have stored a host, so Shop, the name in the second and fourth cases, must
		// still be absent.
		assertNull(stored("Shop"));
	}

	@Test
	public void editSavesNameAndNumber() {
		store("Home", "5550101");
		HostList list = startApp();

		press(editDialog(list, 0, "Cottage", "5550177"), DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("Cottage"), shownNames(list));
		assertEquals("5550177", stored("Cottage").getHost_number());
	}

	@Test
	public void editRefusesNameOrNumberOfAnotherHost() {
		store("Home", "5550101");
		store("Shop", "5550102");
		HostList list = startApp();

		// Giving Home Shop's name while keeping its own number must fail on the name. The next
		// call keeps Home's name and takes Shop's number instead.
		press(editDialog(list, 0, "Shop", "5550101"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.hostnameexists), ShadowToast.getTextOfLatestToast());

		press(editDialog(list, 0, "Home", "5550102"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.hostnoexists), ShadowToast.getTextOfLatestToast());

		// Both refusals left Home's row and the list order as they were.
		assertEquals("5550101", stored("Home").getHost_number());
		assertEquals(Arrays.asList("Home", "Shop"), shownNames(list));
	}

	@Test
	public void deleteRemovesHost() {
		store("Home", "5550101");
		store("Shop", "5550102");
		HostList list = startApp();

		// Neutral is the dialog's delete button; the typed fields are left as Home's own.
		press(editDialog(list, 0, "Home", "5550101"), DialogInterface.BUTTON_NEUTRAL);

		assertEquals(Arrays.asList("Shop"), shownNames(list));
		assertNull(stored("Home"));
	}
}
