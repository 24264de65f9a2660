/*
 * Returns an int in [0, threshold) from a new Random seeded by a counter that grows by 734196 per
 * call and reseeds once it reaches the limit.
 */
package oms.mmc.xiuxingzhe.util;

import java.util.Random;

public class RandomUtil {
    private static int seedLimit = 9999999;
    private static int seed = new Random().nextInt(seedLimit);

    public static final int nextRandom(int threshold) {
        updateSeed();
        return new Random(seed).nextInt(threshold);
    }

    private static void updateSeed() {
        seed = seed < seedLimit ? seed + 734196 : new Random().nextInt(seedLimit);
    }
}
