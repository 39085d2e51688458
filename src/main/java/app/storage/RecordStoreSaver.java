/*
 * Keeps one SaveableState in the first record of a named RecordStore opened through
 * BundleManager.rewriteOpenRecordStore1. delete resets the store to a single defaults record and
 * is the only method here that creates it. save overwrites and load reads that first record, and
 * both fail quietly when the store is missing. Each method opens and closes the store itself, so
 * no handle is held between calls.
 */
package app.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.BundleManager;

public final class RecordStoreSaver {
    private String recordStoreName;
    private SaveableState data;
    /**
     * Id of the first enumerated record, refreshed by save and load and set by delete when it adds
     * the defaults; it is -1 until then.
     */
    private int recordId = -1;

    public RecordStoreSaver(String name, SaveableState data) {
        this.recordStoreName = name;
        this.data = data;
    }

    public final void save() {
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore1(this.recordStoreName, false);
            // Uses whichever record the enumeration yields first; an empty store throws here, and
            // save gives up silently.
            this.recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            this.data.writeState(dos);
            recordStore.setRecord(this.recordId, baos.toByteArray(), 0, baos.toByteArray().length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
            return;
        } catch (Throwable t) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
            throw t;
        }
        try {
            recordStore.closeRecordStore();
        } catch (Throwable ignored) {
        }
    }

    public final boolean load() {
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore1(this.recordStoreName, false);
            this.recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            // readState must consume the bytes that writeState or writeDefaults produced.
            byte[] rec = recordStore.getRecord(this.recordId);
            this.data.readState(new DataInputStream(new ByteArrayInputStream(rec)));
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // False for a missing store, an empty store or bad record data; true only after
            // readState completes.
            return false;
        } finally {
            // Also runs after the close above or after a failed open; errors from this close are
            // ignored.
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * Ignores failure to delete, e.g. when the store does not exist, then reopens with create set.
     */
    public final void delete() {
        try {
            RecordStore.deleteRecordStore(BundleManager.rewriteDeleteRecordStore1(this.recordStoreName));
        } catch (Exception e) {
        }
        RecordStore recordStore = null;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore1(this.recordStoreName, true);
            // Defaults are added only to an empty store, so if deletion failed, the existing
            // record is left as it was.
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                this.data.writeDefaults(dos);
                this.recordId = recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
            return;
        } catch (Throwable t) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
            throw t;
        }
        try {
            recordStore.closeRecordStore();
        } catch (Throwable ignored) {
        }
    }

    public final boolean exists() {
        RecordStore recordStore = null;
        // Only RecordStoreNotFoundException reports false; any other exception while opening still
        // counts as the store existing.
        boolean found = true;
        try {
            recordStore = BundleManager.rewriteOpenRecordStore1(this.recordStoreName, false);
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
        } catch (RecordStoreNotFoundException e) {
            found = false;
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable ignored) {
            }
            throw t;
        }
        return found;
    }
}
