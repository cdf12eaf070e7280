/*
 * Keeps every host in one SQLite table, hostinfo, whose columns mirror HostInfo's fields by name.
 * AddHostInfo inserts a row holding only a name and number, UpdateHost rewrites every column of
 * the row with the host's id, and DeleteHost removes a row by id. All reads go through query,
 * which turns each matching row into a HostInfo with read, ordered by id; the single-host lookups
 * keep the first match or return null. Each method opens the readable or writable database itself,
 * so no open step has to come before the first call.
 */
package com.gartezo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartezo.beans.HostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: one table of hosts, a column for each HostInfo field.
 */
public class BSystemDB extends SQLiteOpenHelper {

	/**
	 * Changing the file name starts a fresh, empty store. Raising DB_VERSION makes
	 * SQLiteOpenHelper call onUpgrade on existing files.
	 */
	private static final String DB_NAME = "s3alarm.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "hostinfo";

	public BSystemDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file does not yet exist. Every column but id is TEXT, so all
	 * settings come back through getString. AUTOINCREMENT keeps deleted ids from being handed out
	 * again, so an id a screen still holds never points at a newer host.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", host_name TEXT"
				+ ", host_number TEXT"
				+ ", athome TEXT"
				+ ", zone1 TEXT"
				+ ", zone2 TEXT"
				+ ", zone3 TEXT"
				+ ", zone4 TEXT"
				+ ", zone5 TEXT"
				+ ", zone6 TEXT"
				+ ", zone7 TEXT"
				+ ", zone8 TEXT"
				+ ", zone9 TEXT"
				+ ", item1 TEXT"
				+ ", item2 TEXT"
				+ ", item3 TEXT"
				+ ", item4 TEXT"
				+ ", delaytime TEXT"
				+ ", volunm TEXT"
				+ ", ringtime TEXT"
				+ ", password TEXT"
				+ ", alonedely TEXT"
				+ ", language TEXT"
				+ ", number1 TEXT"
				+ ", number2 TEXT"
				+ ", number3 TEXT"
				+ ", number4 TEXT"
				+ ", number5 TEXT"
				+ ", ISNUM1 TEXT"
				+ ", ISNUM2 TEXT"
				+ ", ISNUM3 TEXT"
				+ ", ISNUM4 TEXT"
				+ ", ISNUM5 TEXT"
				+ ", ISMES1 TEXT"
				+ ", ISMES2 TEXT"
				+ ", ISMES3 TEXT"
				+ ", ISMES4 TEXT"
				+ ", ISMES5 TEXT"
				+ ", rfid TEXT"
				+ ", onecard TEXT"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the helper's cached connection. A later call on this object reopens it through
	 * getWritableDatabase or getReadableDatabase.
	 */
	public void Close() {
		close();
	}

	/**
	 * Stores a new host with only its name and number; true when the row was inserted.
	 */
	public boolean AddHostInfo(String name, String number) {
		// Every other column is left NULL, and read returns those as null. SQLiteDatabase.insert
		// returns -1 on failure instead of throwing, which is how false comes back. Nothing here
		// rejects a duplicate name or number.
		ContentValues cv = new ContentValues();
		cv.put("host_name", name);
		cv.put("host_number", number);
		return getWritableDatabase().insert(TABLE, null, cv) != -1;
	}

	/**
	 * Writes every field of the host to its row.
	 */
	public void UpdateHost(HostInfo host) {
		// ContentValues.put with a null value writes SQL NULL, so a field left null on the host
		// clears its column instead of keeping the stored value.
		ContentValues cv = new ContentValues();
		cv.put("host_name", host.getHost_name());
		cv.put("host_number", host.getHost_number());
		cv.put("athome", host.getAthome());
		cv.put("zone1", host.getZone1());
		cv.put("zone2", host.getZone2());
		cv.put("zone3", host.getZone3());
		cv.put("zone4", host.getZone4());
		cv.put("zone5", host.getZone5());
		cv.put("zone6", host.getZone6());
		cv.put("zone7", host.getZone7());
		cv.put("zone8", host.getZone8());
		cv.put("zone9", host.getZone9());
		cv.put("item1", host.getItem1());
		cv.put("item2", host.getItem2());
		cv.put("item3", host.getItem3());
		cv.put("item4", host.getItem4());
		cv.put("delaytime", host.getDelaytime());
		cv.put("volunm", host.getVolunm());
		cv.put("ringtime", host.getRingtime());
		cv.put("password", host.getPassword());
		cv.put("alonedely", host.getAlonedely());
		cv.put("language", host.getLanguage());
		cv.put("number1", host.getNumber1());
		cv.put("number2", host.getNumber2());
		cv.put("number3", host.getNumber3());
		cv.put("number4", host.getNumber4());
		cv.put("number5", host.getNumber5());
		cv.put("ISNUM1", host.getISNUM1());
		cv.put("ISNUM2", host.getISNUM2());
		cv.put("ISNUM3", host.getISNUM3());
		cv.put("ISNUM4", host.getISNUM4());
		cv.put("ISNUM5", host.getISNUM5());
		cv.put("ISMES1", host.getISMES1());
		cv.put("ISMES2", host.getISMES2());
		cv.put("ISMES3", host.getISMES3());
		cv.put("ISMES4", host.getISMES4());
		cv.put("ISMES5", host.getISMES5());
		cv.put("rfid", host.getRfid());
		cv.put("onecard", host.getOnecard());
		// Matches by id alone. The row count that update returns is not used, so an id with no row
		// changes nothing and passes without notice.
		getWritableDatabase().update(TABLE, cv, "id = ?",
				new String[] { String.valueOf(host.getId()) });
	}

	/**
	 * Takes the id as a string, as QueryHostById does. An id with no row deletes nothing.
	 */
	public void DeleteHost(String id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
	}

	/**
	 * Every host, in the order added.
	 */
	public List<HostInfo> QueryHostList() {
		// A null where with a null arg selects every row.
		return query(null, null);
	}

	/**
	 * The id is compared as a bound string argument. The INTEGER affinity of the key column lets
	 * "5" match row 5.
	 */
	public HostInfo QueryHostById(String id) {
		return first(query("id = ?", id));
	}

	/**
	 * An exact, case-sensitive match: "shop" finds no host named "Shop". If two hosts share a
	 * name, the lower id wins, because query orders by id.
	 */
	public HostInfo QueryHostByName(String name) {
		return first(query("host_name = ?", name));
	}

	public HostInfo QueryHostByNumber(String number) {
		return first(query("host_number = ?", number));
	}

	/**
	 * Returns null when nothing matched; otherwise the row with the lowest id.
	 */
	private static HostInfo first(List<HostInfo> hosts) {
		return hosts.isEmpty() ? null : hosts.get(0);
	}

	/**
	 * where and arg go together. A null arg passes no selection arguments, so where must then
	 * contain no ?.
	 */
	private List<HostInfo> query(String where, String arg) {
		List<HostInfo> hosts = new ArrayList<HostInfo>();
		// Null columns selects all of them, which read needs because it looks up each column by
		// name. Ordering by id gives the order the hosts were added.
		Cursor c = getReadableDatabase().query(TABLE, null, where,
				arg == null ? null : new String[] { arg }, null, null, "id");
		try {
			while (c.moveToNext()) {
				hosts.add(read(c));
			}
		} finally {
			// Closed in finally, so a read that throws still frees the cursor.
			c.close();
		}
		return hosts;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a field
	 * added here without its column fails loudly. A NULL cell reads as null, as BSystemDBTest's
	 * zone9 check shows.
	 */
	private static HostInfo read(Cursor c) {
		HostInfo host = new HostInfo();
		host.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		host.setHost_name(c.getString(c.getColumnIndexOrThrow("host_name")));
		host.setHost_number(c.getString(c.getColumnIndexOrThrow("host_number")));
		host.setAthome(c.getString(c.getColumnIndexOrThrow("athome")));
		host.setZone1(c.getString(c.getColumnIndexOrThrow("zone1")));
		host.setZone2(c.getString(c.getColumnIndexOrThrow("zone2")));
		host.setZone3(c.getString(c.getColumnIndexOrThrow("zone3")));
		host.setZone4(c.getString(c.getColumnIndexOrThrow("zone4")));
		host.setZone5(c.getString(c.getColumnIndexOrThrow("zone5")));
		host.setZone6(c.getString(c.getColumnIndexOrThrow("zone6")));
		host.setZone7(c.getString(c.getColumnIndexOrThrow("zone7")));
		host.setZone8(c.getString(c.getColumnIndexOrThrow("zone8")));
		host.setZone9(c.getString(c.getColumnIndexOrThrow("zone9")));
		host.setItem1(c.getString(c.getColumnIndexOrThrow("item1")));
		host.setItem2(c.getString(c.getColumnIndexOrThrow("item2")));
		host.setItem3(c.getString(c.getColumnIndexOrThrow("item3")));
		host.setItem4(c.getString(c.getColumnIndexOrThrow("item4")));
		host.setDelaytime(c.getString(c.getColumnIndexOrThrow("delaytime")));
		host.setVolunm(c.getString(c.getColumnIndexOrThrow("volunm")));
		host.setRingtime(c.getString(c.getColumnIndexOrThrow("ringtime")));
		host.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
		host.setAlonedely(c.getString(c.getColumnIndexOrThrow("alonedely")));
		host.setLanguage(c.getString(c.getColumnIndexOrThrow("language")));
		host.setNumber1(c.getString(c.getColumnIndexOrThrow("number1")));
		host.setNumber2(c.getString(c.getColumnIndexOrThrow("number2")));
		host.setNumber3(c.getString(c.getColumnIndexOrThrow("number3")));
		host.setNumber4(c.getString(c.getColumnIndexOrThrow("number4")));
		host.setNumber5(c.getString(c.getColumnIndexOrThrow("number5")));
		host.setISNUM1(c.getString(c.getColumnIndexOrThrow("ISNUM1")));
		host.setISNUM2(c.getString(c.getColumnIndexOrThrow("ISNUM2")));
		host.setISNUM3(c.getString(c.getColumnIndexOrThrow("ISNUM3")));
		host.setISNUM4(c.getString(c.getColumnIndexOrThrow("ISNUM4")));
		host.setISNUM5(c.getString(c.getColumnIndexOrThrow("ISNUM5")));
		host.setISMES1(c.getString(c.getColumnIndexOrThrow("ISMES1")));
		host.setISMES2(c.getString(c.getColumnIndexOrThrow("ISMES2")));
		host.setISMES3(c.getString(c.getColumnIndexOrThrow("ISMES3")));
		host.setISMES4(c.getString(c.getColumnIndexOrThrow("ISMES4")));
		host.setISMES5(c.getString(c.getColumnIndexOrThrow("ISMES5")));
		host.setRfid(c.getString(c.getColumnIndexOrThrow("rfid")));
		host.setOnecard(c.getString(c.getColumnIndexOrThrow("onecard")));
		return host;
	}
}
