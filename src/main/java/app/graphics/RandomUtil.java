/*
 * Wraps one shared Random: nextSigned returns values from -(max-1) to max-1, and nextBounded
 * returns their absolute value.
 */
package app.graphics;

import java.util.Random;

public final class RandomUtil {
    private static Random random = new Random();
    
    public static final int nextSigned(int max) {
        return random.nextInt() % max;
    }
    
    public static final int nextBounded(int max) {
        if (max == 1) {
            return 0;
        }
        
        return Math.abs(random.nextInt() % max);
    }
}
