/*
 * Looks up strings by integer key in a resource laid out as an int count followed by that many UTF
 * key and value pairs, with keys stored as decimal text. Found values are trimmed and cached,
 * while a miss rescans the resource from the start.
 */
package app.text2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

public final class StringTable {
    private String resourcePath = null;
    private MIDlet midlet = null;
    private Hashtable cache = null;
    
    public StringTable(MIDlet midlet, String resourcePath) {
        this.resourcePath = resourcePath;
        this.midlet = midlet;
        
        cache = new Hashtable();
    }
    
    public final String getString(int key) {
        String key_string = String.valueOf(key);
        
        if (cache.containsKey(key_string)) {
            return (String)cache.get(key_string);
        } else {
            String value = readEntry(key_string);
            // Null results, from a missing key or a read error, are not cached, so such keys are
            // read from the resource every time.
            if (value != null) {
                cache.put(key_string, value);
            }
            return value;
        }
    }
    
    private String readEntry(String key) {
        InputStream stream = null;
        DataInputStream data = null;
        
        try {
            stream = midlet.getClass().getResourceAsStream(BundleManager.rewriteResource2(resourcePath));
            data = new DataInputStream(stream);
            
            // Stops at the first matching key, so a duplicate key later in the resource is never
            // returned.
            for (int i = data.readInt(); i > 0; --i) {
                String current_key = data.readUTF();
                String current_value = data.readUTF();
                if (current_key.equals(key)) {
                    return current_value.trim();
                }
            }
        } catch (Throwable throwable) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
        
        return null;
    }
}
