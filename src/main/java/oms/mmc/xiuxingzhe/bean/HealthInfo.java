/*
 * Holds one day's health record copied from a JSON object after the superclass step: a score, mood
 * and good codes, five text fields, and week, date and order values. Accessors only store and
 * return fields; nothing is computed.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class HealthInfo extends BaseEntity {

    private int score;
    private String week;
    private String date;
    private int order;
    private int moodType;
    private int charityType;
    private String lesson;
    private String lifoLesson;
    private String zuoChanLesson;
    private String songKeLesson;
    private String bookLesson;


    private static final long serialVersionUID = -4893333325041805340L;

    /**
     * Key names differ from field names: mood goes to moodType, good to charityType, work to
     * lesson, offerings to lifoLesson, listen to songKeLesson, read to bookLesson and sit to
     * zuoChanLesson. Numeric fields fall back to 0 when absent.
     */
    @Override
    protected void parseInfo(JSONObject jsonObj) {
        super.parseInfo(jsonObj);
        // Read with optInt, so a JSON value such as 87.6 truncates to 87.
        score = jsonObj.optInt("score");
        moodType = jsonObj.optInt("mood");
        charityType = jsonObj.optInt("good");
        lesson = jsonObj.optString("work");
        lifoLesson = jsonObj.optString("offerings");
        songKeLesson = jsonObj.optString("listen");
        bookLesson = jsonObj.optString("read");
        zuoChanLesson = jsonObj.optString("sit");
        // week and date stay as text exactly as the JSON holds them.
        week = jsonObj.optString("week");
        date = jsonObj.optString("date");
        // Each assignment reads a separate key, so their order does not matter.
        order = jsonObj.optInt("order");
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getMoodType() {
        return moodType;
    }

    public void setMoodType(int moodType) {
        this.moodType = moodType;
    }

    public int getCharityType() {
        return charityType;
    }

    public void setCharityType(int charityType) {
        this.charityType = charityType;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public String getLifoLesson() {
        return lifoLesson;
    }

    public void setLifoLesson(String lifoLesson) {
        this.lifoLesson = lifoLesson;
    }

    public String getZuoChanLesson() {
        return zuoChanLesson;
    }

    public void setZuoChanLesson(String zuoChanLesson) {
        this.zuoChanLesson = zuoChanLesson;
    }

    public String getSongKeLesson() {
        return songKeLesson;
    }

    public void setSongKeLesson(String songKeLesson) {
        this.songKeLesson = songKeLesson;
    }

    public String getBookLesson() {
        return bookLesson;
    }

    public void setBookLesson(String bookLesson) {
        this.bookLesson = bookLesson;
    }

    /**
     * Quotes every text field and leaves numbers bare, the same layout as HealthCharity.
     */
    @Override
    public String toString() {
        return "HealthInfo{" +
                "score=" + score +
                ", week='" + week + '\'' +
                ", date='" + date + '\'' +
                ", order=" + order +
                ", moodType=" + moodType +
                ", charityType=" + charityType +
                ", lesson='" + lesson + '\'' +
                ", lifoLesson='" + lifoLesson + '\'' +
                ", zuoChanLesson='" + zuoChanLesson + '\'' +
                ", songKeLesson='" + songKeLesson + '\'' +
                ", bookLesson='" + bookLesson + '\'' +
                '}';
    }
}
