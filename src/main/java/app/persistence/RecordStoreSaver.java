/*
 * Saves and loads one Persistable in a named record store that holds a single record. recreate
 * deletes the store and writes the default state as its first record. save and load find that
 * record as the first id the enumeration yields, then overwrite or read it. Every method swallows
 * failures, and each finally block closes the store again inside a Throwable catch, so a null or
 * already closed store stays silent.
 */
package app.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.BundleManager;

public final class RecordStoreSaver {
    private String storeName = null;
    private int recordId = -1;
    private Persistable target = null;
    
    public RecordStoreSaver(String storeName, Persistable target) {
        this.storeName = storeName;
        this.target = target;
    }
    
    public final void save() {
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore2(storeName, false);
            // Looks the record up again on each call instead of trusting recordId, so the store
            // must already hold a record; otherwise the exception is swallowed and nothing is
            // written.
            recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(array);
            target.writeState(stream);
            recordStore.setRecord(recordId, array.toByteArray(), 0, array.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception error) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable error2) {}
        }
    }
    
    /**
     * Returns false on any exception, such as a missing store or one with no record, and true once
     * readState has returned.
     */
    public final boolean load() {
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore2(storeName, false);
            recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            byte[] bytes = recordStore.getRecord(recordId);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
            target.readState(stream);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable error2) {}
        }
    }
    
    /**
     * A failed deletion is ignored. The default record is added only when the reopened store is
     * empty, and the store is opened with true where the other methods pass false.
     */
    public final void recreate() {
        try {
            RecordStore.deleteRecordStore(BundleManager.rewriteDeleteRecordStore2(storeName));
        } catch (Exception error) {
        }
        
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore2(storeName, true);
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream array = new ByteArrayOutputStream();
                DataOutputStream stream = new DataOutputStream(array);
                
                target.writeDefaultState(stream);
                recordId = recordStore.addRecord(array.toByteArray(), 0, array.toByteArray().length);
            }
            
            recordStore.closeRecordStore();
        } catch (Exception error) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable error2) {}
        }
    }
    
    /**
     * Only RecordStoreNotFoundException counts as absent; any other failure while opening still
     * reports true.
     */
    public final boolean exists() {
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore2(storeName, false);
            return true;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception error) {
            return true;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable error2) {}
        }
    }
}
