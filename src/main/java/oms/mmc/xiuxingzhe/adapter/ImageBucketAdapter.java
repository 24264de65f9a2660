/*
 * Binds ImageBucket entries to rows through a ViewHolder and loads each album cover through one
 * ImageLoader shared by every row. The cover ImageView's tag holds the path of the picture asked
 * for. coverCallback compares that tag with the path handed back, so a bitmap meant for an album
 * the row no longer shows is ignored.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.ImageBucket;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import oms.mmc.xiuxingzhe.util.ImageLoader;

/**
 * Album list of the photo picker: cover picture (the album's first image), name and picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ImageBucket> buckets;
    /**
     * One loader serves all rows and lives as long as the adapter.
     */
    private ImageLoader imageLoader = new ImageLoader();

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        this.inflater = LayoutInflater.from(context);
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xiuxing_photo_bucket_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.xiuxing_photo_bucket_cover);
            holder.name = (TextView) convertView.findViewById(R.id.xiuxing_photo_bucket_name);
            holder.count = (TextView) convertView.findViewById(R.id.xiuxing_photo_bucket_count);
            // The holder is stored on the row, so a recycled view skips the three findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = buckets.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(String.valueOf(bucket.count));
        // The default icon and a null tag are set before any new request. A recycled row therefore
        // neither shows the old album's cover nor accepts its late bitmap.
        holder.cover.setImageResource(R.drawable.xiuxing_photo_default_icon);
        holder.cover.setTag(null);
        // An album with no images keeps the default icon. Its null tag can never match, because
        // the callback requires a non-null path.
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            ImageItem first = bucket.imageList.get(0);
            // The tag is set before loadImage, so a callback that comes during the call already
            // finds the path to compare.
            holder.cover.setTag(first.imagePath);
            imageLoader.loadImage(holder.cover, first.thumbnailPath, first.imagePath, coverCallback);
        }
        return convertView;
    }

    /**
     * Sets the cover only if the row still shows the album the picture was asked for.
     */
    private ImageLoader.ImageCallback coverCallback = new ImageLoader.ImageCallback() {
        @Override
        public void onImageLoaded(ImageView iv, Bitmap bmp, Object... params) {
            // A missing view, bitmap or path, or a path that differs from the view's current tag,
            // leaves the image as it is.
            if (iv != null && bmp != null && params.length > 0 && params[0] != null
                    && params[0].equals(iv.getTag())) {
                iv.setImageBitmap(bmp);
            }
        }
    };

    /**
     * Cached view lookups for one row, kept in the row's tag.
     */
    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
