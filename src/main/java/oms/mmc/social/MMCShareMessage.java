/*
 * Share payload, unchangeable apart from extra and the cached image file, that travels to platform
 * share screens as a Parcelable. The bitmap is saved to a file only when getImageFile or
 * getImagePath is first called, and that file is then cached in imageFile. The cached file is not
 * written to the parcel, so a copy rebuilt from a parcel saves its own file on first request.
 */
package oms.mmc.social;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import oms.mmc.social.share.BitmapFileSaver;

/**
 * 一条分享内容，交给各平台的分享界面。类型：0 文字，1 图片，3 网页（4 音乐，5 视频）
 */
public class MMCShareMessage implements Parcelable {
    private final int type;
    private final String title;
    private final String text;
    private String extra;
    private final String url;
    private final Bitmap bitmap;
    /**
     * Filled lazily by getImageFile, and stays null while there is no bitmap.
     */
    private File imageFile;

    public MMCShareMessage(int type, String title, String text, String extra, String url, Bitmap bitmap) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.extra = extra;
        this.url = url;
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** 分享图片存成的文件，没有图片或保存失败时为 null */
    public File getImageFile() {
        // While the save returns null, each call tries again; once a file is kept, later calls
        // reuse it.
        if (imageFile == null && bitmap != null) {
            imageFile = BitmapFileSaver.saveBitmapToFile(bitmap);
        }
        return imageFile;
    }

    public String getImagePath() {
        File file = getImageFile();
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * The field order must match writeToParcel exactly: type, title, text, extra, url, bitmap.
     */
    protected MMCShareMessage(Parcel in) {
        type = in.readInt();
        title = in.readString();
        text = in.readString();
        extra = in.readString();
        url = in.readString();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(extra);
        dest.writeString(url);
        // The whole bitmap is written into the parcel, so a large image makes the Intent extras
        // large.
        dest.writeParcelable(bitmap, flags);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<MMCShareMessage> CREATOR = new Creator<MMCShareMessage>() {
        @Override
        public MMCShareMessage createFromParcel(Parcel in) {
            return new MMCShareMessage(in);
        }

        @Override
        public MMCShareMessage[] newArray(int size) {
            return new MMCShareMessage[size];
        }
    };
}
