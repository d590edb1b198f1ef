/*
 * Raised when a record id names no record in the store.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
