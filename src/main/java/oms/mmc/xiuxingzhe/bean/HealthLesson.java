/*
 * Holds one record of four integer lesson counts, a date string, a week string and a percentage,
 * filled from a JSON object by parseInfo. HealthLessonList builds one per list entry and runs
 * parseInfo on it. After that the getters read the parsed values, and the setters can overwrite
 * them.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class HealthLesson extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = -2816328098600000101L;

	private int liFoLesson;
	
	private int songKeLesson;
	
	private int bookShelfLesson;
	
	private int zuoChanLesson;

    private String date;
    
    private String week;
    
    /**
     * Filled from the JSON key "percentage", so the field name and the key differ; a rename on
     * either side must be matched in parseInfo.
     */
    private int precent;

	public int getBookShelfLesson() {
		return bookShelfLesson;
	}

	public String getDate() {
		return date;
	}

	public int getLiFoLesson() {
		return liFoLesson;
	}


	public int getPrecent() {
		return precent;
	}

	public int getSongKeLesson() {
		return songKeLesson;
	}

	public String getWeek() {
		return week;
	}

	public int getZuoChanLesson() {
		return zuoChanLesson;
	}

	@Override
	protected void parseInfo(JSONObject jsonObject) {
		// The base class parses its own fields first, and the lines below only add this class's
		// values. Each optInt gives 0 and each optString an empty string when its key is missing,
		// so a partial object still parses.
		super.parseInfo(jsonObject);
		liFoLesson = jsonObject.optInt("offerings");
		zuoChanLesson = jsonObject.optInt("sit");
		bookShelfLesson = jsonObject.optInt("read");  
		songKeLesson = jsonObject.optInt("listen");
		week = jsonObject.optString("week");
		date = jsonObject.optString("date");
		precent = jsonObject.optInt("percentage");
	}

	public void setBookShelfLesson(int bookShelfLesson) {
		this.bookShelfLesson = bookShelfLesson;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLiFoLesson(int liFoLesson) {
		this.liFoLesson = liFoLesson;
	}

	public void setPrecent(int precent) {
		this.precent = precent;
	}

	public void setSongKeLesson(int songKeLesson) {
		this.songKeLesson = songKeLesson;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setZuoChanLesson(int zuoChanLesson) {
		this.zuoChanLesson = zuoChanLesson;
	}

	@Override
	public String toString() {
		return "HealthLesson{" +
				"liFoLesson=" + liFoLesson +
				", songKeLesson=" + songKeLesson +
				", bookShelfLesson=" + bookShelfLesson +
				", zuoChanLesson=" + zuoChanLesson +
				", date='" + date + '\'' +
				", week='" + week + '\'' +
				", precent=" + precent +
				'}';
	}
}
