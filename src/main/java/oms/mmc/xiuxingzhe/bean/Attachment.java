/*
 * Holds one attachment's image URLs and checksums, filled from a JSON object whose keys thumb_url,
 * ori_url, md5 and ori_md5 map onto the four fields. The static factory parseJson always returns a
 * new instance and runs parseInfo only when the object is non-null, so a null input gives an
 * Attachment whose fields are all null.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * Attachment data entity
 * 
 */
public class Attachment extends BaseEntity {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -3889607099658087887L;

    private String            thumbnail;

    private String            original;

    private String            md5;

    private String            oriMD5;

    /**
     * The object passed here is handed straight to parseInfo, skipping BaseEntity's envelope
     * handling, so it must already be the inner attachment object rather than a response holding
     * "info".
     */
    public static Attachment parseJson(JSONObject obj) {
        Attachment at = new Attachment();
        if (obj != null) {
            at.parseInfo(obj);
        }
        return at;
    }

    public String getMD5() {
        return md5;
    }

    public String getOriginal() {
        return original;
    }

    /**
     * @return the thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        // A missing key leaves the field as an empty string, not null.
        thumbnail = json.optString("thumb_url");
        original = json.optString("ori_url");
        md5 = json.optString("md5");
        oriMD5 = json.optString("ori_md5");
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    /**
     * @param thumbnail
     *            the thumbnail to set
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // oriMD5 has no accessor, so this is the only place outside the class where it shows up.
        return "Attachment [thumbnail=" + thumbnail + ", original=" + original + ", md5=" + md5 + ", oriMD5=" + oriMD5 + "]";
    }

}
