/*
 * Models a three-reel slot game with a follow-on bonus board, all driven by one shared random
 * source. startSpin refills and sometimes lines up the free reels, charges 20 credits and calls
 * settleSpin, which scores the payline (row 1 of each reel), updates the combo meter and bonus
 * level, and rolls the nudge and surprise flags. When the combo reaches 9 or all reels show 7, the
 * board starts: callers move it with advancePhase and resolve each square with applyPhaseEffect,
 * passing inputs through the setters first. readState and writeState persist nearly all fields in
 * one fixed order.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import app.storage.SaveableState;

public final class SlotMachine implements SaveableState {

	/**
	 * Indexed by symbol; symbols 7 and 8 pay nothing, so forced wins in spinReels never settle on
	 * them.
	 */
	private static final int[] payoutTable = {
		100, 200, 300, 500, 1000, 1500, 2500, 0, 0
	};

	/**
	 * Weights sum to 1000 to match the draw in spinReels; for example a draw of 420 passes 395 and
	 * stops at 545, giving symbol 1.
	 */
	private static final int[] reelWeights = {
		395, 150, 80, 40, 20, 10, 5, 150, 150
	};

	/**
	 * Combo gain for each extra-stop marker, indexed by the marker value 0 to 2 held in
	 * reelSymbols.
	 */
	private static final int[] bonusSteps = {
		1, 2, 3
	};

	/**
	 * Percent weights (sum 100) for a marker's value: a draw of 80 passes 65 and stops at 90,
	 * giving marker 1.
	 */
	private static final int[] stopWeights = {
		65, 25, 10
	};

	private static final int reelLength = payoutTable.length;

	private static final int symbolCount = payoutTable.length;

	/**
	 * 9 / 3 = 3 markers are scattered per reel, so at most a third of the positions carry one.
	 */
	private static final int extraStopCount = reelLength / 3;

	public static final int[] holdOptions = {1, 2, 3};

	public static final int[] prizeLevels = {0, 100, 200, 500, 1000, -1};

	public static final int[] betLevels = {100, 200, 500};

	/**
	 * The entries 7, 3 and 13 are the stepSelector values that applyPhaseEffect acts on in phases
	 * 2 and 9.
	 */
	public static final int[] featureCodes = {-1, 7, 3, 13};

	private GameScreen random;

	private int credits;

	private int bonusLevel;

	private int comboCount;

	private int pendingWin;

	private int lastWin;

	/**
	 * reelStops[reel][position] holds a symbol 0 to 8; position 1 is the payline row and positions
	 * 0 to 2 are the visible window.
	 */
	private int[][] reelStops;

	/**
	 * Parallel to reelStops: -1 for no marker, otherwise a marker value 0 to 2 that moves with its
	 * stop when the reel rotates.
	 */
	private int[][] reelSymbols;

	private boolean[] heldReels;

	private boolean nudgeReady;

	/**
	 * Read by the next settleSpin before it is rerolled; while set, the combo meter carries over
	 * instead of restarting at 0.
	 */
	private boolean surprise;

	private boolean respinActive;

	/**
	 * Current square of the bonus board, kept in 0 to 13 by advancePhase.
	 */
	private int phase;

	/**
	 * Either +1 or -1; phase 4 flips it to reverse the direction the board is walked.
	 */
	private int phaseStep;

	private int multiplier;

	private int bonusAmount;

	private int specialValue;

	private int comboHits;

	private int stepSelector;

	private boolean autoHold;

	private int targetValue;

	private int compareValue;

	private boolean ascending;

	/**
	 * The random source and both grids must exist before reset, because reset fills every reel
	 * through them.
	 */
	public SlotMachine(GameScreen random) {
		this.random = random;
		this.reelStops = new int[3][reelLength];
		this.reelSymbols = new int[3][reelLength];
		this.heldReels = new boolean[3];
		reset();
	}

	public final void reset() {
		credits = 1000;
		bonusLevel = 4;
		comboCount = 0;
		pendingWin = 200;
		for (int reel = 0; reel < 3; reel++) {
			fillReel(reel);
			heldReels[reel] = false;
		}
		nudgeReady = false;
		respinActive = false;
		phase = 0;
		phaseStep = 1;
		multiplier = 0;
		bonusAmount = 0;
		specialValue = 0;
		comboHits = 0;
		stepSelector = 0;
		autoHold = true;
		lastWin = 0;
	}

	// Places every symbol once at random positions, then scatters a few weighted extra stops.
	private void fillReel(int reel) {
		// Clearing both grids to -1 marks every slot free for the placement probe below.
		for (int i = 0; i < reelLength; i++) {
			reelStops[reel][i] = -1;
			reelSymbols[reel][i] = -1;
		}
		int symbol = 0;
		while (true) {
			int start;
			// A random start is probed forward with wrap-around to the next free slot, so symbols
			// land in random order.
			int pos = start = random.nextRandom(reelLength, true);
			while (reelStops[reel][pos] != -1) {
				pos++;
				if (pos >= reelLength) {
					pos = 0;
				}
				if (pos == start) {
					break;
				}
			}
			// A full reel is detected only when the start slot is taken and the probe has wrapped
			// back to it; as reelLength equals symbolCount, every symbol 0 to 8 is placed exactly
			// once by then.
			if (reelStops[reel][start] != -1 && pos == start) {
				for (int k = 0; k < extraStopCount; k++) {
					int p = random.nextRandom(reelLength, true);
					// This probe always ends because only three markers go onto nine slots.
					while (reelSymbols[reel][p] != -1) {
						p++;
						if (p >= reelLength) {
							p = 0;
						}
					}
					int r = random.nextRandom(100, true);
					int accum = 0;
					for (int i = 0; i < stopWeights.length; i++) {
						accum += stopWeights[i];
						if (r < accum) {
							reelSymbols[reel][p] = i;
							break;
						}
					}
				}
				break;
			}
			reelStops[reel][pos] = symbol;
			symbol++;
			if (symbol >= symbolCount) {
				symbol = 0;
			}
		}
	}

	private int countHeldReels() {
		int count = 0;
		for (int i = 0; i < 3; i++) {
			if (heldReels[i]) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Pays only when all three payline symbols are equal, for example three 4s pay 1000; any
	 * mismatch pays 0.
	 */
	private int paylineValue() {
		for (int i = 1; i < 3; i++) {
			if (reelStops[0][1] != reelStops[i][1]) {
				return 0;
			}
		}
		return payoutTable[reelStops[0][1]];
	}

	/**
	 * Shifts each column down one slot with the last slot wrapping to the top, moving stops and
	 * markers together so a marker stays on its symbol.
	 */
	private void rotateReel(int reel) {
		int tail = reelStops[reel][reelLength - 1];
		for (int i = reelLength - 2; i >= 0; i--) {
			reelStops[reel][i + 1] = reelStops[reel][i];
		}
		reelStops[reel][0] = tail;
		int stopSym = reelSymbols[reel][reelLength - 1];
		for (int i = reelLength - 2; i >= 0; i--) {
			reelSymbols[reel][i + 1] = reelSymbols[reel][i];
		}
		reelSymbols[reel][0] = stopSym;
	}

	/**
	 * Precondition: stop must be somewhere in the reel's column, otherwise this keeps rotating; a
	 * reel filled by fillReel holds every symbol 0 to 8.
	 */
	private void alignReel(int reel, int stop) {
		while (reelStops[reel][1] != stop) {
			rotateReel(reel);
		}
	}

	// Refills the free reels and, with some chance, lines them up on one symbol.
	private void spinReels(boolean forceWin) {
		for (int i = 0; i < 3; i++) {
			if (!heldReels[i]) {
				fillReel(i);
			}
		}
		int chosen;
		do {
			// Each held reel raises the line-up chance by ten points: 10 with none held, 30 with
			// two held; a forced win always passes.
			int threshold = forceWin ? 100 : 10 * (countHeldReels() + 1);
			if (random.nextRandom(100, true) >= threshold) {
				chosen = -1;
			} else if (countHeldReels() > 0) {
				chosen = 0;
				for (int i = 0; i < 3; i++) {
					if (heldReels[i]) {
						chosen = reelStops[i][1];
						break;
					}
				}
			} else {
				int r = random.nextRandom(1000, true);
				int accum = 0;
				chosen = 0;
				for (int i = 0; i < reelWeights.length; i++) {
					accum += reelWeights[i];
					if (r < accum) {
						chosen = i;
						break;
					}
				}
			}
		} while (forceWin && payoutTable[chosen] <= 0);
		if (chosen != -1) {
			for (int i = 0; i < 3; i++) {
				if (!heldReels[i]) {
					alignReel(i, chosen);
				}
			}
		}
	}

	public final boolean allReelsMatch() {
		for (int i = 1; i < 3; i++) {
			if (reelStops[0][1] != reelStops[i][1]) {
				return false;
			}
		}
		return true;
	}

	public final void finishSpin() {
		// The spin counts as forced, which clears the combo, unless all three payline symbols are
		// 8.
		settleSpin(!allReelsMatch() || reelStops[0][1] != 8);
		nudgeReady = false;
	}

	private void settleSpin(boolean forced) {
		boolean triple;
		lastWin = paylineValue();
		triple = true;
		for (int j = 0; j < 3; j++) {
			if (7 != reelStops[j][1]) {
				triple = false;
				break;
			}
		}
		// Three 7s on the payline raise the bonus level by one, capped at 9 by addBonusLevel.
		addBonusLevel(triple ? 1 : 0);
		if (!surprise) {
			comboCount = 0;
		}
		int totalGain = 0;
		boolean wildRow = true;
		// Sums marker gains over the whole visible 3-by-3 window; markers 0 and 2 in view give 1 +
		// 3 = 4.
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < 3; k++) {
				if (reelSymbols[j][k] != -1) {
					totalGain = totalGain + bonusSteps[reelSymbols[j][k]];
				}
			}
			if (8 != reelStops[j][1]) {
				wildRow = false;
			}
		}
		int gain;
		if (wildRow) {
			// Three 8s on the payline fill the meter outright instead of counting markers.
			gain = 9;
		} else {
			gain = totalGain;
		}
		comboCount = comboCount + gain;
		if (comboCount > 9) {
			comboCount = 9;
		}
		if (forced) {
			comboCount = 0;
		}
		// A combo of exactly 7 with no bonus level left grants 1 to 3 levels, so the nudge feature
		// can start.
		if (comboCount == 7 && bonusLevel == 0 && !respinActive) {
			bonusLevel = random.nextRandom(3, true) + 1;
		}
		for (int i = 0; i < 3; i++) {
			heldReels[i] = false;
		}
		nudgeReady = random.nextRandom(100, true) < 40
				&& lastWin <= 0;
		// Uses the combo and bonus level settled above, so the order of these steps matters.
		surprise = !(isFeatureReady() || isBonusTrigger() || isAllSevens())
				&& random.nextRandom(100, true) < 10;
		if (isBonusTrigger()) {
			pendingWin = 200;
			phase = 0;
			phaseStep = 1;
			comboHits = 0;
			nudgeReady = false;
		}
		// Runs after the bonus-trigger reset, so on three 7s the board starts at phase 8 with an
		// empty pot.
		if (isAllSevens()) {
			pendingWin = 0;
			phase = 8;
			phaseStep = 1;
			comboCount = 9;
			comboHits = 0;
			nudgeReady = false;
		}
	}

	public final void startSpin() {
		spinReels(false);
		// The credits are not checked before the charge, so they can go below zero.
		credits = credits - 20;
		settleSpin(false);
	}

	private void addBonusLevel(int amount) {
		bonusLevel += amount;
		if (bonusLevel > 9) {
			bonusLevel = 9;
		}
	}

	public final int[] getReelStops(int reel) {
		return reelStops[reel];
	}

	public final int[] getReelSymbols(int reel) {
		return reelSymbols[reel];
	}

	public final int getCredits() {
		return credits;
	}

	public final int getPendingWin() {
		return pendingWin;
	}

	public final int getBonusLevel() {
		return bonusLevel;
	}

	public final int getComboCount() {
		return comboCount;
	}

	/**
	 * The loss branches zero pendingWin first, so for them this only clears the combo and ends the
	 * board, since isBonusTrigger needs a combo of 9.
	 */
	public final void collectWin() {
		credits += pendingWin;
		comboCount = 0;
	}

	public final boolean isForced() {
		return surprise;
	}

	public final boolean isAllSevens() {
		for (int i = 0; i < 3; i++) {
			if (7 != reelStops[i][1]) {
				return false;
			}
		}
		return true;
	}

	public final boolean isPrizeReady() {
		if (isFeatureReady() || isBonusTrigger() || paylineValue() != 0) {
			return false;
		}
		return nudgeReady;
	}

	public final void setHeld(int reel, boolean held) {
		heldReels[reel] = held;
	}

	public final boolean isHeld(int reel) {
		return heldReels[reel];
	}

	public final boolean isFeatureReady() {
		// Needs a positive bonus level, either an active respin or a combo of exactly 7, no board
		// in progress and no payline win.
		if (isBonusTrigger() || (!respinActive && comboCount != 7)
				|| bonusLevel <= 0) {
			return false;
		}
		return paylineValue() == 0;
	}

	public final boolean isComboFull() {
		return comboCount == 7;
	}

	/**
	 * Each nudge spends one bonus level and rotates the chosen reel one slot; a full match ends
	 * the feature by zeroing levels and respin.
	 */
	public final void nudgeReel(int reel) {
		if (isFeatureReady()) {
			bonusLevel--;
			rotateReel(reel);
			respinActive = bonusLevel > 0;
		}
		if (allReelsMatch()) {
			bonusLevel = 0;
			respinActive = false;
		}
		surprise = false;
	}

	public final boolean isBonusTrigger() {
		return comboCount >= 9;
	}

	public final int getPhase() {
		return phase;
	}

	/**
	 * Wraps both ways: phase 13 with step +1 becomes 0, and phase 0 with step -1 becomes 13.
	 */
	public final void advancePhase() {
		phase += phaseStep;
		if (phase >= 14) {
			phase = 0;
		}
		if (phase < 0) {
			phase = 13;
		}
	}

	public final boolean isPhaseFlagged() {
		switch (phase) {
		case 1:
		case 8:
		case 10:
		case 11:
		case 12:
			return true;
		default:
			return false;
		}
	}

	public final void setMultiplier(int m) {
		multiplier = m;
	}

	public final void setSpecialValue(int v) {
		specialValue = v;
	}

	public final void setBonusAmount(int a) {
		bonusAmount = a;
	}

	public final void setTargetValue(int t) {
		targetValue = t;
	}

	public final int getCompareValue() {
		return compareValue;
	}

	public final void setCompareValue(int c) {
		compareValue = c;
	}

	public final void setAscending(boolean a) {
		ascending = a;
	}

	public final void setStepSelector(int s) {
		stepSelector = s;
	}

	public final int getComboHits() {
		return comboHits;
	}

	// Applies the effect of the current phase; returns true when the pending win is lost.
	public final boolean applyPhaseEffect() {
		boolean lost = false;
		switch (phase) {
		case 0:
			pendingWin += 200;
			break;
		case 1:
			// -1 here loses the pot; the same value is the last entry of prizeLevels.
			if (specialValue == -1) {
				lost = true;
				pendingWin = 0;
				collectWin();
			} else {
				pendingWin += specialValue;
			}
			break;
		case 2:
		case 9:
			// Only selectors 3, 7 and 13 have an effect; any other value leaves the pot unchanged.
			switch (stepSelector) {
			case 3:
				pendingWin += 100;
				break;
			case 7:
				lost = true;
				pendingWin = 0;
				collectWin();
				break;
			case 13:
				addBonusLevel(1);
				break;
			}
			break;
		case 3:
			pendingWin += 100;
			break;
		case 4:
			phaseStep = -phaseStep;
			break;
		case 5:
			addBonusLevel(2);
			break;
		case 6:
			pendingWin += 500;
			break;
		case 7:
			lost = true;
			pendingWin = 0;
			collectWin();
			break;
		case 8:
			// Forces a paying line on the free reels and adds its payout; the fifth hit banks the
			// pot and ends the board.
			spinReels(true);
			pendingWin += paylineValue();
			comboHits++;
			if (comboHits >= 5) {
				collectWin();
			}
			break;
		case 10:
			respinActive = true;
			// Zeroing the pot before collectWin ends the board with nothing paid but starts a
			// respin with at least one bonus level.
			pendingWin = 0;
			if (bonusLevel == 0) {
				bonusLevel = random.nextRandom(3, true) + 1;
			}
			collectWin();
			break;
		case 11:
			// multiplier is 0 until set, so the caller must call setMultiplier first or the pot is
			// wiped.
			pendingWin *= multiplier;
			break;
		case 12:
			// Ties lose: ascending with target 3 and compare 5 wins bonusAmount, but target 5 and
			// compare 5 loses.
			if ((ascending && targetValue < compareValue)
					|| (!ascending && targetValue > compareValue)) {
				pendingWin += bonusAmount;
			} else {
				lost = true;
				pendingWin = 0;
				collectWin();
			}
			break;
		case 13:
			addBonusLevel(1);
			break;
		}
		return lost;
	}

	public final int getLastWin() {
		return lastWin;
	}

	public final void setAutoHold(boolean v) {
		autoHold = v;
	}

	public final boolean isAutoHold() {
		return autoHold;
	}

	// Steps all reels to the neighbouring symbol, or picks random non-matching stops.
	public final void reshuffleStops() {
		// autoHold picks the direction: reel 0 showing 3 moves to 4 with it, or to 2 without; all
		// three reels then line up on that symbol.
		int bump = reelStops[0][1] + (autoHold ? 1 : -1);
		if (bump >= 0) {
			for (int i = 0; i < 3; i++) {
				alignReel(i, bump);
			}
		} else {
			// Without a usable neighbour the first two reels get different symbols, so the line
			// cannot match and lastWin becomes 0.
			int s0 = random.nextRandom(symbolCount, true);
			int s1 = random.nextRandom(symbolCount, true);
			int s2 = random.nextRandom(symbolCount, true);
			while (s0 == s1) {
				s1 = random.nextRandom(symbolCount, true);
			}
			alignReel(0, s0);
			alignReel(1, s1);
			alignReel(2, s2);
		}
		lastWin = paylineValue();
	}

	public final boolean hasLastWin() {
		// Excludes the 2500 payout of symbol 6, so only wins from symbols 0 to 5 count.
		return lastWin > 0 && lastWin < 2500;
	}

	public final void collectLastWin() {
		credits += lastWin;
		lastWin = 0;
	}

	/**
	 * Must read fields in exactly the order writeState writes them; lastWin and autoHold are not
	 * stored and keep their current values.
	 */
	public final void readState(DataInputStream in) throws IOException {
		multiplier = in.readInt();
		specialValue = in.readInt();
		bonusAmount = in.readInt();
		targetValue = in.readInt();
		compareValue = in.readInt();
		ascending = in.readBoolean();
		comboHits = in.readInt();
		stepSelector = in.readInt();
		credits = in.readInt();
		bonusLevel = in.readInt();
		comboCount = in.readInt();
		pendingWin = in.readInt();
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < reelLength; k++) {
				reelStops[j][k] = in.readInt();
			}
		}
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < reelLength; k++) {
				reelSymbols[j][k] = in.readInt();
			}
		}
		for (int i = 0; i < 3; i++) {
			heldReels[i] = in.readBoolean();
		}
		nudgeReady = in.readBoolean();
		surprise = in.readBoolean();
		respinActive = in.readBoolean();
		phase = in.readInt();
		phaseStep = in.readInt();
	}

	public final void writeState(DataOutputStream out) throws IOException {
		out.writeInt(multiplier);
		out.writeInt(specialValue);
		out.writeInt(bonusAmount);
		out.writeInt(targetValue);
		out.writeInt(compareValue);
		out.writeBoolean(ascending);
		out.writeInt(comboHits);
		out.writeInt(stepSelector);
		out.writeInt(credits);
		out.writeInt(bonusLevel);
		out.writeInt(comboCount);
		out.writeInt(pendingWin);
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < reelLength; k++) {
				out.writeInt(reelStops[j][k]);
			}
		}
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < reelLength; k++) {
				out.writeInt(reelSymbols[j][k]);
			}
		}
		for (int i = 0; i < 3; i++) {
			out.writeBoolean(heldReels[i]);
		}
		out.writeBoolean(nudgeReady);
		out.writeBoolean(surprise);
		out.writeBoolean(respinActive);
		out.writeInt(phase);
		out.writeInt(phaseStep);
	}

	/**
	 * Writes the same layout as writeState with every int 0 and every boolean false, so readState
	 * consumes it field for field.
	 */
	public final void writeDefaults(DataOutputStream out) throws IOException {
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < reelLength; k++) {
				out.writeInt(0);
			}
		}
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < reelLength; k++) {
				out.writeInt(0);
			}
		}
		for (int i = 0; i < 3; i++) {
			out.writeBoolean(false);
		}
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeInt(0);
	}
}
