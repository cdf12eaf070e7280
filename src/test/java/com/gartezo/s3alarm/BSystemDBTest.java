/*
 * Checks BSystemDB against a fresh Robolectric database that setUp fills with two hosts, Home and
 * then Shop. One test covers the three lookups, including exact-match misses. The other saves a
 * changed Home, checks that Shop is untouched, then deletes Home.
 */
package com.gartezo.s3alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartezo.beans.HostInfo;
import com.gartezo.database.BSystemDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host store's lookups and writes. */
@RunWith(RobolectricTestRunner.class)
public class BSystemDBTest {

	private BSystemDB db;

	@Before
	public void setUp() {
		db = new BSystemDB(RuntimeEnvironment.getApplication());
		assertTrue(db.AddHostInfo("Home", "5550101"));
		assertTrue(db.AddHostInfo("Shop", "5550102"));
	}

	@After
	public void tearDown() {
		db.Close();
	}

	@Test
	public void lookupsFindTheMatchingHostOrNull() {
		// Index 1 is Shop, because QueryHostList orders by id and setUp adds Home first.
		HostInfo shop = db.QueryHostList().get(1);

		assertEquals("Shop", db.QueryHostById(String.valueOf(shop.getId())).getHost_name());
		assertEquals(shop.getId(), db.QueryHostByName("Shop").getId());
		assertEquals(shop.getId(), db.QueryHostByNumber("5550102").getId());
		assertNull(db.QueryHostById("99"));
		// A lower-case name and a prefix of the number must both miss, since the lookups compare
		// with =.
		assertNull(db.QueryHostByName("shop"));
		assertNull(db.QueryHostByNumber("555010"));
	}

	@Test
	public void updateWritesOnlyThatHostAndDeleteRemovesIt() {
		HostInfo home = db.QueryHostByName("Home");
		home.setHost_number("5550199");
		home.setAthome("2");
		home.setZone9("Garage");
		home.setISMES5("1");
		home.setOnecard("5550123");
		db.UpdateHost(home);

		HostInfo stored = db.QueryHostByName("Home");
		assertEquals("5550199 2 Garage 1 5550123", stored.getHost_number() + " " + stored.getAthome()
				+ " " + stored.getZone9() + " " + stored.getISMES5() + " " + stored.getOnecard());
		// Shop keeps its NULL zone9, which shows that UpdateHost wrote only the row with Home's
		// id.
		assertNull(db.QueryHostByName("Shop").getZone9());

		db.DeleteHost(String.valueOf(home.getId()));
		assertEquals(1, db.QueryHostList().size());
		assertNull(db.QueryHostByName("Home"));
	}
}
