/*
 * Walks the splash screen and checks when the music starts. musicState reads the private players
 * array of the SoundPlayer held by SoundSettings through reflection, and reports slot 0's state,
 * treating an empty slot as closed. The first Fire steps the image item's tag from 0 to 1 while
 * the music stays closed. A second Fire opens the main menu with the music started and the pixel
 * at (120, 100) still showing the last image.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import app.audio.SoundPlayer;
import app.scene.ValueItem;

class SplashTest {

    static int musicState() throws Exception {
        Field field = SoundPlayer.class.getDeclaredField("players");
        field.setAccessible(true);
        Player player = ((Player[]) field.get(SoundSettings.getPlayer()))[0];
        return player == null ? Player.CLOSED : player.getState();
    }

    @Test
    void fireSkipsBothImagesThenTheMusicStartsAndTheMainMenuOpensOverTheLastImage() throws Exception {
        Slots.start();
        Slots.toSplash(true);
        ValueItem image = (ValueItem) Slots.top().findById(0);
        assertEquals(Integer.valueOf(0), image.getTag());
        Phone.key(Phone.FIRE);
        assertEquals(Integer.valueOf(1), image.getTag());
        assertEquals(Player.CLOSED, musicState());

        Phone.key(Phone.FIRE);
        Slots.waitForTop(Slots.MAIN_MENU);
        assertEquals(Player.STARTED, musicState());
        assertEquals(0xA03C28, Phone.pixel(Phone.frame(), 120, 100));
    }
}
