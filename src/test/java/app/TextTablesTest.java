/*
 * Opens the string tables of six languages through StringTable and checks that the entries the
 * screens read are present. For each language it needs fourteen keys in m.csr and keys 3 to 6 in
 * the extra table. It also needs four message pages, m.csr 14 and 18 and g.csr 1 and 2, each
 * starting with "[f,". A key absent from a table reads as null, as key 999 shows for English.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

import app.text.StringTable;

class TextTablesTest {

    @Test
    void everyLanguageHoldsEveryTextTheScreensRead() throws Exception {
        MIDlet midlet = Phone.start(MainMidlet.class);
        String[] languages = {"en", "de", "fr", "es", "pt", "tr"};
        int[] menuKeys = {2, 3, 5, 6, 8, 9, 11, 13, 14, 15, 16, 18, 19, 20};
        for (int l = 0; l < languages.length; l++) {
            // Each language's tables are looked up under /lang/<code>/, so every language needs
            // the same file names.
            String prefix = "/lang/" + languages[l] + "/";
            StringTable menu = new StringTable(midlet, prefix + "m.csr");
            for (int k = 0; k < menuKeys.length; k++) {
                assertNotNull(menu.getString(menuKeys[k]), prefix + "m.csr " + menuKeys[k]);
            }
            StringTable game = new StringTable(midlet, prefix + "g.csr");
            StringTable extra = new StringTable(midlet, prefix + "sk/inlogic/gui/extra/extra.csr");
            for (int k = 3; k <= 6; k++) {
                assertNotNull(extra.getString(k), prefix + "extra.csr " + k);
            }
            // the message pages open with a font directive for TextLayout
            String[] pages = {menu.getString(14), menu.getString(18), game.getString(1), game.getString(2)};
            for (int p = 0; p < pages.length; p++) {
                // The null check comes first, so a missing page fails with its message instead of
                // throwing a NullPointerException.
                assertTrue(pages[p] != null && pages[p].startsWith("[f,"), prefix + " page " + p);
            }
        }
        assertNull(new StringTable(midlet, "/lang/en/m.csr").getString(999));
    }
}
