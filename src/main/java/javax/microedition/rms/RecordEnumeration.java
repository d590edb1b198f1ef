/*
 * Declares forward and backward traversal over records, by id or by data, with reset, rebuild and
 * optional keeping up to date.
 */
package javax.microedition.rms;

/**
 * Walks over the records of a store.
 */
public interface RecordEnumeration {

	void destroy();

	boolean hasNextElement();

	boolean hasPreviousElement();

	boolean isKeptUpdated();

	void keepUpdated(boolean keepUpdated);

	byte[] nextRecord();

	int nextRecordId();

	int numRecords();

	byte[] previousRecord();

	int previousRecordId();

	void rebuild();

	void reset();
}
