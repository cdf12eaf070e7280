/*
 * Pins the exact SMS texts Command builds: the fixed codes, the language codes in
 * Command.Language's declared order, the numbered TEL and SMS lists, and the zone and RFID
 * messages. The first line of those last messages comes from string resources, so the test
 * compares them against getString rather than a literal.
 */
package com.gartezo.s3alarm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.gartezo.smscmd.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS texts the panel is sent. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

	@Test
	public void fixedCodes() {
		assertEquals("1 2 0 3 4 22 00", Command.Arming() + " " + Command.Athome() + " "
				+ Command.Disarming() + " " + Command.Talk() + " " + Command.LeaveMessage() + " "
				+ Command.DeleteRFID() + " " + Command.QuerySettings());
		StringBuilder codes = new StringBuilder();
		for (Command.Language language : Command.Language.values()) {
			codes.append(Command.SetLanguage(language)).append(' ');
		}
		// The order follows Language.values(), so reordering the enum changes this expected
		// string. The trailing space comes from the append after each code.
		assertEquals("0001 0086 0033 0007 0031 0039 0034 0049 ", codes.toString());
	}

	@Test
	public void telAndSmsListFiveNumberedLines() {
		assertEquals("TEL:\r\n1.a\r\n2.b\r\n3.c\r\n4.d\r\n5.e", Command.StoreTEL("a", "b", "c", "d", "e"));
		// A null number prints as "null" and an empty one leaves a bare "5.", which shows that
		// StoreSMS writes each value as given.
		assertEquals("SMS:\r\n1.a\r\n2.null\r\n3.c\r\n4.d\r\n5.", Command.StoreSMS("a", null, "c", "d", ""));
	}

	@Test
	public void headersComeFromResources() {
		Context context = RuntimeEnvironment.getApplication();
		Command command = new Command(context);
		String[] zones = { command.CmdZone1("x"), command.CmdZone2("x"), command.CmdZone3("x"),
				command.CmdZone4("x"), command.CmdZone5("x"), command.CmdZone6("x"),
				command.CmdZone7("x"), command.CmdZone8("x"), command.CmdZone9("x") };
		int[] headers = { R.string.cmd_zone1, R.string.cmd_zone2, R.string.cmd_zone3,
				R.string.cmd_zone4, R.string.cmd_zone5, R.string.cmd_zone6, R.string.cmd_zone7,
				R.string.cmd_zone8, R.string.cmd_zone9 };

		// Each zone text is its resource header, then a CRLF, then the value unchanged.
		for (int i = 0; i < zones.length; i++) {
			assertEquals(context.getString(headers[i]) + "\r\nx", zones[i]);
		}
		assertEquals(context.getString(R.string.cmd_change_rfidsms) + "\r\n3.x",
				command.CmdChangeRFIDSMS3_FR("x"));
	}
}
