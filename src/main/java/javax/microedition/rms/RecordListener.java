/*
 * Callbacks that take the store and the id of the record added, changed or deleted.
 */
package javax.microedition.rms;

/**
 * Hears of records added, changed and deleted in a store.
 */
public interface RecordListener {

	void recordAdded(RecordStore recordStore, int recordId);

	void recordChanged(RecordStore recordStore, int recordId);

	void recordDeleted(RecordStore recordStore, int recordId);
}
