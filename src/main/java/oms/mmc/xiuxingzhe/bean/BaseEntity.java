/*
 * Base of the response beans: turns a JSON string into an object by reading an envelope and
 * passing its "info" child to the subclass. parse(String) builds a JSONObject, parse(JSONObject)
 * reads version and the "news" notice through parseBase, then calls the overridable parseInfo on
 * "info". Subclasses fill their own fields in parseInfo and call super first. Creator gives each
 * bean type a static factory that works from a string.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity implements Serializable {

    private static final long  serialVersionUID = -8012502203630619296L;

    protected int              id;

    protected Notice           notice;

    private int                version;

    protected String           cacheKey;

    protected static final boolean DEBUG = true;

    public static final BaseEntity.Creator<BaseEntity> CREATOR = new BaseEntity.Creator<BaseEntity>() {
                                                             public BaseEntity parse(String JsonString) {
                                                                 BaseEntity baseEntity = new BaseEntity();
                                                                 baseEntity.parse(JsonString);
                                                                 return baseEntity;
                                                             }
                                                         };

    /**
     * Factory that turns a raw JSON string into a parsed instance of T, used through each bean's
     * static CREATOR.
     */
    public interface Creator<T> {
        public T parse(String JsonString);
    }

    /**
     * Returns null when the info object has no "lists" key or its value is not an array.
     */
    public static JSONArray getJsonArrayFromInfo(JSONObject info) {
        return info.optJSONArray("lists");
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getId() {
        return id;
    }

    public Notice getNotice() {
        return notice;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns false here; a subclass has to override it to report otherwise.
     */
    public boolean getVersionControll() {
        return false;
    }

    /**
     * A malformed string is caught and its stack trace printed, then parse(null) returns at once,
     * so the caller gets an object holding default values instead of an exception.
     */
    public void parse(String JsonString) {
        JSONObject json;
        try {
            json = new JSONObject(JsonString);
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }
        parse(json);
    }

    protected void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        // parseBase runs before the "info" check, so version and notice are set even when "info"
        // is missing; in that case only an error is logged and the subclass fields keep their
        // defaults.
        parseBase(json);
        final JSONObject info = json.optJSONObject("info");
        if (info != null) {
            parseInfo(info);
        } else {
            Logger.e("[http] error json format");
        }
    }

    protected void parseBase(JSONObject json) {
        setVersion(json.optInt("version"));
        // The notice comes from the envelope's "news" object, beside "info", not from inside it.
        setNotice(Notice.parseJson(json.optJSONObject("news")));
    }

    /**
     * Empty hook: subclasses override it to read their own fields from the info object.
     */
    protected void parseInfo(JSONObject info) {

    }

    public void setCacheKey(String ck) {
        this.cacheKey = ck;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "BaseEntity [id=" + id + ", cacheKey=" + cacheKey + ", notice=" + notice + ", version=" + version + "]";
    }
}
