package app.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

/**
 * This class represents a string table.
 */
public final class StringTable {

	/**
	 * This string holds the path of localization bundle.
	 */
	private String bundleName;

	/**
	 * This table caches string table entries.
	 */
	private Hashtable cache = null;

	/**
	 * This field contains reference to running MIDlet.
	 */
	private MIDlet midlet;

	/**
	 * Creates instance of StringTable class.
	 */
	public StringTable(MIDlet midlet, String bundleName) {

		this.bundleName = bundleName;
		this.midlet = midlet;
		cache = new Hashtable();
	}

	public final String getString(int resId) {
		String key = String.valueOf(resId);
		// Only found strings are cached, so an id with no entry rereads the resource on every
		// call.
		if (cache.containsKey(key)) {
			return (String) cache.get(key);
		} else {
			String value = lookupString(key);
			if (value != null) {
				cache.put(key, value);
			}
			return value;
		}
	}

	private String lookupString(String key) {
		String value = null;
		InputStream stream = null;
		DataInputStream dataIn = null;
		try {
			// Layout: an int entry count, then that many UTF key and value pairs. Keys are decimal
			// ids, scanned in order up to the first match.
			stream = midlet.getClass().getResourceAsStream(
					BundleManager.rewriteResource1(bundleName));
			dataIn = new DataInputStream(stream);
			// разбор таблицы строковых данных
			int tableLength = dataIn.readInt();
			while (--tableLength >= 0) {
				String entryKey = dataIn.readUTF();
				String entryValue = dataIn.readUTF();
				if (entryKey.equals(key)) {
					// Surrounding whitespace is removed from the stored value.
					value = entryValue.trim();
					return value;
				}
			}
			return null;
		} catch (Throwable t) {
			// A missing resource or truncated data returns null, the same as an absent key.
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e2) {
				}
			}
		}
	}
}
