/*
 * Exercises RecordStore and the game's Rms helper on a fresh GameHost per test, which @Before
 * creates and @After closes. The first tests check the store's rules: ids start at 1 in each
 * store, an offset and a length slice the given array, getRecord hands out a copy, and data
 * outlives closing and recreating the host. The later tests go through Rms: named settings,
 * numbered records, the pay record, and the level save layout, whose bytes are compared with a
 * DataOutputStream written by hand.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Record stores on SQLite and the game's Rms on top of them. */
@RunWith(GameTestRunner.class)
public class RecordStoreTest {
	private GameHost host;

	@Before
	public void launch() {
		host = new GameHost();
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void recordsAreKeptPerStoreAndSurviveARestart() throws Exception {
		RecordStore a = RecordStore.openRecordStore("a", true);
		RecordStore b = RecordStore.openRecordStore("b", true);
		// Only bytes 1..2 of the array are stored, giving {1,2}, and the first record of a store
		// gets id 1.
		assertEquals(1, a.addRecord(new byte[] { 9, 1, 2, 9 }, 1, 2));
		// A null array with length 0 is accepted and becomes record 2.
		assertEquals(2, a.addRecord(null, 0, 0));
		// Ids are counted per store, so b starts again at 1.
		assertEquals(1, b.addRecord(new byte[] { 7 }, 0, 1));
		// setRecord slices the same way, so record 2 becomes {4,5}.
		a.setRecord(2, new byte[] { 3, 4, 5 }, 1, 2);
		assertEquals(2, a.getNumRecords());
		assertEquals(1, b.getNumRecords());
		// Writing into the returned array must not reach the store, so the next read still gives
		// {1,2}.
		a.getRecord(1)[0] = 99;
		assertArrayEquals("a copy is returned", new byte[] { 1, 2 }, a.getRecord(1));
		a.closeRecordStore();
		b.closeRecordStore();
		// Recreating the host checks that the records persist, and opening with false then finds
		// the stores written before.
		host.close();
		host = new GameHost();
		a = RecordStore.openRecordStore("a", false);
		assertEquals(2, a.getNumRecords());
		assertArrayEquals(new byte[] { 1, 2 }, a.getRecord(1));
		assertArrayEquals(new byte[] { 4, 5 }, a.getRecord(2));
		// Ids keep counting after the restart, so the next id is 3.
		assertEquals(3, a.addRecord(new byte[0], 0, 0));
		assertNull("a record added empty reads as null", a.getRecord(3));
		a.closeRecordStore();
		b = RecordStore.openRecordStore("b", false);
		assertArrayEquals(new byte[] { 7 }, b.getRecord(1));
		b.closeRecordStore();
	}

	@Test
	public void unknownIdsAndClosedStoresAreRefused() throws Exception {
		RecordStore store = RecordStore.openRecordStore("errors", true);
		store.addRecord(new byte[] { 1 }, 0, 1);
		try {
			store.getRecord(2);
			fail("getRecord of an unknown id");
		} catch (InvalidRecordIDException expected) {
		}
		try {
			// Id 0 is refused, since ids start at 1.
			store.setRecord(0, new byte[] { 1 }, 0, 1);
			fail("setRecord of an unknown id");
		} catch (InvalidRecordIDException expected) {
		}
		assertEquals("nothing was added by the refused set", 1, store.getNumRecords());
		store.closeRecordStore();
		try {
			store.getRecord(1);
			fail("getRecord of a closed store");
		} catch (RecordStoreNotOpenException expected) {
		}
		try {
			store.addRecord(new byte[] { 1 }, 0, 1);
			fail("addRecord to a closed store");
		} catch (RecordStoreNotOpenException expected) {
		}
		// A second close throws as well, so closing is not idempotent here.
		try {
			store.closeRecordStore();
			fail("closing twice");
		} catch (RecordStoreNotOpenException expected) {
		}
	}

	@Test
	public void settingsByNameAndTheSoundSetting() {
		Rms rms = new Rms();
		// Unset values read as defaults: an empty name, true for a boolean and 0 for an int.
		assertEquals("", Rms.loadNameValue("player"));
		assertTrue("an unset boolean reads as true", Rms.loadBooleanValue("flag"));
		assertEquals(0, Rms.loadIntValue("count"));
		Rms.saveNameValue("player", "ann");
		Rms.saveIntValue("count", 12);
		Rms.saveBooleanValue("flag", false);
		// Saving a name again overwrites the earlier value, so "bob" is read back.
		Rms.saveNameValue("player", "bob");
		rms.SaveSound(false);
		assertEquals("bob", Rms.loadNameValue("player"));
		assertEquals(12, Rms.loadIntValue("count"));
		assertFalse(Rms.loadBooleanValue("flag"));
		assertFalse(rms.LoadSound());
		rms.SaveSound(true);
		assertTrue(rms.LoadSound());
	}

	@Test
	public void numberedRecordsKeepBytesIntsAndStrings() {
		// Record 3 holds bytes then strings, and record 1 holds ints then strings. A non-ASCII
		// string and 70000, which does not fit in 16 bits, check both encodings.
		Rms.save(3, new byte[] { -1, 2 }, new String[] { "one", "二" });
		Rms.save(1, new int[] { 70000, -5 }, new String[] { "x" });
		byte[] bytes = new byte[2];
		String[] strings = new String[2];
		// load fills the caller's arrays in place, one value per slot.
		Rms.load(3, bytes, strings);
		assertArrayEquals(new byte[] { -1, 2 }, bytes);
		assertArrayEquals(new String[] { "one", "二" }, strings);
		int[] ints = new int[2];
		String[] one = new String[1];
		Rms.load(1, ints, one);
		assertArrayEquals(new int[] { 70000, -5 }, ints);
		assertEquals("x", one[0]);
		int[] untouched = { 4 };
		// Record 2 was never saved and record 9 is beyond the saved ones; loading either must
		// neither throw nor write into untouched.
		Rms.load(2, untouched, null);
		Rms.load(9, untouched, null);
		assertEquals("an empty or missing record leaves the variables", 4, untouched[0]);
	}

	@Test
	public void payRecordAndSplitByte() {
		Rms rms = new Rms();
		assertNull(rms.LoadMsgRecord());
		rms.SaveMsgRecord(new byte[] { 1, 2, 3 });
		rms.SaveMsgRecord(new byte[] { 4 });
		assertArrayEquals("the second save replaces the first", new byte[] { 4 }, rms.LoadMsgRecord());
		// splitByte parses a delimited list into bytes and ignores a trailing delimiter; empty or
		// null input gives null.
		assertArrayEquals(new byte[] { 1, 0, -3 }, rms.splitByte("1,0,-3,", ","));
		assertArrayEquals(new byte[] { 5, 6 }, rms.splitByte("5,6", ","));
		assertNull(rms.splitByte("", ","));
		assertNull(rms.splitByte(null, ","));
	}

	@Test
	public void levelDataLayoutIsSoundTipGoldThenTheLevels() throws Exception {
		Rms rms = new Rms();
		// saveData writes a sound byte taken from itemFrames[4], then tipState, then gold as an
		// int, then the string through writeUTF, and the expected array is built in that same
		// order.
		MenuCanvas.itemFrames[4] = 6;
		MainCanvas.tipState = 3;
		GameMidlet.gold = 70000;
		rms.saveData("levels", "1,0,");
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(expected);
		out.writeByte(6);
		out.writeByte(3);
		out.writeInt(70000);
		out.writeUTF("1,0,");
		RecordStore store = RecordStore.openRecordStore("levels", true);
		assertArrayEquals(expected.toByteArray(), store.getRecord(1));
		store.closeRecordStore();
		// The statics are reset so that loadData must restore each of them from the record.
		GameMidlet.soundEnabled = true;
		MainCanvas.tipState = 0;
		GameMidlet.gold = 0;
		assertEquals("1,0,", rms.loadData("levels"));
		// An itemFrames value of 6 loads as sound off, and the 5 saved below loads as on.
		assertFalse("sound byte 6 is off", GameMidlet.soundEnabled);
		assertEquals(3, MainCanvas.tipState);
		assertEquals(70000, GameMidlet.gold);
		MenuCanvas.itemFrames[4] = 5;
		rms.saveData("levels", "1,1,");
		assertEquals("1,1,", rms.loadData("levels"));
		assertTrue("sound byte 5 is on", GameMidlet.soundEnabled);
		// A store that was never written gives null.
		assertNull("no record yet", rms.loadData("none"));
	}
}
