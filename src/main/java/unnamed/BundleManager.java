package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the resources and record stores of the two games of the suite apart:
 * the slots game (1) and the worm game (2) use the same names.
 */
public final class BundleManager {
	private static final String FOLDER1 = "/slots";
	private static final String FOLDER2 = "/worm";
	private static final String PREFIX1 = "slots.";
	private static final String PREFIX2 = "worm.";

	/**
	 * The folder is put in front as is, with no separator added, so "/a.png" becomes
	 * "/slots/a.png".
	 */
	public static String rewriteResource1(String path) {
		return FOLDER1 + path;
	}

	public static String rewriteResource2(String path) {
		return FOLDER2 + path;
	}

	public static RecordStore rewriteOpenRecordStore1(String name, boolean create) throws RecordStoreException {
		// Opening takes the same prefix that deleting adds, so both calls reach the same store.
		return RecordStore.openRecordStore(rewriteDeleteRecordStore1(name), create);
	}

	public static RecordStore rewriteOpenRecordStore2(String name, boolean create) throws RecordStoreException {
		return RecordStore.openRecordStore(rewriteDeleteRecordStore2(name), create);
	}

	public static String rewriteDeleteRecordStore1(String name) {
		return PREFIX1 + name;
	}

	public static String rewriteDeleteRecordStore2(String name) {
		return PREFIX2 + name;
	}
}
