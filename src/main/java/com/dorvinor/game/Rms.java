/*
 * Persists game data in MIDP record stores, opening and closing a store within each call so no
 * handle is kept. "Settings" keeps one name/value pair per record as two UTF strings, found by
 * linear scan. "save" keeps raw records by id, with overloads that serialise byte or int arrays
 * followed by UTF strings. "payRecode" holds a single record, and loadData/saveData keep sound
 * flag, tip state, gold and a string in record 1 of a caller-named store. saveState and loadScores
 * need buffer, dataOut and scoreList set by callers first.
 */
package com.dorvinor.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Rms {

	/**
	 * Filled by loadScores from the int stored after the last score.
	 */
	int bonus = 0;
	/**
	 * Passed as the string array to load and save; when null, no strings follow the numbers in a
	 * record.
	 */
	public String[] m_noUse;

	/**
	 * saveState writes these bytes, then clears buffer and dataOut; while buffer is null it does
	 * nothing.
	 */
	ByteArrayOutputStream buffer;
	DataOutputStream dataOut;
	private final String recordName = "payRecode";

	ByteArrayInputStream inputBuffer;
	DataInputStream dataIn;

	public int[] scoreList;
	/**
	 * First byte of save record 1, read by loadState; saveState always writes 1 there.
	 */
	int state = 0;

	/**
	 * setRecord only replaces an existing id, so callers must create the record first, as
	 * saveNameValue does with an empty addRecord.
	 */
	private static void writeNameValueRecord(String name, String value,
			RecordStore rs, int record) throws IOException,
			InvalidRecordIDException, RecordStoreFullException,
			RecordStoreNotOpenException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(name);
		dos.writeUTF(value);
		byte[] buffer = baos.toByteArray();
		rs.setRecord(record, buffer, 0, buffer.length);
		dos.close();
		baos.close();

	}

	public static boolean loadBooleanValue(String name) {
		String value = loadNameValue(name);
		// A name never saved yields "", so flags default to true; any stored text other than
		// "true" reads as false.
		if (value.equals(""))
			return true;
		return value.equals("true");
	}

	public static int loadIntValue(String name) {
		// Missing names give 0; non-numeric stored text makes Integer.parseInt throw
		// NumberFormatException to the caller.
		String value = loadNameValue(name);
		if (value.equals(""))
			return 0;
		else
			return Integer.parseInt(value);

	}

	/**
	 * Returns the value of the first record whose name matches, or "" when none does or the store
	 * fails.
	 */
	public static String loadNameValue(String name) {

		String value = "";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("Settings", true);
			int num = store.getNumRecords();
			for (int i = 1; i <= num; i++) {
				byte[] r = store.getRecord(i);
				// A record added empty and never written reads as null and is skipped.
				if (r != null) {
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(r));
					String cur_name = dis.readUTF();
					if (cur_name.equals(name)) {
						value = dis.readUTF();
						break;
					}
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}

		return value;
	}

	/**
	 * Fills vars, then strVars, in place; a missing record leaves both untouched, and a short
	 * record stops at the first failed read with earlier elements already set.
	 */
	public static void load(int RecordID, byte[] vars, String[] strVars) {
		try {
			byte data[] = load(RecordID);
			if (data != null) {
				DataInputStream dataIn = new DataInputStream(
						new ByteArrayInputStream(data));

				if (vars != null) {
					for (int i = 0; i < vars.length; i++)
						vars[i] = dataIn.readByte();
				}

				if (strVars != null) {
					for (int i = 0; i < strVars.length; i++)
						strVars[i] = dataIn.readUTF();
				}

				dataIn.close();
			}
		} catch (Exception e) {
			System.out.println("load rms error");
		}
	}

	/**
	 * Same as the byte overload but reads four-byte ints.
	 */
	public static void load(int RecordID, int[] vars, String[] strVars) {
		try {
			byte data[] = load(RecordID);
			if (data != null) {
				DataInputStream dataIn = new DataInputStream(
						new ByteArrayInputStream(data));

				if (vars != null) {
					for (int i = 0; i < vars.length; i++)
						vars[i] = dataIn.readInt();
				}

				if (strVars != null) {
					for (int i = 0; i < strVars.length; i++)
						strVars[i] = dataIn.readUTF();
				}

				dataIn.close();
			}
		} catch (Exception e) {
			System.out.println("load rms error");
		}
	}

	public static byte[] load(int RecordID) {
		try {
			RecordStore rs = RecordStore.openRecordStore("save", true);
			// save pads the store past the highest id it writes: the first save(1, ...) on an
			// empty store adds two records, so here 2 > 1 and id 1 is returned, while an unsaved
			// id gives null.
			if (rs.getNumRecords() <= RecordID) {
				rs.closeRecordStore();
				return null;
			}
			byte[] record = rs.getRecord(RecordID);
			rs.closeRecordStore();
			return record;
		} catch (Exception ex) {
			return null;
		}
	}

	public static void saveBooleanValue(String name, boolean value) {
		if (value)
			saveNameValue(name, "true");
		else
			saveNameValue(name, "false");

	}

	public static void saveIntValue(String name, int value) {
		saveNameValue(name, value + "");
	}

	/**
	 * Overwrites the first record with the same name, or appends one when none matches.
	 */
	public static void saveNameValue(String name, String value) {

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("Settings", true);
			int n = store.getNumRecords();
			int i;
			boolean found = false;
			for (i = 1; i <= n; i++) {
				byte[] data = store.getRecord(i);
				if (data != null) {
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(data));
					String rec_name = dis.readUTF();
					if (rec_name.equals(name)) {
						writeNameValueRecord(name, value, store, i);
						found = true;
						break;
					}
				}
			}
			if (!found) {
				// The appended record is taken to be id n + 1; it is created empty first because
				// writeNameValueRecord can only replace an existing record.
				i = n + 1;
				try {
					store.addRecord(null, 0, 0);
				} catch (RecordStoreException e) {
					// no new record to write into
					store.closeRecordStore();
					return;
				}
				try {
					// A failed write leaves the empty record behind, which later scans skip as
					// null.
					writeNameValueRecord(name, value, store, i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			store.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();

			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}
	}

	public static void save(int RecordID, byte[] buff) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("save", true);
			int records = rs.getNumRecords();

			// Adds RecordID - records + 1 empty records; e.g. 3 records and RecordID 4 add two,
			// making the count 5.
			if (records <= RecordID) {
				for (int t = records; t <= RecordID; t++)
					rs.addRecord(null, 0, 0);
			}
			rs.setRecord(RecordID, buff, 0, buff.length);
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Writes vars as bytes, then strVars as UTF strings; an error in either loop is swallowed and
	 * the bytes written so far are still saved.
	 */
	public static void save(int RecordID, byte[] vars, String[] strVars) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			if (vars != null) {
				try {
					for (int i = 0; i < vars.length; i++)
						dos.writeByte(vars[i]);
				} catch (Exception e) {
				}
			}

			if (strVars != null) {
				try {
					for (int i = 0; i < strVars.length; i++)
						dos.writeUTF(strVars[i]);
				} catch (Exception e) {
				}
			}

			save(RecordID, baos.toByteArray());
			dos.close();
			baos.close();
		} catch (Exception e) {
			System.out.println("save error " + e.getMessage());
		}
	}

	/**
	 * Same layout as the byte overload, with four-byte ints.
	 */
	public static void save(int RecordID, int[] vars, String[] strVars) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			if (vars != null) {
				try {
					for (int i = 0; i < vars.length; i++)
						dos.writeInt(vars[i]);
				} catch (Exception e) {
				}
			}

			if (strVars != null) {
				try {
					for (int i = 0; i < strVars.length; i++)
						dos.writeUTF(strVars[i]);
				} catch (Exception e) {
				}
			}

			save(RecordID, baos.toByteArray());
			dos.close();
			baos.close();
		} catch (Exception e) {
			System.out.println("save error " + e.getMessage());
		}
	}

	/**
	 * Returns record 1 of the "payRecode" store, or null when it is empty or cannot be opened.
	 */
	public byte[] LoadMsgRecord() {
		byte[] result = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() > 0)
				result = rs.getRecord(1);
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
			result = null;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Keeps at most one record: replaces id 1 when present, otherwise adds it.
	 */
	public void SaveMsgRecord(byte[] src) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(buffer);

		try {
			RecordStore rs = RecordStore
					.openRecordStore(recordName, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, src, 0, src.length);
			} else {
				rs.addRecord(src, 0, src.length);
			}
			buffer.close();
			dataOut.close();
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "musicon" setting, which is true until false has been saved.
	 */
	public boolean LoadSound() {
		return Rms.loadBooleanValue("musicon");
	}

	public void SaveSound(boolean soundOn) {
		Rms.saveBooleanValue("musicon", soundOn);
	}

	public void loadState() {
		// The array starts zeroed, so state stays 0 without record 1; a shorter record ends the
		// reads early but the first byte is still set.
		byte[] data = new byte[10255];
		load(1, data, m_noUse);
		inputBuffer = null;
		inputBuffer = new ByteArrayInputStream(data);
		dataIn = null;
		dataIn = new DataInputStream(inputBuffer);
		try {
			state = dataIn.readByte();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads record 1 as sound byte, tip-state byte, int gold and a UTF string, assigning the
	 * static fields as it goes; returns the string, or null when the store is empty or fails.
	 */
	public String loadData(String recordName) {
		String result = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() == 0) {
				System.out.println("Rms.loadData()null////////");
				result = null;
			} else {
				// 读取
				byte[] r = rs.getRecord(1);
				if (r != null) {
					DataInputStream dis = null;
					try {
						dis = new DataInputStream(new ByteArrayInputStream(r));
						byte soundFrame=dis.readByte();						
						MainCanvas.tipState=dis.readByte();
						// 5 turns sound on and 6 off; any other byte leaves soundEnabled as it
						// was.
						if(soundFrame==5){
							GameMidlet.soundEnabled=true;
							System.out.println("sound true");
						}else if(soundFrame==6){
							GameMidlet.soundEnabled=false;
							System.out.println("sound false");
						}
						GameMidlet.gold=dis.readInt();
						System.out.println("Rms.loadData()GameMidlet.gold="
								+ GameMidlet.gold);
						result = dis.readUTF();
						dis.close();
					} catch (IOException e) {
						// An early read failure keeps the fields already assigned and returns
						// null.
						e.printStackTrace();
					}
				}

			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Splits src at each literal occurrence of regex, found with indexOf, and parses each piece as
	 * a byte: "3,0,12" with "," gives {3, 0, 12}. A trailing empty piece is dropped, an empty
	 * middle piece makes Byte.parseByte throw, and null src or no pieces returns null.
	 */
	public byte[] splitByte(String src, String regex) {
		if (src != null) {
			Vector strVector = new Vector();
			String str = src;
			int index = str.indexOf(regex);
			while (index != -1) {
				strVector.addElement(str.substring(0, str.indexOf(regex)));
				str = str.substring(str.indexOf(regex) + 1, str.length());
				index = str.indexOf(regex);
			}
			if (str.length() > 0)
				strVector.addElement(str);
			if (strVector.size() == 0)
				return null;

			byte[] str_out = new byte[strVector.size()];
			for (int i = 0; i < str_out.length; i++)
				str_out[i] = Byte.parseByte((String) strVector.elementAt(i));
			return str_out;
		} else
			return null;
	}

	public void saveData(String recordName, String recordData) {
		byte[] data = null;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(buffer);
			try {
				// MenuCanvas.itemFrames[4] goes first because loadData reads that byte as the
				// sound flag.
				dataOut.writeByte(MenuCanvas.itemFrames[4]);
				dataOut.writeByte(MainCanvas.tipState);
				dataOut.writeInt(GameMidlet.gold);
				dataOut.writeUTF(recordData);				
				data = buffer.toByteArray();
				dataOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If serialisation failed, data is still null, the length access throws and nothing is
			// stored.
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes the buffered bytes with 1, so 3 bytes become a 4-byte record, saved as record 1.
	 */
	public void saveState() {
		if (buffer != null) {
			byte[] buff = buffer.toByteArray();

			byte[] temp = new byte[buff.length + 1];
			temp[0] = 1;
			for (int i = 0; i < buff.length; i++) {
				temp[i + 1] = buff[i];
			}

			save(1, temp, m_noUse);
			try {
				buffer.close();
				dataOut.close();
				buffer = null;
				dataOut = null;
			} catch (Exception e) {
			}
		}
	}

	// 读取关卡成绩
	public void loadScores() {
		// One extra slot holds the bonus: with 5 scores, ints 0-4 go to scoreList and int 5 to
		// bonus; without record 2 all become 0.
		int[] temp = new int[scoreList.length + 1];
		load(2, temp, m_noUse);

		for (int i = 0; i < scoreList.length; i++) {
			scoreList[i] = 0;
			scoreList[i] = temp[i];
		}
		bonus = temp[temp.length - 1];
	}
}
