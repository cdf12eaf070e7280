/*
 * Tests what a settings screen does after OK while it waits for the host. A ProgressDialog shows
 * as the command queue runs, and SMS from the host's number advance or end the queue. Back on the
 * dialog stops the queue, and with no reply the queue moves on after thirty seconds. send opens a
 * screen and presses OK; progress insists the latest dialog is a ProgressDialog.
 */
package com.gartezo.s3alarm;

import static com.gartezo.s3alarm.TestSupport.NUMBER;
import static com.gartezo.s3alarm.TestSupport.elapse;
import static com.gartezo.s3alarm.TestSupport.idle;
import static com.gartezo.s3alarm.TestSupport.lastText;
import static com.gartezo.s3alarm.TestSupport.openSetting;
import static com.gartezo.s3alarm.TestSupport.press;
import static com.gartezo.s3alarm.TestSupport.receiveSms;
import static com.gartezo.s3alarm.TestSupport.shownReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: the progress dialog, the host's replies, Back, and the queue moving on by itself. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

	private static <T extends Activity> T send(Class<T> screen) {
		T activity = openSetting(screen);
		activity.findViewById(R.id.btn_ok).performClick();
		idle();
		return activity;
	}

	private static Dialog progress() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		return dialog;
	}

	@Test
	public void replyFromAnotherNumberIsIgnored() {
		send(SubSetting1.class);
		assertTrue(progress().isShowing());

		// This sender has one extra trailing digit and is rejected. ZONE1 stays the last SMS, the
		// dialog stays up and no reply is shown.
		receiveSms(NUMBER + "1", "OK");

		assertEquals("ZONE1:\r\n", lastText());
		assertTrue(progress().isShowing());
		assertNull(shownReply());
	}

	@Test
	public void replyAfterLastCommandIsShownAndOkClosesScreen() {
		SubSetting5 screen = send(SubSetting5.class);
		Dialog progress = progress();

		// A country prefix before the host's number still matches. SubSetting5 sends one command,
		// so this reply ends the queue and shows the text.
		receiveSms("+33" + NUMBER, "Password changed");

		assertFalse(progress.isShowing());
		assertEquals("Password changed", shownReply());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backOnProgressStopsTheQueue() {
		send(SubSetting1.class);
		Dialog progress = progress();

		// A key-down Back is enough. The 60 seconds elapsed afterwards prove no timed advance is
		// left to send ZONE2.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		elapse(60);

		assertFalse(progress.isShowing());
		assertEquals("ZONE1:\r\n", lastText());
	}

	@Test
	public void withoutReplyQueueMovesOnAfterThirtySecondsAndCloses() {
		send(SubSetting8.class);
		Dialog progress = progress();

		// The TEL command is still last at 29 seconds, and the 30th second sends SMS. Another 30
		// seconds with no reply ends the queue and closes the dialog.
		elapse(29);
		assertTrue(lastText().startsWith("TEL:"));
		elapse(1);
		assertTrue(lastText().startsWith("SMS:"));
		assertTrue(progress.isShowing());
		elapse(30);

		assertFalse(progress.isShowing());
	}
}
