/*
 * Tests the settings screens SubSetting1 to SubSetting10 for the stored host "Home". They cover
 * what OK rejects with a toast before any SMS, the exact command text sent to NUMBER and how it is
 * split into commands. They also check what lands in the database and what a rebuilt screen shows.
 * Each test opens its screen with openSetting, fills it by typing, dragging wheels or checking
 * boxes, and presses OK. It then answers as the host with receiveSms until the reply dialog for
 * the last command appears. Tests run under the "fr" qualifier expect the same data split into
 * more commands.
 */
package com.gartezo.s3alarm;

import static com.gartezo.s3alarm.TestSupport.NUMBER;
import static com.gartezo.s3alarm.TestSupport.idle;
import static com.gartezo.s3alarm.TestSupport.lastSms;
import static com.gartezo.s3alarm.TestSupport.lastText;
import static com.gartezo.s3alarm.TestSupport.openSetting;
import static com.gartezo.s3alarm.TestSupport.receiveSms;
import static com.gartezo.s3alarm.TestSupport.shownReply;
import static com.gartezo.s3alarm.TestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartezo.beans.HostInfo;
import com.gartezo.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 18: each settings screen stores what it sends and sends it to the host's number. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void ok(Activity screen) {
		screen.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** Drags the wheel by the given number of items: up for the next items, down for earlier ones. */
	private static void drag(Activity screen, int wheelId, int items) {
		WheelView wheel = (WheelView) screen.findViewById(wheelId);
		// One item counts as 36 density-independent pixels scaled to this screen.
		float step = 36 * screen.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		float y = 300;
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < Math.abs(items); i++) {
			// Positive counts move the finger up. With a step of 36 and items 3, y goes 300, 264,
			// 228, 192.
			y -= Math.signum(items) * step;
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** The host answers each command; after the last one its reply is shown. */
	private static void hostAnswers(int commands) {
		// Each reply before the last only advances the queue. The reply to the last command raises
		// the dialog read by shownReply.
		for (int i = 0; i < commands; i++) {
			receiveSms("+1" + NUMBER, "OK");
		}
		assertEquals("OK", shownReply());
	}

	/** The host's reply to the last command is a long SMS in two parts: the whole reply is shown. */
	private static void hostAnswersInTwoParts() {
		// Both parts come in one broadcast with a concatenation header, so the receiver must join
		// them before showing the reply.
		receiveSms("+1" + NUMBER, "Settings saved ", "on the panel");
		assertEquals("Settings saved on the panel", shownReply());
	}

	@Test
	public void zoneNamesAreStoredAndSentAsNineCommands() {
		SubSetting1 screen = openSetting(SubSetting1.class);
		int[] fields = { R.id.et_zone1, R.id.et_zone2, R.id.et_zone3, R.id.et_zone4, R.id.et_zone5,
				R.id.et_zone6, R.id.et_zone7, R.id.et_zone8, R.id.et_zone9 };
		// With zone 4 holding "Kitchen1234" and the rest empty, OK shows the zonenotice toast and
		// sends nothing.
		type(screen, R.id.et_zone4, "Kitchen1234");
		ok(screen);
		assertEquals(screen.getString(R.string.zonenotice), ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());

		for (int i = 0; i < 9; i++) {
			type(screen, fields[i], "Zone" + (i + 1));
		}
		ok(screen);

		// Names are stored on OK, but commands go out one per reply. ZONE1 goes first and one
		// reply brings ZONE2. Seven more replies reach ZONE9, and the eighth answers it and shows
		// the dialog.
		assertEquals("Zone4", stored("Home").getZone4());
		assertEquals(NUMBER, lastSms().getDestinationAddress());
		assertEquals("ZONE1:\r\nZone1", lastText());
		receiveSms(NUMBER, "OK");
		assertEquals("ZONE2:\r\nZone2", lastText());
		hostAnswers(8);
		assertEquals("ZONE9:\r\nZone9", lastText());
	}

	@Test
	public void rfidNamesAreSentInOneCommand() {
		SubSetting2 screen = openSetting(SubSetting2.class);
		type(screen, R.id.et_item1, "Anna");
		type(screen, R.id.et_item2, "Ben");
		// One name too long makes OK show the comment toast and send nothing.
		type(screen, R.id.et_item4, "This name is too long");
		ok(screen);
		assertEquals(screen.getString(R.string.comment), ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());

		type(screen, R.id.et_item4, "Dora");
		ok(screen);

		// All four slots share one SMS, and an empty slot goes out as its bare number, such as
		// "3.".
		assertEquals("RFID SMS:\r\n1.Anna\r\n2.Ben\r\n3.\r\n4.Dora", lastText());
		assertEquals("Dora", stored("Home").getItem4());
		hostAnswersInTwoParts();
	}

	@Test
	@Config(qualifiers = "fr")
	public void rfidNamesAreSentInFourCommandsInFrench() {
		SubSetting2 screen = openSetting(SubSetting2.class);
		type(screen, R.id.et_item1, "Anna");
		type(screen, R.id.et_item2, "Ben");
		ok(screen);

		// Under fr each slot is its own command, the empty fourth included. That makes four
		// commands: one reply reaches slot 2 and three more finish.
		assertEquals("RFID SMS:\r\n1.Anna", lastText());
		receiveSms(NUMBER, "OK");
		assertEquals("RFID SMS:\r\n2.Ben", lastText());
		hostAnswers(3);
		assertEquals("RFID SMS:\r\n4.", lastText());
	}

	@Test
	public void delayTimeFollowsTheWheel() {
		SubSetting3 screen = openSetting(SubSetting3.class);
		// The wheel starts at 0. Dragging 5 down from 3 shows 0, so it stops at the first item
		// instead of wrapping.
		assertEquals("0 Seconds", text(screen, R.id.btn_delaytime));

		drag(screen, R.id.wv_delaytime, 3);
		assertEquals("3 Seconds", text(screen, R.id.btn_delaytime));
		drag(screen, R.id.wv_delaytime, -5);
		assertEquals("0 Seconds", text(screen, R.id.btn_delaytime));
		drag(screen, R.id.wv_delaytime, 2);
		ok(screen);

		assertEquals("DELAY TIME:\r\n2", lastText());
		assertEquals("2", stored("Home").getDelaytime());
		hostAnswers(1);
		// A freshly built SubSetting3 reads the stored delay back.
		assertEquals("2 Seconds",
				text(Robolectric.buildActivity(SubSetting3.class).setup().get(), R.id.btn_delaytime));
	}

	@Test
	public void volumeAndRingTimeAreSentInOneCommand() {
		SubSetting4 screen = openSetting(SubSetting4.class);
		// Defaults are High and 5 Minutes. Volume goes High, Low, Mute as it is dragged down, and
		// Mute is sent as 0. Dragging ring time up 9 from 5 shows 9, so it stops at 9.
		assertEquals("High", text(screen, R.id.tv_ringlevel));
		assertEquals("5 Minutes", text(screen, R.id.tv_ringtime));

		drag(screen, R.id.wv_vlounm, -1);
		drag(screen, R.id.wv_ringtime, 9);
		assertEquals("Low", text(screen, R.id.tv_ringlevel));
		assertEquals("9 Minutes", text(screen, R.id.tv_ringtime));
		drag(screen, R.id.wv_vlounm, -1);
		assertEquals("Mute", text(screen, R.id.tv_ringlevel));
		ok(screen);

		assertEquals("VOLUME:\r\n0\r\nRING TIME:\r\n9", lastText());
		assertEquals("9", stored("Home").getRingtime());
		hostAnswers(1);
	}

	@Test
	@Config(qualifiers = "fr")
	public void volumeAndRingTimeAreSentInTwoCommandsInFrench() {
		SubSetting4 screen = openSetting(SubSetting4.class);
		ok(screen);

		// With untouched defaults, fr sends High as VOLUME 2. RING TIME follows only after one
		// reply.
		assertEquals("VOLUME:\r\n2", lastText());
		receiveSms(NUMBER, "OK");
		assertEquals("RING TIME:\r\n5", lastText());
		hostAnswers(1);
	}

	@Test
	public void passwordMustHaveFourToSixCharacters() {
		SubSetting5 screen = openSetting(SubSetting5.class);
		// The field starts at 1234. Seven characters are rejected with the rate toast.
		assertEquals("1234", text(screen, R.id.et_pwd));
		type(screen, R.id.et_pwd, "1234567");
		ok(screen);
		assertEquals(screen.getString(R.string.rate), ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());

		type(screen, R.id.et_pwd, "987654");
		ok(screen);

		assertEquals("PASSWORD:\r\n987654", lastText());
		assertEquals("987654", stored("Home").getPassword());
		hostAnswers(1);
	}

	@Test
	public void aloneDelayFollowsTheWheel() {
		SubSetting6 screen = openSetting(SubSetting6.class);
		drag(screen, R.id.wv_alonydelay, 4);
		assertEquals("4 Seconds", text(screen, R.id.btn_alonedelay));
		ok(screen);

		assertEquals("ALONE DELAY:\r\n4", lastText());
		assertEquals("4", stored("Home").getAlonedely());
		hostAnswersInTwoParts();
	}

	@Test
	public void languageCodeIsSentAndKept() {
		SubSetting7 screen = openSetting(SubSetting7.class);
		((RadioButton) screen.findViewById(R.id.rdb3)).setChecked(true);
		ok(screen);

		// The third radio button sends just "0033", and a rebuilt screen shows it checked again.
		assertEquals("0033", lastText());
		hostAnswersInTwoParts();
		SubSetting7 reopened = Robolectric.buildActivity(SubSetting7.class).setup().get();
		assertTrue(((RadioButton) reopened.findViewById(R.id.rdb3)).isChecked());
	}

	@Test
	public void alarmNumbersAreSentAsTelAndSmsCommands() {
		SubSetting8 screen = openSetting(SubSetting8.class);
		type(screen, R.id.et_num1, "5551111");
		type(screen, R.id.et_num3, "5553333");
		((CheckBox) screen.findViewById(R.id.cb_tel1)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.cb_sms3)).setChecked(true);
		ok(screen);

		// Slots 1 to 5 go out twice. TEL lists only numbers whose tel box is checked, and SMS,
		// sent after one reply, lists only those whose sms box is checked.
		assertEquals("TEL:\r\n1.5551111\r\n2.\r\n3.\r\n4.\r\n5.", lastText());
		receiveSms(NUMBER, "OK");
		assertEquals("SMS:\r\n1.\r\n2.\r\n3.5553333\r\n4.\r\n5.", lastText());
		hostAnswers(1);
		// The check boxes are stored as the strings "1" for checked and "0" for unchecked.
		HostInfo host = stored("Home");
		assertEquals("1", host.getISNUM1());
		assertEquals("0", host.getISMES1());
		assertEquals("1", host.getISMES3());
	}

	@Test
	public void rfidNoticeIsSent() {
		SubSetting9 screen = openSetting(SubSetting9.class);
		// A notice this long is rejected with the comment toast, and nothing is sent.
		type(screen, R.id.et_rfidnum, "Welcome home, dear friend");
		ok(screen);
		assertEquals(screen.getString(R.string.comment), ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());

		type(screen, R.id.et_rfidnum, "Welcome");
		ok(screen);

		assertEquals("RFID NOTICE:\r\n1.Welcome", lastText());
		hostAnswersInTwoParts();
	}

	@Test
	public void oneKeyPhoneIsSentAndAnEmptyOneOnlyStored() {
		SubSetting10 screen = openSetting(SubSetting10.class);
		type(screen, R.id.et_phonenum, "5559999");
		ok(screen);
		assertEquals("ONE KEY PHONE:\r\n1.5559999", lastText());
		hostAnswersInTwoParts();

		SubSetting10 again = Robolectric.buildActivity(SubSetting10.class).setup().get();
		assertEquals("5559999", text(again, R.id.et_phonenum));
		// Clearing makes the later null prove that an empty phone is stored as "" without any SMS.
		TestSupport.clearSms();
		type(again, R.id.et_phonenum, "");
		ok(again);

		assertNull(lastSms());
		assertEquals("", stored("Home").getOnecard());
	}
}
