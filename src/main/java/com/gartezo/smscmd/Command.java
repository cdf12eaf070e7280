/*
 * Builds the text bodies of SMS commands as plain strings. Static methods need no state and return
 * either a fixed short code or a body built from their arguments. Instance methods first read a
 * header line from the app's string resources through the Context given at construction, then
 * append the values below it. Lines are joined with \r\n, numbered entries are prefixed "1." to
 * "5.", and no \r\n is appended after the last value.
 */
package com.gartezo.smscmd;

import android.content.Context;

import com.gartezo.s3alarm.R;

public class Command {

	/**
	 * Used only to resolve header strings; every instance method calls getString on it, so a null
	 * Context makes each of them throw NullPointerException.
	 */
	private Context ct;

	public Command(Context _ct) {
		this.ct = _ct;
	}

	/**
	 * 一:初始设置<br />
	 * 0.语言设置<br />
	 * 0001 English<br />
	 * 0086 Chinese<br />
	 * 0033 Francais<br />
	 * 0007 Pyccknn<br />
	 * 0031 Nederlands<br />
	 * 0039 Italiano<br />
	 * 0034 Spanish<br />
	 * 0049 Deutshch<br />
	 */
	public static String SetLanguage(Language l) {
		// Gets the enum's four-digit code through its overridden toString, so
		// SetLanguage(Language.Chinese) gives "0086"; a null argument throws NullPointerException.
		return l.toString();
	}

	/**
	 * Each constant carries the code sent for that language; because toString is overridden to
	 * return that code, only name() still gives the constant's Java name.
	 */
	public static enum Language {
		English("0001"), Chinese("0086"), Francais("0033"), Pyccknn("0007"), Nederlands(
				"0031"), Italiano("0039"), Spanish("0034"), Deutshch("0049");
		private String cmd;

		private Language(String _name) {
			cmd = _name;
		}

		@Override
		public String toString() {
			return cmd;
		}

	}

	/**
	 * Builds the "TEL:" command with five numbered phone numbers.
	 */
	public static String StoreTEL(String TEL1, String TEL2, String TEL3,
			String TEL4, String TEL5) {
		// Fills five numbered slots in order after a "TEL:" header; for example, arguments "a" to
		// "e" give "TEL:\r\n1.a\r\n2.b\r\n3.c\r\n4.d\r\n5.e". A null argument is concatenated as
		// the text "null", so an empty slot needs an empty string rather than null.
		StringBuffer sb = new StringBuffer();
		sb.append("TEL:\r\n");
		sb.append("1." + TEL1 + "\r\n");
		sb.append("2." + TEL2 + "\r\n");
		sb.append("3." + TEL3 + "\r\n");
		sb.append("4." + TEL4 + "\r\n");
		// The last slot gets no trailing \r\n, so the body ends with the fifth number.
		sb.append("5." + TEL5);

		return sb.toString();

	}

	public static String StoreSMS(String SMSNumber1, String SMSNumber2,
			String SMSNumber3, String SMSNumber4, String SMSNumber5) {
		// Same layout as StoreTEL but with an "SMS:" header: five numbered lines, null shown as
		// "null", and no line break after slot 5.
		StringBuffer sb = new StringBuffer();
		sb.append("SMS:" + "\r\n");
		sb.append("1." + SMSNumber1 + "\r\n");
		sb.append("2." + SMSNumber2 + "\r\n");
		sb.append("3." + SMSNumber3 + "\r\n");
		sb.append("4." + SMSNumber4 + "\r\n");
		sb.append("5." + SMSNumber5);
		return sb.toString();
	}

	public static String DeleteRFID() {
		return "22";
	}

	/**
	 * Sets the four RFID SMS texts, numbered 1 to 4.
	 */
	public String CmdChangeRfidSMS(String ITEM1, String ITEM2, String ITEM3,
			String ITEM4) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_change_rfidsms));
		sb.append("\r\n");
		sb.append("1." + ITEM1 + "\r\n");
		sb.append("2." + ITEM2 + "\r\n");
		sb.append("3." + ITEM3 + "\r\n");
		sb.append("4." + ITEM4);
		return sb.toString();
	}

	/*
	 * (法语版)短信设置: sets only RFID SMS text 1
	 */
	public String CmdChangeRFIDSMS1_FR(String ITEM1) {
		// Same header as CmdChangeRfidSMS but only a single line numbered 1, so the message
		// carries just that slot; the 2, 3 and 4 variants differ only in the number prefix.
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_change_rfidsms));
		sb.append("\r\n");
		sb.append("1." + ITEM1);
		return sb.toString();
	}
	/*
	 * Sets only RFID SMS text 2
	 */
	public String CmdChangeRFIDSMS2_FR(String ITEM1) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_change_rfidsms));
		sb.append("\r\n");
		// The prefix is "2." even though the parameter is named ITEM1; the method fixes the slot,
		// not the argument.
		sb.append("2." + ITEM1);
		return sb.toString();
	}
	/*
	 * Sets only RFID SMS text 3
	 */
	public String CmdChangeRFIDSMS3_FR(String ITEM1) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_change_rfidsms));
		sb.append("\r\n");
		sb.append("3." + ITEM1);
		return sb.toString();
	}
	/*
	 * Sets only RFID SMS text 4
	 */
	public String CmdChangeRFIDSMS4_FR(String ITEM1) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_change_rfidsms));
		sb.append("\r\n");
		sb.append("4." + ITEM1);
		return sb.toString();
	}

	/**
	 * Delay time setting
	 */
	public String CmdDelaytime(String delaytime) {
		StringBuffer sb = new StringBuffer();
		// Header line from cmd_deleytime followed by the raw value; the value is neither checked
		// nor formatted, so its range is left to the caller.
		sb.append(ct.getString(R.string.cmd_deleytime));
		sb.append("\r\n");
		sb.append(delaytime);
		return sb.toString();

	}

	/**
	 * 音量、时间
	 */
	public String CmdVolumnAndRing(String volumn, String ringtime) {
		StringBuffer sb = new StringBuffer();
		// Two header/value pairs in one message, volume first and ring time second. With headers V
		// and R and arguments "5" and "30", the body is "V\r\n5\r\nR\r\n30".
		sb.append(ct.getString(R.string.cmd_volumn));
		sb.append("\r\n");
		sb.append(volumn + "\r\n");
		sb.append(ct.getString(R.string.cmd_ringtime));
		sb.append("\r\n");
		sb.append(ringtime);

		return sb.toString();

	}

	/**
	 * Volume only (French variant)
	 */
	public String CmdVolumn_FR(String volumn) {
		// Carries only the volume pair, which is the first half of the CmdVolumnAndRing body.
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_volumn));
		sb.append("\r\n");
		sb.append(volumn);
		return sb.toString();
	}

	/**
	 * Ring time only (French variant)
	 */
	public String CmdRingtime_FR(String ringtime) {
		// Carries only the ring-time pair, which is the second half of the CmdVolumnAndRing body.
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_ringtime));
		sb.append("\r\n");
		sb.append(ringtime);
		return sb.toString();
	}

	/**
	 * Password setting
	 */
	public String CmdPassword(String password) {
		StringBuffer sb = new StringBuffer();
		// The password is appended exactly as given, under its header line.
		sb.append(ct.getString(R.string.cmd_password));
		sb.append("\r\n");
		sb.append(password);
		return sb.toString();

	}

	/**
	 * Alone time setting
	 */
	public String CmdAlonetime(String delaytime) {
		StringBuffer sb = new StringBuffer();
		// Uses the cmd_alonedelay header; the parameter named delaytime holds the alone-time
		// value.
		sb.append(ct.getString(R.string.cmd_alonedelay));
		sb.append("\r\n");
		sb.append(delaytime);
		return sb.toString();
	}

	/**
	 * RFID voice notice setting
	 */
	public String CmdRFIDNotice(String noticce) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_rfid_notice));
		// The value becomes entry 1 on the second line: header, \r\n, then "1." and the notice
		// text.
		sb.append("\r\n1.");
		sb.append(noticce);
		return sb.toString();
	}

	/**
	 * One-key phone setting
	 */
	public String CmdOneKeyPhone(String phoneNum) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_onekeyphone));
		// Single entry numbered 1, with the same layout as CmdRFIDNotice.
		sb.append("\r\n1.");
		sb.append(phoneNum);
		return sb.toString();
	}

	
	/// <summary>
	/// Query settings
	/// </summary>
	public static String QuerySettings() {
		// This code and the ones below need no Context and take no arguments; each returned string
		// is the whole message body.
		return "00";
	}

    /// <summary>
    /// Disarming
    /// </summary>
	public static String Disarming() {
		return "0";
	}

	/// <summary>
	/// Arming
	/// </summary>
	public static String Arming() {
		return "1";
	}

	/// <summary>
	/// At home
	/// </summary>
	public static String Athome() {
		return "2";
	}

	/// <summary>
	/// Talk
	/// </summary>
	public static String Talk() {
		return "3";
	}

	 /// <summary>
    /// LeaveMessage
    /// </summary>
	public static String LeaveMessage() {
		return "4";
	}

	/// <summary>
	/// Zone1
	/// </summary>
	public String CmdZone1(String name) {
		StringBuffer sb = new StringBuffer();
		// Each zone method puts its own cmd_zoneN header above the name on the next line; the nine
		// methods differ only in which resource they read.
		sb.append(ct.getString(R.string.cmd_zone1));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();
	}

	public String CmdZone2(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone2));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

	public String CmdZone3(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone3));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

	public String CmdZone4(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone4));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();
	}

	public String CmdZone5(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone5));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

	public String CmdZone6(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone6));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

	public String CmdZone7(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone7));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

	public String CmdZone8(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(ct.getString(R.string.cmd_zone8));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

	public String CmdZone9(String name) {
		StringBuffer sb = new StringBuffer();
		// Reads cmd_zone9; StringBuffer appends a null name as the text "null".
		sb.append(ct.getString(R.string.cmd_zone9));
		sb.append("\r\n");
		sb.append(name);
		return sb.toString();

	}

}
