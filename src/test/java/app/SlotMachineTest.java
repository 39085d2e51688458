/*
 * Tests SlotMachine's rules on the machine the running game holds. Each case writes a state in
 * writeState's layout, reads it into that machine with readState, and rigs GameScreen's random
 * draws. It then calls one step, such as finishSpin, startSpin, nudgeReel or applyPhaseEffect, and
 * checks the outcome. Because the machine is shared, every load replaces the state before it.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.storage.RecordStoreSaver;

/** The rules of SlotMachine and its saves, on the machine that the game's GameScreen draws random numbers for. */
class SlotMachineTest {
    /**
     * Taken from GameScreen once the MIDlet has started; every State.load writes into this one
     * instance.
     */
    private static SlotMachine machine;

    /** A machine state in the layout of SlotMachine.writeState. */
    static final class State {
        /**
         * Fields are written in declaration order within each writeState group, so adding or
         * reordering one shifts every later value.
         */
        int multiplier, special, bonusAmount, target, compare, comboHits, stepSelector;
        boolean ascending, nudgeReady, respin;
        /**
         * The defaults give a machine with 1000 credits, 4 nudges, no coins, a pot of 200, square
         * 0 and a forward step of 1.
         */
        int credits = 1000, nudges = 4, coins, pot = 200, phase, step = 1;
        int[] middles = {1, 2, 3};

        State middles(int a, int b, int c) {
            middles = new int[] {a, b, c};
            return this;
        }

        /**
         * Builds the bytes and reads them in, so a test sees only what readState takes from this
         * layout.
         */
        SlotMachine load() throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] ints = {multiplier, special, bonusAmount, target, compare};
            for (int i = 0; i < ints.length; i++) {
                out.writeInt(ints[i]);
            }
            out.writeBoolean(ascending);
            out.writeInt(comboHits);
            out.writeInt(stepSelector);
            out.writeInt(credits);
            out.writeInt(nudges);
            out.writeInt(coins);
            out.writeInt(pot);
            for (int r = 0; r < 3; r++) {
                for (int row = 0; row < 9; row++) {
                    // The offset of 8 puts middles[r] on row 1; for example, a middle of 5 gives
                    // rows 4, 5, 6 and so on.
                    out.writeInt((middles[r] + 8 + row) % 9);
                }
            }
            // The 27 ints written as -1 fill nine rows on each of three reels.
            for (int i = 0; i < 27; i++) {
                out.writeInt(-1);
            }
            for (int i = 0; i < 3; i++) {
                out.writeBoolean(false);
            }
            out.writeBoolean(nudgeReady);
            out.writeBoolean(false);
            out.writeBoolean(respin);
            out.writeInt(phase);
            out.writeInt(step);
            // readState overwrites the shared machine instead of building a new one.
            machine.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return machine;
        }
    }

    @BeforeAll
    static void startTheGame() throws Exception {
        // The real game starts once, so that GameScreen has created the machine these tests reach
        // through reflection.
        Phone.start(MainMidlet.class);
        machine = Machine.slotMachine();
    }

    @Test
    void threeOfAKindOnTheMiddleLinePaysThePayTable() throws Exception {
        // pays[s] is the expected win for three of symbol s on the middle line; symbol 7 pays
        // nothing, because it starts gold fever instead.
        int[] pays = {100, 200, 300, 500, 1000, 1500, 2500, 0};
        for (int symbol = 0; symbol < pays.length; symbol++) {
            // A fallback of 99 keeps every draw high, so only the loaded reels decide the result.
            Machine.rig(99);
            SlotMachine m = new State().middles(symbol, symbol, symbol).load();
            m.finishSpin();
            assertEquals(pays[symbol], m.getLastWin(), "symbol " + symbol);
        }
        Machine.rig(99);
        // Two 4s and a 5 do not match, so nothing is paid.
        SlotMachine m = new State().middles(4, 4, 5).load();
        m.finishSpin();
        assertEquals(0, m.getLastWin());
        assertFalse(m.allReelsMatch());
    }

    @Test
    void threeSevensAddANudgeAndStartGoldFeverAndThreeWildsFillTheWagons() throws Exception {
        Machine.rig(99);
        SlotMachine m = new State().middles(7, 7, 7).load();
        m.finishSpin();
        // Three 7s raise the nudges from 4 to 5 and move the machine to phase 8, with no money
        // pending.
        assertEquals(5, m.getBonusLevel());
        assertEquals(8, m.getPhase());
        assertEquals(0, m.getPendingWin());
        assertTrue(m.isBonusTrigger());

        // The draws are still rigged at 99. Three 8s light all nine wagons and put the pot of 200
        // up as the pending win, still in phase 0.
        m = new State().middles(8, 8, 8).load();
        m.finishSpin();
        assertEquals(9, m.getComboCount());
        assertEquals(0, m.getPhase());
        assertEquals(200, m.getPendingWin());
    }

    @Test
    void aHoldIsOfferedOnlyAfterALosingSpinAndAHeldReelDrawsTheLineUpToItsSymbol() throws Exception {
        State losing = new State().middles(1, 0, 8);
        // nudgeReady must be set for a hold to be offered at all; even then, a winning line of
        // three 2s refuses one.
        losing.nudgeReady = true;
        assertTrue(losing.load().isPrizeReady());
        State winning = new State().middles(2, 2, 2);
        winning.nudgeReady = true;
        assertFalse(winning.load().isPrizeReady());

        SlotMachine m = losing.load();
        m.setHeld(0, true);
        // The held reel's stops are copied before the spin so they can be compared afterwards.
        int[] held = Machine.copy(m.getReelStops(0));
        // the two free reels are filled again; 15 is under the line-up chance of one held reel (20 of 100)
        Machine.rig(99, Machine.times(32, 4, 15));
        m.startSpin();
        assertArrayEquals(held, m.getReelStops(0));
        // Both free reels end on symbol 1, the held reel's middle symbol, so the line matches.
        assertEquals(1, m.getReelStops(1)[1]);
        assertEquals(1, m.getReelStops(2)[1]);
        // Three 1s pay 200, yet the credits show only the 20 stake taken from 1000, so the win is
        // not in the credits at this point.
        assertEquals(200, m.getLastWin());
        assertEquals(980, m.getCredits());
        assertFalse(m.isHeld(0));

        // without a hold the chance is 10 of 100: the same draw lines nothing up
        m = losing.load();
        int[] draws = Machine.losingSpin(2, 99);
        // Index 48, the first draw after the 48 reel fills, is the line-up draw; it becomes 15
        // here.
        draws[48] = 15;
        Machine.rig(99, draws);
        m.startSpin();
        assertFalse(m.allReelsMatch());
    }

    @Test
    void nudgesStepAReelUntilTheLineMatchesAndOnlyWhenOffered() throws Exception {
        Machine.rig(99);
        State offered = new State().middles(1, 1, 3);
        // Seven coins offer the nudges, which the second case leaves out.
        offered.coins = 7;
        offered.nudges = 2;
        SlotMachine m = offered.load();
        assertTrue(m.isFeatureReady());
        // Reel 2 steps from 3 to 2 and the nudges fall from 2 to 1; the offer stays open because
        // the line still does not match.
        m.nudgeReel(2);
        assertEquals(2, m.getReelStops(2)[1]);
        assertEquals(1, m.getBonusLevel());
        assertTrue(m.isFeatureReady());
        m.nudgeReel(2);
        // The second nudge lines up three 1s, which uses the last nudge and closes the offer.
        assertEquals(1, m.getReelStops(2)[1]);
        assertEquals(0, m.getBonusLevel());
        assertFalse(m.isFeatureReady());

        // Without coins, nudgeReel changes neither the reel nor the 4 nudges.
        m = new State().middles(1, 1, 3).load();
        assertFalse(m.isFeatureReady());
        m.nudgeReel(2);
        assertEquals(3, m.getReelStops(2)[1]);
        assertEquals(4, m.getBonusLevel());
    }

    /** The machine on a trail square with a pot of £2 and 4 nudges, after the square's effect. */
    static SlotMachine square(State state, int phase) throws Exception {
        // Nine coins put the machine on the trail, and phase selects the square whose effect then
        // runs.
        state.coins = 9;
        state.phase = phase;
        SlotMachine m = state.load();
        m.applyPhaseEffect();
        return m;
    }

    @Test
    void eachTrailSquareHasItsEffect() throws Exception {
        Machine.rig(99);
        // Each row gives a square, the expected pot and the expected nudges, starting from a pot
        // of 200 and 4 nudges. For example, square 5 keeps the pot at 200 and raises the nudges to
        // 6.
        int[][] moneyAndNudges = {{0, 400, 4}, {3, 300, 4}, {5, 200, 6}, {6, 700, 4}, {13, 200, 5}};
        for (int i = 0; i < moneyAndNudges.length; i++) {
            SlotMachine m = square(new State(), moneyAndNudges[i][0]);
            assertEquals(moneyAndNudges[i][1], m.getPendingWin(), "square " + moneyAndNudges[i][0]);
            assertEquals(moneyAndNudges[i][2], m.getBonusLevel(), "square " + moneyAndNudges[i][0]);
        }

        // reverse: the marker walks back from then on
        SlotMachine m = square(new State(), 4);
        // From square 4, the next advance goes back to 3 instead of on to 5.
        m.advancePhase();
        assertEquals(3, m.getPhase());

        // strike: the pot is lost and the trail ends
        m = square(new State(), 7);
        assertEquals(0, m.getPendingWin());
        // Credits stay at 1000 and the wagon count drops to 0, so the lost pot is not banked.
        assertEquals(1000, m.getCredits());
        assertEquals(0, m.getComboCount());

        // bank robbery: the drawn prize, or -1 for nothing
        State robbery = new State();
        robbery.special = 500;
        // A prize of 500 is added to the pot of 200, giving 700; with -1 the pot falls to 0.
        assertEquals(700, square(robbery, 1).getPendingWin());
        robbery.special = -1;
        assertEquals(0, square(robbery, 1).getPendingWin());

        // "?": the drawn code: 3 money, 7 strike, 13 a nudge
        State mystery = new State();
        mystery.stepSelector = 3;
        // stepSelector picks the outcome, whichever square it is drawn on (9 or 2 here).
        assertEquals(300, square(mystery, 9).getPendingWin());
        mystery.stepSelector = 7;
        assertEquals(0, square(mystery, 2).getPendingWin());
        mystery.stepSelector = 13;
        assertEquals(5, square(mystery, 2).getBonusLevel());

        // use nudges: the pot is banked as nudges to use
        State useNudges = new State();
        useNudges.nudges = 0;
        Machine.rig(1);
        // With every draw at 1 and a pot of 200, the square leaves 2 nudges out of 0 and ends the
        // trail.
        m = square(useNudges, 10);
        assertEquals(2, m.getBonusLevel());
        assertEquals(0, m.getComboCount());

        // gold rush: the pot multiplied
        State rush = new State();
        rush.multiplier = 3;
        // A multiplier of 3 on the pot of 200 gives 600.
        assertEquals(600, square(rush, 11).getPendingWin());

        // hi-lo: the guess right wins the amount, wrong loses the pot
        State hiLo = new State();
        hiLo.bonusAmount = 500;
        hiLo.ascending = true;
        hiLo.target = 4;
        hiLo.compare = 9;
        // With target 4 and compare 9, ascending yields the pot plus the amount, 200 + 500 = 700,
        // and descending yields 0.
        assertEquals(700, square(hiLo, 12).getPendingWin());
        hiLo.ascending = false;
        assertEquals(0, square(hiLo, 12).getPendingWin());
    }

    @Test
    void goldFeverAddsForcedWinsAndBanksThePotAtTheFifth() throws Exception {
        State fever = new State();
        // Four hits already taken, so this spin is the fifth.
        fever.comboHits = 4;
        // the reels filled, then lined up (0 < 100) on symbol 0 (£1)
        Machine.rig(0);
        SlotMachine m = square(fever, 8);
        assertTrue(m.allReelsMatch());
        // 300 is the pot of 200 plus the 100 from the £1 line-up; it is banked into the credits,
        // making 1300, and the wagons are cleared.
        assertEquals(300, m.getPendingWin());
        assertEquals(5, m.getComboHits());
        assertEquals(1300, m.getCredits());
        assertEquals(0, m.getComboCount());
    }

    @Test
    void theMachineAndTheTrailComeBackFromTheirStores() throws Exception {
        State state = new State().middles(5, 6, 7);
        state.credits = 4321;
        state.coins = 9;
        state.phase = 6;
        // A step of -1 saves a marker that is walking back along the trail.
        state.step = -1;
        SlotMachine m = state.load();
        ByteArrayOutputStream before = new ByteArrayOutputStream();
        // This byte snapshot is the reference that the reloaded machine must reproduce exactly.
        m.writeState(new DataOutputStream(before));
        RecordStoreSaver gameStore = new RecordStoreSaver("game.conf", m);
        gameStore.delete();
        gameStore.save();
        // GameState keeps its trail values in static fields, so they are set directly before the
        // trail store is saved.
        GameState.level = 4;
        GameState.score = 7;
        GameState.highScore = 300;
        RecordStoreSaver trailStore = new RecordStoreSaver("trail.conf", new GameState());
        trailStore.delete();
        trailStore.save();

        // Both are reset before loading, so the checks pass only if the stores really restore the
        // values.
        m.reset();
        GameState.reset();
        assertTrue(gameStore.load());
        assertTrue(trailStore.load());
        ByteArrayOutputStream after = new ByteArrayOutputStream();
        m.writeState(new DataOutputStream(after));
        assertArrayEquals(before.toByteArray(), after.toByteArray());
        assertEquals(4, GameState.level);
        assertEquals(7, GameState.score);
        assertEquals(300, GameState.highScore);
    }
}
