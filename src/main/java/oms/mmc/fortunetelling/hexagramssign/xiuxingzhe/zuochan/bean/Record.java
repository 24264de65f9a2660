package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One finished sitting: posture mode (0 low, 1 mid, 2 high), length in seconds and the local day
 * "yyyy-MM-dd". RecordDao's statistics read the columns duration and date by name.
 */
@DatabaseTable(tableName = "record")
public class Record {
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private int mode;
    @DatabaseField
    private int duration;
    @DatabaseField
    private String date;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
