// Stand-in for the maker's utility library (oms.mmc.util): random numbers; nextInt hands on to the
// project's own oms.mmc.xiuxingzhe.util.RandomUtil.
package oms.mmc.util;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** In [0, bound). */
    public static int nextInt(int bound) {
        return oms.mmc.xiuxingzhe.util.RandomUtil.nextRandom(bound);
    }

    /** In [0, bound). */
    public static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** In [min, max). */
    public static long random(long min, long max) {
        return min + (long) (RANDOM.nextDouble() * (max - min));
    }

    /** In [min, max). */
    public static long nextLong(long min, long max) {
        return random(min, max);
    }
}
