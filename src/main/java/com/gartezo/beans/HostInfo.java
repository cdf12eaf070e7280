/*
 * Holds one stored host row as plain strings plus its integer key, with a getter and setter for
 * each field; no value is checked or converted here. BSystemDB copies each field to and from the
 * hostinfo column of the same name: read fills every field from a row, and UpdateHost writes all
 * of them back. Fields the row leaves empty come back null, as does every setting of a host just
 * added by name and number. MainHost changes athome and saves the host in one step after it sends
 * an arm, stay or disarm command.
 */
package com.gartezo.beans;

/**
 * One stored host (alarm panel): its name, number and the settings last sent to it. A setting
 * that was never stored is null.
 */
public class HostInfo {

	/**
	 * Row key the table assigns on insert. A HostInfo made with new keeps 0 until setId is called,
	 * and UpdateHost with that id changes no row, because SQLite AUTOINCREMENT keys start at 1.
	 */
	private int id;
	/**
	 * QueryHostByName matches this exactly, so "shop" does not find "Shop". The table itself does
	 * not stop two hosts from sharing a name.
	 */
	private String host_name;
	/**
	 * MainHost sends every command SMS to this number. QueryHostByNumber matches it exactly, so a
	 * prefix such as "555010" finds nothing.
	 */
	private String host_number;
	/**
	 * MainHost sets this to the text of the last arm, stay or disarm command it sent, then saves
	 * the host at once. Other commands leave it as it was.
	 */
	private String athome;
	/**
	 * zone1 to zone9 are nine separate text columns; nothing indexes them. A tenth zone would need
	 * a field here, a column in onCreate, a put in UpdateHost and a set in read. Because onCreate
	 * builds the table only for a new database file, an existing file would not gain that column.
	 */
	private String zone1;
	private String zone2;
	private String zone3;
	private String zone4;
	private String zone5;
	private String zone6;
	private String zone7;
	private String zone8;
	private String zone9;
	/**
	 * Four item settings, item1 to item4, kept as text like the zones.
	 */
	private String item1;
	private String item2;
	private String item3;
	private String item4;
	/**
	 * Each of these settings is the string last stored. None is parsed or range-checked here, so a
	 * number is held as its digits.
	 */
	private String delaytime;
	private String volunm;
	private String ringtime;
	private String password;
	private String alonedely;
	private String language;
	/**
	 * number1 to number5 each have their own column. ISNUM1 to ISNUM5 and ISMES1 to ISMES5 below
	 * are separate text fields, stored in the same way.
	 */
	private String number1;
	private String number2;
	private String number3;
	private String number4;
	private String number5;
	private String ISNUM1;
	private String ISNUM2;
	private String ISNUM3;
	private String ISNUM4;
	private String ISNUM5;
	private String ISMES1;
	private String ISMES2;
	private String ISMES3;
	private String ISMES4;
	private String ISMES5;
	/**
	 * rfid and onecard end the column list in onCreate, UpdateHost and read alike. A field added
	 * after them must be added in all three places.
	 */
	private String rfid;
	private String onecard;

	public int getId() {
		return id;
	}

	/**
	 * UpdateHost and DeleteHost pick their row by this value, so changing it on a loaded host
	 * sends the write to another row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getHost_name() {
		return host_name;
	}

	public void setHost_name(String host_name) {
		this.host_name = host_name;
	}

	public String getHost_number() {
		return host_number;
	}

	public void setHost_number(String host_number) {
		this.host_number = host_number;
	}

	public String getAthome() {
		return athome;
	}

	public void setAthome(String athome) {
		this.athome = athome;
	}

	public String getZone1() {
		return zone1;
	}

	public void setZone1(String zone1) {
		this.zone1 = zone1;
	}

	public String getZone2() {
		return zone2;
	}

	public void setZone2(String zone2) {
		this.zone2 = zone2;
	}

	public String getZone3() {
		return zone3;
	}

	public void setZone3(String zone3) {
		this.zone3 = zone3;
	}

	public String getZone4() {
		return zone4;
	}

	public void setZone4(String zone4) {
		this.zone4 = zone4;
	}

	public String getZone5() {
		return zone5;
	}

	public void setZone5(String zone5) {
		this.zone5 = zone5;
	}

	public String getZone6() {
		return zone6;
	}

	public void setZone6(String zone6) {
		this.zone6 = zone6;
	}

	public String getZone7() {
		return zone7;
	}

	public void setZone7(String zone7) {
		this.zone7 = zone7;
	}

	public String getZone8() {
		return zone8;
	}

	public void setZone8(String zone8) {
		this.zone8 = zone8;
	}

	public String getZone9() {
		return zone9;
	}

	public void setZone9(String zone9) {
		this.zone9 = zone9;
	}

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}

	public String getItem3() {
		return item3;
	}

	public void setItem3(String item3) {
		this.item3 = item3;
	}

	public String getItem4() {
		return item4;
	}

	public void setItem4(String item4) {
		this.item4 = item4;
	}

	public String getDelaytime() {
		return delaytime;
	}

	public void setDelaytime(String delaytime) {
		this.delaytime = delaytime;
	}

	public String getVolunm() {
		return volunm;
	}

	public void setVolunm(String volunm) {
		this.volunm = volunm;
	}

	public String getRingtime() {
		return ringtime;
	}

	public void setRingtime(String ringtime) {
		this.ringtime = ringtime;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlonedely() {
		return alonedely;
	}

	public void setAlonedely(String alonedely) {
		this.alonedely = alonedely;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getNumber1() {
		return number1;
	}

	public void setNumber1(String number1) {
		this.number1 = number1;
	}

	public String getNumber2() {
		return number2;
	}

	public void setNumber2(String number2) {
		this.number2 = number2;
	}

	public String getNumber3() {
		return number3;
	}

	public void setNumber3(String number3) {
		this.number3 = number3;
	}

	public String getNumber4() {
		return number4;
	}

	public void setNumber4(String number4) {
		this.number4 = number4;
	}

	public String getNumber5() {
		return number5;
	}

	public void setNumber5(String number5) {
		this.number5 = number5;
	}

	public String getISNUM1() {
		return ISNUM1;
	}

	public void setISNUM1(String ISNUM1) {
		this.ISNUM1 = ISNUM1;
	}

	public String getISNUM2() {
		return ISNUM2;
	}

	public void setISNUM2(String ISNUM2) {
		this.ISNUM2 = ISNUM2;
	}

	public String getISNUM3() {
		return ISNUM3;
	}

	public void setISNUM3(String ISNUM3) {
		this.ISNUM3 = ISNUM3;
	}

	public String getISNUM4() {
		return ISNUM4;
	}

	public void setISNUM4(String ISNUM4) {
		this.ISNUM4 = ISNUM4;
	}

	public String getISNUM5() {
		return ISNUM5;
	}

	public void setISNUM5(String ISNUM5) {
		this.ISNUM5 = ISNUM5;
	}

	public String getISMES1() {
		return ISMES1;
	}

	public void setISMES1(String ISMES1) {
		this.ISMES1 = ISMES1;
	}

	public String getISMES2() {
		return ISMES2;
	}

	public void setISMES2(String ISMES2) {
		this.ISMES2 = ISMES2;
	}

	public String getISMES3() {
		return ISMES3;
	}

	public void setISMES3(String ISMES3) {
		this.ISMES3 = ISMES3;
	}

	public String getISMES4() {
		return ISMES4;
	}

	public void setISMES4(String ISMES4) {
		this.ISMES4 = ISMES4;
	}

	public String getISMES5() {
		return ISMES5;
	}

	public void setISMES5(String ISMES5) {
		this.ISMES5 = ISMES5;
	}

	public String getRfid() {
		return rfid;
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
	}

	public String getOnecard() {
		return onecard;
	}

	public void setOnecard(String onecard) {
		this.onecard = onecard;
	}
}
