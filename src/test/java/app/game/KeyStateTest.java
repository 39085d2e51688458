/*
 * Tests KeyState's static key tracking and ScoreScene's static slot-array helpers, after starting
 * the game once. Keys are checked both as digit characters and as negative codes. '2' and -1 share
 * group 1, '1' is in groups 1 and 3, and -6, the left soft key, is not in group 5. Holding 5 and 7
 * reports fire and directions 2 and 3. Releasing 7 clears direction 3 but not fire, and reset
 * clears everything.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.graphics.KeyState;

/** The held keys and key groups of KeyState, and the slot arrays of ScoreScene they rest on. */
class KeyStateTest {

    @BeforeAll
    static void startTheGame() throws Exception {
        Worm.start();
    }

    @Test
    void digitsAndGameActionsFallIntoTheirGroupsAndSoftKeysIntoNone() {
        assertTrue(KeyState.isKeyInGroup(1, '2'));
        assertTrue(KeyState.isKeyInGroup(1, -1));
        assertTrue(KeyState.isKeyInGroup(3, '1'));
        assertTrue(KeyState.isKeyInGroup(1, '1'));
        assertTrue(KeyState.isKeyInGroup(4, -4));
        assertTrue(KeyState.isKeyInGroup(2, '9'));
        assertTrue(KeyState.isKeyInGroup(5, -5));
        assertFalse(KeyState.isKeyInGroup(5, -6));
        assertTrue(KeyState.isSoftKeyLeft(-6));
        assertTrue(KeyState.isSoftKeyRight(7));
    }

    @Test
    void heldKeysAndGroupsAreTrackedUntilReleased() {
        KeyState.reset();
        KeyState.updateKeys(Canvas.KEY_NUM5);
        KeyState.updateKeys('7');
        assertTrue(KeyState.isFireHeld());
        assertTrue(KeyState.isDirectionHeld(3));
        assertTrue(KeyState.isDirectionHeld(2));
        KeyState.releaseKeys('7');
        assertFalse(KeyState.isDirectionHeld(3));
        assertTrue(KeyState.isFireHeld());
        KeyState.reset();
        assertFalse(KeyState.isFireHeld());
    }

    @Test
    void theSlotArraysFillEmptyInsertOnceAndRemoveEveryCopy() {
        // fillEmpty leaves no zero in the array. addIfAbsent stores 4 only once, while insertValue
        // stores 9 twice, and 5 is not stored once all three slots hold values, giving [4, 9, 9].
        // removeValue then returns 2 for the two copies of 9 it removes.
        int[] slots = new int[3];
        ScoreScene.fillEmpty(slots);
        assertFalse(ScoreScene.containsValue(slots, 0));
        ScoreScene.addIfAbsent(slots, 4);
        ScoreScene.addIfAbsent(slots, 4);
        ScoreScene.insertValue(slots, 9);
        ScoreScene.insertValue(slots, 9);
        ScoreScene.insertValue(slots, 5);
        assertEquals("[4, 9, 9]", java.util.Arrays.toString(slots));
        assertEquals(2, ScoreScene.removeValue(slots, 9));
        assertFalse(ScoreScene.containsValue(slots, 9));
        assertTrue(ScoreScene.containsValue(slots, 4));
    }
}
