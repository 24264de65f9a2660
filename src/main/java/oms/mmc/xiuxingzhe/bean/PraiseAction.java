/*
 * Holds the result of a like action: the like count, whether the current user has liked (isDig),
 * and the Praise records from digsInfo. parseInfo() reads these after BaseEntity's own parse.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseAction extends BaseEntity {
    private static final long serialVersionUID = 923180903664316863L;
    private int isDig;
    private int digs;
    private List<Praise> praiseList = new ArrayList<Praise>();

    /**
     * Alias for getDigs(). Both read the same field.
     */
    public int getCount() {
        return digs;
    }

    public int getDigs() {
        return digs;
    }

    public int getIsDig() {
        return isDig;
    }

    public List<Praise> getPraiseList() {
        return praiseList;
    }

    @Override
    protected void parseInfo(JSONObject obj) {
        super.parseInfo(obj);
        this.digs = obj.optInt("digs");
        this.isDig = obj.optInt("isDig");
        // Non-object entries are skipped. Records are appended, so a second parse into the same
        // object adds duplicates.
        JSONArray infoJson = obj.optJSONArray("digsInfo");
        if (infoJson != null && infoJson.length() != 0) {
            for (int i = 0; i < infoJson.length(); i++) {
                JSONObject temp = infoJson.optJSONObject(i);
                if (temp != null) {
                    praiseList.add(Praise.parseJson(temp));
                }
            }
        }
    }

    /**
     * Alias for setDigs(). Both write the same field.
     */
    public void setCount(int digs) {
        this.digs = digs;
    }

    public void setDigs(int digs) {
        this.digs = digs;
    }

    public void setIsDig(int isDig) {
        this.isDig = isDig;
    }

    public void setPraiseList(List<Praise> praiseList) {
        this.praiseList = praiseList;
    }

    @Override
    public String toString() {
        return "PraiseAction [digs=" + digs + ", isDig=" + isDig + ", praiseList=" + praiseList + "]";
    }
}
