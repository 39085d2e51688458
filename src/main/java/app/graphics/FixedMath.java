package app.graphics;

/**
 * Fixed point (number) utilities.
 */
public abstract class FixedMath {
    /**
     * 12 fraction bits, so one is 4096 and 1.5 is 6144.
     */
    private static int fraction_bits = 0,
                       decimal_digits = 0,
                       decimal_power = 0,
                       one = 0,
                       pi = 0;
    
    /**
     * The coefficient tables are scaled down by the shifts in the static block before use.
     */
    private static final int[] rawCoefA = new int[] {
        16342350, 356589659
    };
    private static int[] coefA = new int[rawCoefA.length];
    
    private static final int[] rawCoefB = new int[] {
        -20110432, 79737141, 227756102, 1686557206
    };
    private static int[] coefB = new int[rawCoefB.length];
    
    private static final int[] rawCoefC = new int[] {
        1431655765, 858993459, 613566760, 477218077, 390489238, 328862160, 317788895
    };
    private static int[] coefC = new int[rawCoefC.length];
    
    private static final int[] rawCoefD = new int[] {
        357913941, -5965232, 142029, -3550, 88
    };
    private static int[] coefD = new int[rawCoefD.length];
    
    static {
        // Set the number of bits used to represent the fraction
        // part of the number.
        fraction_bits = 12;
        
        // One in fixed point.
        one = 1 << fraction_bits;
        // Pi in fixed point.
        pi = 0x3243;
        
        // An arithmetic shift keeps the sign of negative entries and rounds them towards negative
        // infinity.
        for (int i = 0; i < rawCoefA.length; ++i) {
            coefA[i] = rawCoefA[i] >> 19;
        }
        
        for (int i = 0; i < rawCoefB.length; ++i) {
            coefB[i] = rawCoefB[i] >> 18;
        }
        
        for (int i = 0; i < rawCoefC.length; ++i) {
            coefC[i] = rawCoefC[i] >> 19;
        }
        
        for (int i = 0; i < rawCoefD.length; ++i) {
            coefD[i] = rawCoefD[i] >> 19;
        }
        
        divide(pi, toFixed(180));
        divide(toFixed(180), pi);
        
        // Compute the number of decimal places used to represent
        // the number.
        decimal_power = 1;
        decimal_digits = 0;
        // Counts the decimal digits of one: 4096 gives 4 digits and decimal_power 10000.
        for (int j2 = one; j2 != 0; j2 = j2 / 10) {
            decimal_power = decimal_power * 10;
            decimal_digits++;
        }
    }
    
    /**
     * Convert an integer to a fixed-point number.
     * @param n The integer to convert
     * @return The fixed-point representation of the integer
     */
    public static int toFixed(int n) {
        // The magnitude is shifted, then the sign restored. Inputs beyond about ±2^19 overflow.
        if (n < 0) {
            n = -n;
            return -(n << fraction_bits);
        }
        return n << fraction_bits;
    }
    
    /**
     * Convert a fixed-point number to an integer.
     * @param n The fixed-point number to convert
     * @return The integer representation of the number
     */
    public static int toInt(int n) {
        // Truncates towards zero: -6144 (-1.5) gives -1, where a plain >> would give -2.
        if (n < 0) {
            n = -n;
            return -(n >> fraction_bits);
        }
        return n >> fraction_bits;
    }
    
    /**
     * Perform fixed-point division.
     * @param a The numerator of the division
     * @param b The denominator of the division
     * @return The result of <code>a/b</code>
     */
    public static int divide(int a, int b) {
        // A zero numerator gives 0 even when b is 0. Division by zero saturates to ±(2^31 - 1).
        if (a == 0)
            return 0;
        if (b == 0) {
            if (a < 0)
                return 0x80000001;
            return 0x7FFFFFFF;
        }
        boolean a_neg = false;
        boolean b_neg = false;
        if (a < 0) {
            a_neg = true;
            a = -a;
        }
        if (b < 0) {
            b_neg = true;
            b = -b;
        }
        int a_lz = 0;
        int b_lz = 0;
        // Shifts a left as far as possible below the sign bit and drops b's trailing zeros, to
        // keep precision. Example: 4096 / 8192 gives a_lz 18, b_lz 13, c -19, and 2^30 / 1 >> 19 =
        // 2048 (0.5).
        for (int i = 30; (a & 1 << i) == 0; i--)
            a_lz++;
        
        for (int j = 0; (b & 1 << j) == 0; j++)
            b_lz++;
        
        int c = fraction_bits - (a_lz + b_lz);
        a <<= a_lz;
        b >>= b_lz;
        int result = a / b;
        if (c > 0)
            result <<= c;
        else
            result >>= -c;
        
        if (a_neg ^ b_neg)
            result = -result;
        return result;
    }
}
