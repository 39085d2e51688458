/*
 * Checks that answering No at the sound prompt stores music and sound-effect volumes of 0 while
 * both saved levels stay at 50.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SoundPromptNoTest {

    @Test
    void noSilencesBothAndKeepsTheSavedLevels() throws Exception {
        Slots.start();
        Slots.toSplash(false);

        assertEquals("[0, 0, 50, 50]", java.util.Arrays.toString(SoundPromptTest.savedVolumes()));
    }
}
