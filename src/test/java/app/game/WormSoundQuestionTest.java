/*
 * Answers the sound question with the left soft key and checks that the main menu follows with
 * sound disabled and no track playing.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.Phone;

class WormSoundQuestionTest {

    @Test
    void theLeftSoftKeyTurnsTheSoundOffAndTheMainMenuFollows() throws Exception {
        Worm.start();
        Worm.toSoundQuestion();
        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(MainMenuScreen.class);
        assertFalse(MainCanvas.soundPlayer.isEnabled());
        assertEquals(-1, Worm.track());
    }
}
