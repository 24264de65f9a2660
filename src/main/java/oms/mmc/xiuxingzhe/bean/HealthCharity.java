/*
 * Holds one day's four counters plus its date and week text, read from a JSON object after the
 * superclass step.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class HealthCharity extends BaseEntity {
    /**
     * Kept as the raw text of the date key; no conversion to a date type happens here.
     */
    private String date;
    private String week;
    private int workNum;
    private int loveNum;
    private int foodNum;
    private int moodestNum;

    /**
     * Numbered codes one to four that this class does not compare against any field.
     */
    public static final int CHARITY_1 = 1;
    public static final int CHARITY_2 = 2;
    public static final int CHARITY_3 = 3;
    public static final int CHARITY_4 = 4;

    private static final long serialVersionUID = -4893333325041801231L;

    /**
     * JSON key names do not match field names: think goes to workNum, behavior to foodNum,
     * language to moodestNum and kindness to loveNum. Each counter is 0 when its key is absent.
     */
    @Override
    protected void parseInfo(JSONObject jsonObj) {
        super.parseInfo(jsonObj);
        date = jsonObj.optString("date");
        week = jsonObj.optString("week");
        workNum = jsonObj.optInt("think");
        foodNum = jsonObj.optInt("behavior");
        moodestNum = jsonObj.optInt("language");
        loveNum = jsonObj.optInt("kindness");
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }

    public int getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }

    public int getFoodNum() {
        return foodNum;
    }

    public void setFoodNum(int foodNum) {
        this.foodNum = foodNum;
    }

    public int getMoodestNum() {
        return moodestNum;
    }

    public void setMoodestNum(int moodestNum) {
        this.moodestNum = moodestNum;
    }

    /**
     * Prints date and week quoted and the counters bare.
     */
    @Override
    public String toString() {
        return "HealthCharity{" +
                "date='" + date + '\'' +
                ", week='" + week + '\'' +
                ", workNum=" + workNum +
                ", loveNum=" + loveNum +
                ", foodNum=" + foodNum +
                ", moodestNum=" + moodestNum +
                '}';
    }
}
