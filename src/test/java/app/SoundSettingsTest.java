/*
 * Tests SoundSettings directly after the midlet starts, without going through the menus. On a
 * first start a new instance reports 50 for both volumes and stores [50, 50, 50, 50]. Values set
 * on one instance and saved through getConfig must then reach a second instance. The second test
 * checks that playMusic refuses at volume 0, leaving player slot 0 closed, and starts it at 25.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class SoundSettingsTest {

    @Test
    void aFirstStartTakesTheMiddleLevelAndALaterStartReadsTheSavedOnes() throws Exception {
        Phone.start(MainMidlet.class);
        SoundSettings first = new SoundSettings();
        assertEquals(50, first.getMusicVolume());
        assertEquals(50, first.getSfxVolume());
        assertEquals("[50, 50, 50, 50]", Arrays.toString(SoundPromptTest.savedVolumes()));

        // Per the assertions below, level 4 reads back as 100, level 0 as 0 and level 1 as 25;
        // saved music is never set, so it stays 50.
        first.setMusicVolume(SoundSettings.VOLUME_LEVELS[4]);
        first.setSfxVolume(SoundSettings.VOLUME_LEVELS[0]);
        first.setSavedSfxVolume(SoundSettings.VOLUME_LEVELS[1]);
        first.getConfig().save();

        SoundSettings next = new SoundSettings();
        assertEquals(100, next.getMusicVolume());
        assertEquals(0, next.getSfxVolume());
        assertEquals(50, next.getSavedMusicVolume());
        assertEquals(25, next.getSavedSfxVolume());
    }

    @Test
    void aSilentLevelPlaysNothing() throws Exception {
        Phone.start(MainMidlet.class);
        SoundSettings settings = new SoundSettings();
        settings.setMusicVolume(0);
        assertFalse(settings.playMusic(0, -1));
        assertEquals(Player.CLOSED, SplashTest.musicState());
        settings.setMusicVolume(25);
        assertTrue(settings.playMusic(0, -1));
        assertEquals(Player.STARTED, SplashTest.musicState());
    }
}
