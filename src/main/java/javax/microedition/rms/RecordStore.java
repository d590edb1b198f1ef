/*
 * Stores the records of every named store as rows of one shared SQLite table, through SQLHelper.
 * Each instance opens the database when it is built, and every call checks through open() that it
 * is still open. values() turns a byte range into the blob column. Closing releases the helper and
 * leaves the instance unusable.
 */
package javax.microedition.rms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.android.SQLHelper;

import java.util.Arrays;

/**
 * A named store of numbered records, kept in the app's one SQLite database: one row per record,
 * keyed by the store's name and the record's id. Ids start at 1.
 */
public class RecordStore {
	private static final String DB_NAME = "rms.db";
	/**
	 * The primary key lets many stores share the table while an id appears only once per store; a
	 * second insert of the same id fails in insertOrThrow.
	 */
	private static final String CREATE = "CREATE TABLE records (store TEXT NOT NULL, "
			+ "id INTEGER NOT NULL, data BLOB, PRIMARY KEY (store, id))";
	private static final String UPGRADE = "DROP TABLE IF EXISTS records";

	private final String name;
	private SQLHelper helper;
	private SQLiteDatabase db;

	private RecordStore(String name) {
		this.name = name;
		helper = new SQLHelper(DB_NAME, 1, CREATE, UPGRADE);
		db = helper.getWritableDatabase();
	}

	/**
	 * Opens the store; a store with no records yet is empty, whatever create says.
	 */
	public static RecordStore openRecordStore(String name, boolean create)
			throws RecordStoreException {
		try {
			// Failures while opening the database arrive as runtime exceptions, such as
			// SQLiteException, and are rethrown as the checked RecordStoreException.
			return new RecordStore(name);
		} catch (RuntimeException e) {
			throw new RecordStoreException("cannot open " + name + ": " + e.getMessage());
		}
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		return (int) DatabaseUtils.longForQuery(open(),
				"SELECT COUNT(*) FROM records WHERE store = ?", new String[] { name });
	}

	/**
	 * A copy of the record's data, or null for a record that was added empty.
	 */
	public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException {
		Cursor cursor = open().rawQuery("SELECT data FROM records WHERE store = ? AND id = ?",
				new String[] { name, String.valueOf(recordId) });
		try {
			if (!cursor.moveToFirst()) {
				throw new InvalidRecordIDException("no record " + recordId + " in " + name);
			}
			// SQL NULL and an empty blob both come back as null; values() stores a null input as
			// an empty blob, so addRecord(null, 0, 0) reads back as null.
			byte[] data = cursor.isNull(0) ? null : cursor.getBlob(0);
			return data == null || data.length == 0 ? null : data;
		} finally {
			cursor.close();
		}
	}

	public void setRecord(int recordId, byte[] data, int offset, int length)
			throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreFullException {
		try {
			// update returns the number of rows it changed, so 0 means this store has no record
			// with this id.
			if (open().update("records", values(data, offset, length), "store = ? AND id = ?",
					new String[] { name, String.valueOf(recordId) }) == 0) {
				throw new InvalidRecordIDException("no record " + recordId + " in " + name);
			}
		} catch (SQLiteFullException e) {
			throw new RecordStoreFullException(e.getMessage());
		}
	}

	/**
	 * Adds a record and returns its id, one more than the highest so far.
	 */
	public int addRecord(byte[] data, int offset, int length) throws RecordStoreNotOpenException,
			RecordStoreException {
		// IFNULL makes an empty store start at 1; a store holding ids 1, 2 and 5 gets 6.
		int id = 1 + (int) DatabaseUtils.longForQuery(open(),
				"SELECT IFNULL(MAX(id), 0) FROM records WHERE store = ?", new String[] { name });
		ContentValues values = values(data, offset, length);
		values.put("store", name);
		values.put("id", id);
		try {
			open().insertOrThrow("records", null, values);
		} catch (SQLiteFullException e) {
			throw new RecordStoreFullException(e.getMessage());
		}
		return id;
	}

	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		// Calls open() first, so closing twice throws RecordStoreNotOpenException; setting db to
		// null makes every later call fail the same way.
		open();
		helper.close();
		db = null;
		helper = null;
	}

	private SQLiteDatabase open() throws RecordStoreNotOpenException {
		if (db == null) {
			throw new RecordStoreNotOpenException(name + " is closed");
		}
		return db;
	}

	private static ContentValues values(byte[] data, int offset, int length) {
		ContentValues values = new ContentValues();
		// Copies only data[offset, offset + length): data {1, 2, 3, 4} with offset 1 and length 2
		// stores {2, 3}, and null data stores an empty blob whatever the range.
		values.put("data", data == null ? new byte[0] : Arrays.copyOfRange(data, offset,
				offset + length));
		return values;
	}
}
