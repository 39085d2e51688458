/*
 * Opens Options (main menu item 6) and changes the music and sound-effect volumes, which take
 * effect as soon as a key moves the focus. The left soft key then returns to the main menu with
 * the four stored volumes written out.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import app.scene.Widget;
import app.scene.WidgetGroup;

class OptionsTest {

    @Test
    void theVolumeListsApplyAtOnceAndBackSavesThem() throws Exception {
        Slots.start();
        Slots.toMainMenu();
        Slots.pick(6);
        Slots.waitForTop(Slots.LIST);
        assertEquals(103, Slots.focused(102));

        Phone.key(Phone.FIRE);
        Slots.waitForTop(Slots.VOLUME_LIST);
        List<Object> labels = new ArrayList<Object>();
        for (Object item : ((WidgetGroup) Slots.top().findById(602)).getChildren()) {
            labels.add(((Widget) item).getTag());
        }
        assertEquals("[OFF, 25%, 50%, 75%, 100%]", labels.toString());
        assertEquals(612, Slots.focused(602));
        Phone.key(Phone.DOWN);
        // DOWN alone sets the music volume to 75 while the music keeps playing, before FIRE closes
        // the list.
        assertEquals(75, MainMidlet.controller.soundSettings.getMusicVolume());
        assertEquals(Player.STARTED, SplashTest.musicState());
        Phone.key(Phone.FIRE);
        Slots.waitForTop(Slots.LIST);

        Phone.keys(Phone.DOWN, Phone.FIRE);
        // The sound-effects list is waited for by its raw id, 603.
        Slots.waitForTop(603);
        Phone.key(Phone.UP);
        // One UP in this list gives an effects volume of 25.
        assertEquals(25, MainMidlet.controller.soundSettings.getSfxVolume());
        Phone.key(Phone.FIRE);
        Slots.waitForTop(Slots.LIST);
        Phone.key(Phone.SOFT_LEFT);
        Slots.waitForTop(Slots.MAIN_MENU);
        assertEquals("[75, 25, 75, 25]", Arrays.toString(SoundPromptTest.savedVolumes()));
    }
}
