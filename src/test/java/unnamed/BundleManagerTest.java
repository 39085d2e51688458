/*
 * Checks that BundleManager maps one record store name to a separate store for each of its two
 * games: the two open methods reach different stores, and deleting through the first mapping
 * leaves the second's records.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.jupiter.api.Test;

import app.MainMidlet;
import app.Phone;

class BundleManagerTest {

    @Test
    void theTwoGamesKeepTheirStoresApartAndAMissingStoreIsMissing() throws Exception {
        Phone.start(MainMidlet.class);
        // true creates the store if it is absent, as RecordStore.openRecordStore does.
        RecordStore slots = BundleManager.rewriteOpenRecordStore1("shared.name", true);
        slots.addRecord(new byte[] {1}, 0, 1);
        slots.closeRecordStore();

        // The same name through the second mapping has no store yet; with false nothing is created
        // and opening throws.
        assertThrows(RecordStoreNotFoundException.class, () -> BundleManager.rewriteOpenRecordStore2("shared.name", false));

        RecordStore worm = BundleManager.rewriteOpenRecordStore2("shared.name", true);
        worm.addRecord(new byte[] {2}, 0, 1);
        worm.closeRecordStore();
        slots = BundleManager.rewriteOpenRecordStore1("shared.name", false);
        // Record ids start at 1, so this is the byte the first store got before the second
        // existed.
        assertArrayEquals(new byte[] {1}, slots.getRecord(1));
        slots.closeRecordStore();

        // rewriteDeleteRecordStore1 returns the first game's rewritten name, which
        // deleteRecordStore then removes.
        RecordStore.deleteRecordStore(BundleManager.rewriteDeleteRecordStore1("shared.name"));
        assertThrows(RecordStoreNotFoundException.class, () -> BundleManager.rewriteOpenRecordStore1("shared.name", false));
        assertEquals(1, BundleManager.rewriteOpenRecordStore2("shared.name", false).getNumRecords());
    }
}
