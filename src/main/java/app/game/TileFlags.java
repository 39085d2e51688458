/*
 * Defines the tile bit constants and maps a tile's bits to the effect mask that Board.applyTile
 * acts on. BIT_n is 2 << (n-1), so BIT_1 is 2, BIT_12 is 4096 and BIT_19 is 2^19, and bit 0 is
 * never used. The constants depend on bitCounter being declared first, since static initializers
 * run in textual order.
 */
package app.game;

/**
 * Generates and provides tile flags
 */
public final class TileFlags {
    private static int bitCounter = 0;
    public static final int BIT_1 = (2 << bitCounter++);
    public static final int BIT_2 = (2 << bitCounter++);
    public static final int BIT_3 = (2 << bitCounter++);
    public static final int BIT_4 = (2 << bitCounter++);
    public static final int BIT_5 = (2 << bitCounter++);
    public static final int BIT_6 = (2 << bitCounter++);
    public static final int BIT_7 = (2 << bitCounter++);
    public static final int BIT_8 = (2 << bitCounter++);
    public static final int BIT_9 = (2 << bitCounter++);
    public static final int BIT_10 = (2 << bitCounter++);
    public static final int BIT_11 = (2 << bitCounter++);
    public static final int BIT_12 = (2 << bitCounter++);
    public static final int BIT_13 = (2 << bitCounter++);
    public static final int BIT_14 = (2 << bitCounter++);
    public static final int BIT_15 = (2 << bitCounter++);
    public static final int BIT_16 = (2 << bitCounter++);
    public static final int BIT_17 = (2 << bitCounter++);
    public static final int BIT_18 = (2 << bitCounter++);
    public static final int BIT_19 = (2 << bitCounter++);

    /**
     * Gets mask for tile effects based on specified tile
     *
     * @param itemType Tile to check against
     * @return Mask of effects
     */
    public static final int effectMask(int itemType) {
        // Bits are tested in this fixed order and the first match wins, so a tile with both BIT_11
        // and BIT_1 yields 256, not 6. Results are sums of applyTile flags, e.g. 518 = 512 + 4 + 2
        // (shot, score, clear) and 1158 = 1024 + 128 + 4 + 2.
        if (Board.hasFlag(itemType, BIT_11)) {
            return 256;
        }
        if (Board.hasFlag(itemType, BIT_7)) {
            return 256;
        }
        if (Board.hasFlag(itemType, BIT_8)) {
            return 64;
        }
        if (Board.hasFlag(itemType, BIT_9)) {
            return 518;
        }
        if (Board.hasFlag(itemType, BIT_10)) {
            return 1158;
        }
        if (Board.hasFlag(itemType, BIT_1)) {
            return 6;
        }
        if (Board.hasFlag(itemType, BIT_2)) {
            return 138;
        }
        if (Board.hasFlag(itemType, BIT_3)) {
            return 18;
        }
        if (Board.hasFlag(itemType, BIT_4)) {
            return 258;
        }
        if (Board.hasFlag(itemType, BIT_5)) {
            return 288;
        }
        if (Board.hasFlag(itemType, BIT_6)) {
            return 258;
        }
        // Zero for an empty tile or one with none of these bits; applyTile then does nothing
        // beyond enabling sound.
        return 0;
    }
}
