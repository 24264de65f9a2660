/*
 * Stores ten integer badge flags read from a JSON object keyed by badge type numbers. parseInfo
 * turns each BADGE_TYPE constant into its decimal string, so type 1 reads key "1" into a1 and type
 * 10 reads key "10" into c4. A key that is missing or not numeric gives 0.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class Badge extends BaseEntity {

    private static final long serialVersionUID = -4894428099921805340L;
    public int                a1;
    public int                a2;
    public int                a3;
    public int                b1;
    public int                b2;
    public int                b3;
    public int                c1;
    public int                c2;
    public int                c3;
    public int                c4;

    /**
     * BADGE_NO and BADGE_YES name the expected flag values, but parsing stores whatever integer
     * arrives without checking it against them.
     */
    public static final int   BADGE_NO         = 0;
    public static final int   BADGE_YES        = 1;

    public static final int   BADGE_TYPE1_A1   = 1;
    public static final int   BADGE_TYPE1_A2   = 2;
    public static final int   BADGE_TYPE1_A3   = 3;
    public static final int   BADGE_TYPE2_B1   = 4;
    public static final int   BADGE_TYPE2_B2   = 5;
    public static final int   BADGE_TYPE2_B3   = 6;

    public static final int   BADGE_TYPE3_C1   = 7;
    public static final int   BADGE_TYPE3_C2   = 8;
    public static final int   BADGE_TYPE3_C3   = 9;
    public static final int   BADGE_TYPE3_C4   = 10;

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);

        // Example: for {"1":1,"7":1} only a1 and c1 become 1 and the other eight fields stay 0.
        a1 = json.optInt(String.valueOf(BADGE_TYPE1_A1));
        a2 = json.optInt(String.valueOf(BADGE_TYPE1_A2));
        a3 = json.optInt(String.valueOf(BADGE_TYPE1_A3));
        b1 = json.optInt(String.valueOf(BADGE_TYPE2_B1));
        b2 = json.optInt(String.valueOf(BADGE_TYPE2_B2));
        b3 = json.optInt(String.valueOf(BADGE_TYPE2_B3));
        c1 = json.optInt(String.valueOf(BADGE_TYPE3_C1));
        c2 = json.optInt(String.valueOf(BADGE_TYPE3_C2));
        c3 = json.optInt(String.valueOf(BADGE_TYPE3_C3));
        c4 = json.optInt(String.valueOf(BADGE_TYPE3_C4));

    }

    @Override
    public String toString() {
        return "Badge{" + "a1=" + a1 + ", a2=" + a2 + ", a3=" + a3 + ", b1=" + b1 + ", b2=" + b2 + ", b3=" + b3 + ", c1=" + c1 + ", c2=" + c2
                + ", c3=" + c3 + ", c4=" + c4 + '}';
    }
}
