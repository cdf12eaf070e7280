package com.gartezo.s3alarm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.beans.HostInfo;
import com.gartezo.database.BSystemDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Drives the app as a user and the panel do: the launcher, taps, sent SMS and SMS replies. */
final class TestSupport {

	static final String NUMBER = "5550101";

	private TestSupport() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void elapse(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void store(String name, String number) {
		BSystemDB db = new BSystemDB(RuntimeEnvironment.getApplication());
		db.AddHostInfo(name, number);
		db.Close();
	}

	static HostInfo stored(String name) {
		BSystemDB db = new BSystemDB(RuntimeEnvironment.getApplication());
		HostInfo host = db.QueryHostByName(name);
		db.Close();
		return host;
	}

	/** Starts the manifest's launcher activity, with no SMS recorded yet. */
	static HostList startApp() {
		clearSms();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(HostList.class, launch).setup().get();
	}

	static ListView hostList(Activity list) {
		return (ListView) list.findViewById(R.id.lv_host);
	}

	static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Taps the host at the position in HostList and returns the MainHost it opens. */
	static MainHost tapHost(HostList list, int position) {
		hostList(list).performItemClick(null, position, 0);
		return startNext(list, MainHost.class);
	}

	/** Stores host "Home" with NUMBER, opens it from HostList and then opens the settings screen. */
	static <T extends Activity> T openSetting(Class<T> screen) {
		store("Home", NUMBER);
		tapHost(startApp(), 0);
		return Robolectric.buildActivity(screen).setup().get();
	}

	static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	static String lastText() {
		ShadowSmsManager.TextSmsParams sms = lastSms();
		return sms == null ? null : sms.getText();
	}

	static void clearSms() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/**
	 * Delivers an SMS as the system does: once to receivers that ask for no permission and once to
	 * those that ask the sender for BROADCAST_SMS. Several parts arrive as one long SMS.
	 */
	static void receiveSms(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			byte[] concatenation = { 5, 0, 3, 7, (byte) parts.length, (byte) (i + 1) };
			pdus[i] = pdu(from, parts[i], parts.length == 1 ? null : concatenation);
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		RuntimeEnvironment.getApplication().sendBroadcast(sms, Manifest.permission.BROADCAST_SMS);
		idle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** The text of the reply dialog on screen, or null. */
	static String shownReply() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = dialog == null || !dialog.isShowing() ? null
				: (TextView) dialog.findViewById(R.id.tv_message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * A GSM SMS-DELIVER PDU with 7-bit text (plain ASCII letters, digits and spaces), after the
	 * 6-octet concatenation header when one is given.
	 */
	static byte[] pdu(String from, String text, byte[] header) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		out.write(0x00);
		out.write(header == null ? 0x04 : 0x44);
		out.write(digits.length());
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x00);
		out.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		out.write(text.length() + (header == null ? 0 : 7));
		int bits = 0;
		int acc = 0;
		if (header != null) {
			out.write(header, 0, header.length);
			bits = 1;
		}
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc & 0xFF);
		}
		return out.toByteArray();
	}
}
