package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import app.scene.ValueItem;
import app.scene.Widget;

/** The slot machine screen on the test phone, and its randomness fixed through GameScreen.nextRandom's source. */
final class Machine {
    /**
     * Widget ids on the machine screen, for use with findById.
     */
    static final int SPIN = 3, COLLECT = 4, HOLD1 = 11, HOLD2 = 12, HOLD3 = 13, CREDITS = 14, NUDGES = 15,
            TOP_CAPTION = 17, BOTTOM_CAPTION = 18;

    /** Random numbers as GameScreen.nextRandom draws them: the given ones in turn, then the fallback for ever. */
    static final class Rigged extends Random {
        private final int[] next;
        private final int fallback;
        private int used;

        Rigged(int fallback, int[] next) {
            this.fallback = fallback;
            this.next = next;
        }

        /**
         * Hands out the given values in order, then the fallback for good, so extra draws never
         * run out.
         */
        public synchronized int nextInt() {
            return used < next.length ? next[used++] : fallback;
        }
    }

    static void rig(int fallback, int... next) throws Exception {
        // Replaces GameScreen's static random, so the rig holds until the next rig call.
        Field field = GameScreen.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(null, new Rigged(fallback, next));
    }

    /** n copies of a value, to stand for the draws that fill a reel. */
    static int[] times(int n, int value, int... then) {
        // times(2, 0, 5) gives {0, 0, 5}.
        int[] all = new int[n + then.length];
        for (int i = 0; i < n; i++) {
            all[i] = value;
        }
        System.arraycopy(then, 0, all, n, then.length);
        return all;
    }

    /**
     * A machine as SlotMachine.writeState saves it: the credits, nudges and coin count given, reel r stopped with
     * symbol (i + r) % 9 at row i (no win), no coins on the reels.
     */
    static byte[] savedMachine(int credits, int nudges, int coins) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The order matches SlotMachineTest.State: five ints, a boolean, then comboHits and
        // stepSelector.
        for (int i = 0; i < 5; i++) {
            out.writeInt(0);
        }
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(credits);
        out.writeInt(nudges);
        out.writeInt(coins);
        // A pot of 200, as in State's default.
        out.writeInt(200);
        for (int r = 0; r < 3; r++) {
            for (int i = 0; i < 9; i++) {
                out.writeInt((i + r) % 9);
            }
        }
        // 27 coin slots of -1, which means no coins on the reels.
        for (int i = 0; i < 27; i++) {
            out.writeInt(-1);
        }
        // Three held flags, nudge ready, one more flag and respin, all false.
        for (int i = 0; i < 6; i++) {
            out.writeBoolean(false);
        }
        // Phase 0 and step 1.
        out.writeInt(0);
        out.writeInt(1);
        return bytes.toByteArray();
    }

    /** The trail as GameState.writeState saves it, at rest. */
    static byte[] savedTrail() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new GameState().writeDefaults(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /** Saves a machine and a trail, then starts the game: the main menu offers Continue. */
    static void startSaved(int credits, int nudges, int coins) throws Exception {
        Phone.save("slots.game.conf", savedMachine(credits, nudges, coins));
        Phone.save("slots.trail.conf", savedTrail());
        Slots.start();
    }

    /** The credits of the saved game.conf. */
    static int savedCredits() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record("slots.game.conf")));
        // Five ints, one boolean and two ints come before the credits: 20 + 1 + 8 = 29 bytes.
        in.skipBytes(29);
        return in.readInt();
    }

    /**
     * Draws for a losing spin: the three reels filled from 0, 1 and the given value (middle symbols 1, 0 and 8 for
     * 2), no line-up (50), then whether a hold is offered (below 40) and no surprise (50).
     */
    static int[] losingSpin(int thirdReel, int holdDraw) {
        // Indexes 0 to 15 fill reel 0, 16 to 31 fill reel 1 and 32 to 47 fill the third reel. The
        // line-up, hold and surprise draws follow.
        int[] draws = times(48, 0, 50, holdDraw, 50);
        for (int i = 16; i < 48; i++) {
            draws[i] = i < 32 ? 1 : thirdReel;
        }
        return draws;
    }

    /**
     * From the start to a new machine whose first spin loses but fills all nine wagons with coins (the reels filled
     * from 90, 91 and 92): the trail starts.
     */
    static void startTheTrail(boolean sound) throws Exception {
        Slots.start();
        open(sound, 4);
        // Same fill layout as losingSpin, drawn from 90, 91 and 92.
        int[] draws = times(48, 90, 50, 50);
        for (int i = 16; i < 48; i++) {
            draws[i] = i < 32 ? 91 : 92;
        }
        rig(50, draws);
        Phone.key('4');
        waitForReelsToStop();
    }

    static int[] copy(int[] reel) {
        // The copy keeps the stops as they are now, whatever later spins do to the array that
        // reel() returned.
        return (int[]) reel.clone();
    }

    static SlotMachine slotMachine() throws Exception {
        // GameScreen's static gameState is the SlotMachine in play.
        Field field = GameScreen.class.getDeclaredField("gameState");
        field.setAccessible(true);
        return (SlotMachine) field.get(null);
    }

    /** From the start, sound prompt answered as given, to the machine screen through the main menu item. */
    static void open(boolean sound, int menuItem) {
        Slots.toMainMenu(sound);
        Slots.pick(menuItem);
        Slots.waitForTop(Slots.GAME);
    }

    static String credits() {
        return (String) Slots.value(CREDITS);
    }

    static int[] reel(int reel) {
        // The tag of widget 5 + reel is an int[][]. Its row 0 holds the stops, and [1] of that row
        // is the middle symbol.
        return ((int[][]) Slots.top().findById(5 + reel).getTag())[0];
    }

    static boolean spinning() {
        // Ids 8 to 10 are active while their reel spins.
        for (int id = 8; id <= 10; id++) {
            if (Slots.top().findById(id).isActive()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the reels have stopped and the machine takes keys again (no caption delay running). */
    static void waitForReelsToStop() {
        Phone.waitUntil("the reels to stop", () -> !spinning());
        // Gives the game a moment after the last reel stops, before the delay check is read.
        Phone.sleep(150);
        Phone.waitUntil("the machine to take keys", () -> GameState.lives <= 0);
    }

    static int litWagons() {
        int lit = 0;
        // The nine wagons are ids 101 to 109.
        for (int id = 101; id <= 109; id++) {
            if (Slots.top().findById(id).isActive()) {
                lit++;
            }
        }
        return lit;
    }

    /** The trail square whose lamp is lit, or -1. */
    static int litSquare() {
        // The 14 trail squares are ids 201 to 214.
        for (int i = 0; i < 14; i++) {
            if (Slots.top().findById(201 + i).isActive()) {
                return i;
            }
        }
        return -1;
    }

    static Object caption(int id) {
        return ((ValueItem) Slots.top().findById(id)).getValue();
    }

    static boolean shown(int id) {
        Widget w = Slots.top().findById(id);
        return w.isActive();
    }
}
