/*
 * Checks MathUtil's integer trigonometry, whose sine and cosine take whole degrees and return the
 * value times 256, and its abs.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathUtilTest {

    @Test
    void sineAndCosineTakeWholeDegreesAndScaleOneTo256() {
        assertEquals(256, MathUtil.cos(0));
        assertEquals(0, MathUtil.sin(0));
        assertEquals(256, MathUtil.sin(90));
        assertEquals(-256, MathUtil.cos(180));
        assertEquals(-256, MathUtil.sin(270));
        assertEquals(0, MathUtil.cos(270));
        assertEquals(128, MathUtil.sin(30));
        // 256·cos 45° is 181.02, of which only the whole part is kept; 256·sin 30° is exactly 128.
        assertEquals(181, MathUtil.cos(45));
        // the aim passes below 0 and above 360 while it turns
        assertEquals(MathUtil.sin(350), MathUtil.sin(-10));
        assertEquals(MathUtil.cos(10), MathUtil.cos(370));
    }

    @Test
    void absDropsTheSign() {
        assertEquals(7, MathUtil.abs(-7));
        assertEquals(7, MathUtil.abs(7));
        assertEquals(0, MathUtil.abs(0));
    }
}
