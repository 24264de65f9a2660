/*
 * Loads list icons into image views with Glide, and pauses or resumes Glide requests for the
 * context of the last view shown.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 列表图标的加载，加载中和失败时显示默认图标；界面暂停时暂停加载
 */
public class IconLoader {
    private final int defaultIcon;
    private Context context;

    public IconLoader(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void displayIcon(ImageView view, String url) {
        // The context is kept so pause and resume reach the same Glide request manager. Before the
        // first display, or after release, they do nothing.
        context = view.getContext();
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(defaultIcon).error(defaultIcon)).into(view);
    }

    public void pause() {
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }

    public void resume() {
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    public void release() {
        context = null;
    }
}
