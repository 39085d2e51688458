package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SoundPromptNoTest {

    @Test
    void noSilencesBothAndKeepsTheSavedLevels() throws Exception {
        Slots.start();
        Phone.key(Phone.FIRE);
        Slots.waitForTop(Slots.SOUND_PROMPT);
        Phone.key(Phone.SOFT_RIGHT);
        Slots.waitForTop(Slots.SPLASH);

        assertEquals("[0, 0, 50, 50]", java.util.Arrays.toString(SoundPromptTest.savedVolumes()));
    }
}
