/*
 * Robolectric tests for the MainHost screen reached by tapping host "Home" in the host list. They
 * check tab switching, the SMS codes the controls tab sends to the host's number, and the
 * confirmation dialog before a delete. They also check the activity that each settings entry
 * starts. showTab and click both drain the main looper, so every SMS, dialog or started activity
 * is visible before the asserts run.
 */
package com.gartezo.s3alarm;

import static com.gartezo.s3alarm.TestSupport.NUMBER;
import static com.gartezo.s3alarm.TestSupport.idle;
import static com.gartezo.s3alarm.TestSupport.lastSms;
import static com.gartezo.s3alarm.TestSupport.lastText;
import static com.gartezo.s3alarm.TestSupport.press;
import static com.gartezo.s3alarm.TestSupport.startApp;
import static com.gartezo.s3alarm.TestSupport.store;
import static com.gartezo.s3alarm.TestSupport.tapHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 to 8: opening a host, its tabs, and the commands of the controls tab. */
@RunWith(RobolectricTestRunner.class)
public class MainHostTest {

	/**
	 * The text color the controls tab puts on the marked control. It is read back with
	 * getCurrentTextColor, so it must track the app's color.
	 */
	private static final int PRESSED = 0xFFFFFFFF;

	/**
	 * Storing before startApp puts the host at list position 0. startApp also clears recorded SMS,
	 * so lastSms starts as null.
	 */
	private static MainHost openHome() {
		store("Home", NUMBER);
		return tapHost(startApp(), 0);
	}

	/**
	 * The click only queues the fragment change. Idling and then executing pending transactions
	 * commits it; otherwise findFragmentById would still return the old tab.
	 */
	private static Fragment showTab(MainHost host, int tabButton) {
		host.findViewById(tabButton).performClick();
		idle();
		host.getSupportFragmentManager().executePendingTransactions();
		return host.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}

	private static void click(Fragment tab, int id) {
		tab.getView().findViewById(id).performClick();
		idle();
	}

	private static int textColor(Fragment tab, int id) {
		return ((TextView) tab.getView().findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void openHostShowsOneTabAtATime() {
		MainHost host = openHome();
		ViewGroup content = (ViewGroup) host.findViewById(R.id.tab_content);

		assertEquals(TabActivity1.class,
				host.getSupportFragmentManager().findFragmentById(R.id.tab_content).getClass());
		assertEquals(TabActivity2.class, showTab(host, R.id.btn_tab2).getClass());
		// A single child shows the new tab replaced the old view instead of stacking on it.
		assertEquals(1, content.getChildCount());
		assertEquals(TabActivity3.class, showTab(host, R.id.btn_tab3).getClass());
		assertEquals(TabActivity1.class, showTab(host, R.id.btn_tab1).getClass());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void armStayDisarmSendCodesAndStayCheckedOnReopen() {
		store("Home", NUMBER);
		HostList list = startApp();
		// The list is kept so the same host can be tapped again later, which builds a second
		// MainHost.
		MainHost host = tapHost(list, 0);
		Fragment controls = showTab(host, R.id.btn_tab1);

		// id1 sends "1" and marks tv_arm. id2 sends "2", marks tv_athome and unmarks tv_arm. id3
		// sends "0".
		click(controls, R.id.id1);
		assertEquals(NUMBER, lastSms().getDestinationAddress());
		assertEquals("1", lastText());
		assertEquals(PRESSED, textColor(controls, R.id.tv_arm));

		click(controls, R.id.id2);
		assertEquals("2", lastText());
		assertEquals(PRESSED, textColor(controls, R.id.tv_athome));
		assertTrue(textColor(controls, R.id.tv_arm) != PRESSED);

		click(controls, R.id.id3);
		assertEquals("0", lastText());

		// The new MainHost still marks disarm, so the last command outlives the first MainHost.
		Fragment reopened = showTab(tapHost(list, 0), R.id.btn_tab1);
		assertEquals(PRESSED, textColor(reopened, R.id.tv_disarm));
		assertTrue(textColor(reopened, R.id.tv_athome) != PRESSED);
	}

	@Test
	public void leaveMessageAndMonitorSendTheirCodes() {
		Fragment controls = showTab(openHome(), R.id.btn_tab1);

		// Codes do not follow button order: id4 sends "4", but id5 sends "3".
		click(controls, R.id.id4);
		assertEquals("4", lastText());
		click(controls, R.id.id5);
		assertEquals("3", lastText());
		assertEquals(NUMBER, lastSms().getDestinationAddress());
	}

	@Test
	public void deleteRfidSendsOnlyAfterOk() {
		Fragment settings = showTab(openHome(), R.id.btn_tab3);

		// In the settings tab, id4 first shows a dialog. The negative button sends nothing and the
		// positive one sends "22".
		click(settings, R.id.id4);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(lastSms());

		click(settings, R.id.id4);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("22", lastText());
		assertEquals(NUMBER, lastSms().getDestinationAddress());
	}

	@Test
	public void settingsEntriesOpenTheirScreens() {
		MainHost host = openHome();
		// Each row holds a tab button, an entry id and the activity it must start. Entry id4 of
		// tab 3 is absent because it opens the delete dialog.
		Object[][] entries = { { R.id.btn_tab2, R.id.id1, SubSetting1.class },
				{ R.id.btn_tab2, R.id.id2, SubSetting2.class }, { R.id.btn_tab2, R.id.id3, SubSetting3.class },
				{ R.id.btn_tab2, R.id.id4, SubSetting4.class }, { R.id.btn_tab2, R.id.id5, SubSetting5.class },
				{ R.id.btn_tab2, R.id.id6, SubSetting6.class }, { R.id.btn_tab3, R.id.id1, SubSetting7.class },
				{ R.id.btn_tab3, R.id.id2, SubSetting8.class }, { R.id.btn_tab3, R.id.id3, SubSetting9.class },
				{ R.id.btn_tab3, R.id.id5, SubSetting10.class } };

		for (Object[] entry : entries) {
			// getNextStartedActivity consumes the intent, so each row sees only the start its own
			// click caused.
			click(showTab(host, (Integer) entry[0]), (Integer) entry[1]);
			assertEquals(((Class<?>) entry[2]).getName(),
					shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
