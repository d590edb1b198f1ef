/*
 * Serves as a record enumeration that behaves as if it were always empty: both direction checks
 * report false, counts and ids are zero, and record fetches return null, whatever store events
 * arrive.
 */
package javax.microedition.rms;

/**
 * Stub enumeration that holds no records and ignores record store events.
 */
public class RecordEnumerationImpl implements RecordEnumeration, RecordListener {

    @Override
    public void destroy() {
    }

    @Override
    public boolean hasNextElement() {
        // Loops guarded by this check end at once, so such callers never reach nextRecord.
        return false;
    }

    @Override
    public boolean hasPreviousElement() {
        return false;
    }

    @Override
    public boolean isKeptUpdated() {
        return false;
    }

    @Override
    public void keepUpdated(boolean keepUpdated) {}

    @Override
    public byte[] nextRecord() {
        return null;
    }

    @Override
    public int nextRecordId() {
        return 0;
    }

    @Override
    public int numRecords() {
        return 0;
    }

    @Override
    public byte[] previousRecord() {
        return null;
    }

    @Override
    public int previousRecordId() {
        return 0;
    }

    @Override
    public void rebuild() {}

    @Override
    public void reset() {}

    /**
     * The event is dropped, so store changes never alter numRecords.
     */
    @Override
    public void recordAdded(RecordStore recordStore, int recordId) {}

    @Override
    public void recordChanged(RecordStore recordStore, int recordId) {}

    @Override
    public void recordDeleted(RecordStore recordStore, int recordId) {}
}
