package app.graphics;

/**
 * Integer math in whole degrees; sine and cosine are scaled so that 1.0 = 256.
 */
public final class MathUtil {
    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int sin(int degrees) {
        // Rounds half up to the nearest 1/256: sin(90) gives 256, and sin(30) gives 128.
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
    }

    public static int cos(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 256 + 0.5);
    }
}
