/*
 * Holds the game's progress in static fields shared across the program and serializes them as a
 * SaveableState. The fixed order is five ints, a boolean, then highScore. readState must read in
 * exactly the order writeState writes, or the values shift. writeDefaults writes the same layout
 * filled with zeros and false.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.storage.SaveableState;

public final class GameState implements SaveableState {
    public static int level = -1;
    public static int score = 0;
    public static int lives = 0;
    public static int coins = 0;
    public static int time = 0;
    public static boolean muted = false;
    public static int highScore = 0;

    /**
     * Resets the in-memory state; here level becomes -1, while writeDefaults stores 0 for it.
     */
    public static void reset() {
        level = -1;
        score = 0;
        lives = 0;
        coins = 0;
        time = 0;
        muted = false;
        highScore = 0;
    }

    public final void readState(DataInputStream input) throws IOException {
        level = input.readInt();
        score = input.readInt();
        lives = input.readInt();
        coins = input.readInt();
        time = input.readInt();
        muted = input.readBoolean();
        highScore = input.readInt();
    }

    public final void writeState(DataOutputStream output) throws IOException {
        output.writeInt(level);
        output.writeInt(score);
        output.writeInt(lives);
        output.writeInt(coins);
        output.writeInt(time);
        output.writeBoolean(muted);
        output.writeInt(highScore);
    }

    public final void writeDefaults(DataOutputStream output) throws IOException {
        output.writeInt(0);
        output.writeInt(0);
        output.writeInt(0);
        output.writeInt(0);
        output.writeInt(0);
        output.writeBoolean(false);
        output.writeInt(0);
    }
}
