/*
 * Keeps two static records of input: the raw key codes currently down and the key groups currently
 * held. updateKeys on a press and releaseKeys on a release pass the same code through
 * isKeyInGroup, so a diagonal digit such as '1' sets or clears both up and left. canvas must be
 * assigned before any non-soft key arrives, because group matching asks it for the game action.
 */
package app.graphics;

import app.game.ScoreScene;

import javax.microedition.lcdui.Canvas;

/**
 * Tracks the held keys and the held key groups.
 * <p>
 * Key groups: 1 up, 2 down, 3 left, 4 right, 5 fire.
 */
public final class KeyState {
    public static Canvas canvas = null;
    private static int[] direction_keys = new int[4];
    private static int[] down_keys = new int[2];
    
    public static void reset() {
        ScoreScene.fillEmpty(down_keys);
        ScoreScene.fillEmpty(direction_keys);
    }
    
    public static void updateKeys(final int key_code) {
        ScoreScene.insertValue(down_keys, key_code);
        
        // A key may belong to several groups, so each group is tested on its own rather than with
        // else-if.
        if (isKeyInGroup(1, key_code)) {
            ScoreScene.addIfAbsent(direction_keys, 1);
        }
        if (isKeyInGroup(2, key_code)) {
            ScoreScene.addIfAbsent(direction_keys, 2);
        }
        if (isKeyInGroup(3, key_code)) {
            ScoreScene.addIfAbsent(direction_keys, 3);
        }
        if (isKeyInGroup(4, key_code)) {
            ScoreScene.addIfAbsent(direction_keys, 4);
        }
        if (isKeyInGroup(5, key_code)) {
            ScoreScene.addIfAbsent(direction_keys, 5);
        }
    }
    
    public static void releaseKeys(final int key_code) {
        ScoreScene.removeValue(down_keys, key_code);
        
        if (isKeyInGroup(1, key_code)) {
            ScoreScene.removeValue(direction_keys, 1);
        }
        if (isKeyInGroup(2, key_code)) {
            ScoreScene.removeValue(direction_keys, 2);
        }
        if (isKeyInGroup(3, key_code)) {
            ScoreScene.removeValue(direction_keys, 3);
        }
        if (isKeyInGroup(4, key_code)) {
            ScoreScene.removeValue(direction_keys, 4);
        }
        if (isKeyInGroup(5, key_code)) {
            ScoreScene.removeValue(direction_keys, 5);
        }
    }
    
    /**
     * Checks the raw code for the '5' key only, so a FIRE game action on another key does not
     * count here; group 5 in direction_keys covers that case.
     */
    public static boolean isFireHeld() {
        return ScoreScene.containsValue(down_keys, Canvas.KEY_NUM5);
    }
    
    /**
     * Whether the given key group is currently held.
     */
    public static boolean isDirectionHeld(int key_code) {
        // The argument is a group number from 1 to 5, not a key code.
        return ScoreScene.containsValue(direction_keys, key_code);
    }
    
    public static boolean isSoftKeyLeft(int key_code) {
        // Compares absolute values, so both 6 and -6 count as the left soft key.
        if (Math.abs(key_code) == Math.abs(-6))
            return true;
        else
            return false;
    }
    
    public static boolean isSoftKeyRight(int key_code) {
        if (Math.abs(key_code) == Math.abs(-7))
            return true;
        else
            return false;
    }
    
    /**
     * Soft keys skip getGameAction and keep game_key_code at -9999, which matches no Canvas
     * constant, so only the digit comparisons can apply to them. Digit keys are compared as
     * characters; for example '2' is code 50.
     */
    public static boolean isKeyInGroup(final int group_id, final int key_code) {
        int game_key_code = -9999;
        if (!(isSoftKeyLeft(key_code)) && !(isSoftKeyRight(key_code))) {
            game_key_code = canvas.getGameAction(key_code);
        }
        
        switch (group_id) {
            case 1:
                if (key_code == '1' || key_code == '2' || key_code == '3' || game_key_code == Canvas.UP) {
                    return true;
                } else {
                    return false;
                }
            case 3:
                if (key_code == '7' || key_code == '4' || key_code == '1' || game_key_code == Canvas.LEFT) {
                    return true;
                } else {
                    return false;
                }
            case 4:
                if (key_code == '3' || key_code == '6' || key_code == '9' || game_key_code == Canvas.RIGHT) {
                    return true;
                } else {
                    return false;
                }
            case 2:
                if (key_code == '7' || key_code == '8' || key_code == '9' || game_key_code == Canvas.DOWN) {
                    return true;
                } else {
                    return false;
                }
            case 5:
                if (key_code == '5' || game_key_code == Canvas.FIRE) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }
}
