/*
 * A process-wide singleton that, once init has supplied a context, reads the media store's images
 * newest first, joins each to its thumbnail path, and groups them by the media store's bucket id.
 * getBuckets caches what scan returns and rescans only on request, so callers share one list
 * object until a refresh. scan reads the thumbnail table first, then walks the image rows and adds
 * every item both to the all-pictures bucket and to its own album.
 */
package oms.mmc.xiuxingzhe.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.ImageBucket;
import oms.mmc.xiuxingzhe.bean.ImageItem;

/**
 * Reads the device's pictures from the media store and groups them into albums (buckets). The
 * first bucket always holds every picture, so the list is never empty.
 */
public class ImageDataManager {

    private static ImageDataManager instance;

    /**
     * Set by init to the application context. scan dereferences it, so init must run before the
     * first getBuckets call.
     */
    private Context context;
    private List<ImageBucket> buckets;

    private ImageDataManager() {
    }

    public static synchronized ImageDataManager getInstance() {
        if (instance == null) {
            instance = new ImageDataManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Scans again when refresh is true or nothing has been scanned yet; otherwise returns the
     * buckets of the last scan.
     */
    public synchronized List<ImageBucket> getBuckets(boolean refresh) {
        if (buckets == null || refresh) {
            // The scan runs while the lock is held, so a second caller waits for it rather than
            // scanning in parallel. The previous list is replaced, not emptied.
            buckets = scan();
        }
        return buckets;
    }

    private List<ImageBucket> scan() {
        ImageBucket all = new ImageBucket();
        all.bucketName = context.getString(R.string.xiuxing_photo_bucket_all);
        all.imageList = new ArrayList<ImageItem>();
        // Keeps albums in the order of their first row. Rows arrive newest first, so the album
        // with the most recently modified picture comes right after the all-pictures bucket.
        LinkedHashMap<String, ImageBucket> byId = new LinkedHashMap<String, ImageBucket>();

        ContentResolver resolver = context.getContentResolver();
        HashMap<String, String> thumbnails = readThumbnails(resolver);
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String path = cursor.getString(1);
                // Rows without a file path are skipped, so they count in no bucket.
                if (path == null) {
                    continue;
                }
                ImageItem item = new ImageItem(path);
                // Null when the image has no thumbnail row. The same ImageItem instance goes into
                // both the all-pictures list and its album's list.
                item.thumbnailPath = thumbnails.get(id);
                all.imageList.add(item);

                String bucketId = cursor.getString(2);
                // The cursor may return a null bucket id and LinkedHashMap accepts a null key, so
                // images without one are grouped into a single album.
                ImageBucket bucket = byId.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    byId.put(bucketId, bucket);
                }
                bucket.imageList.add(item);
                bucket.count++;
            }
        } catch (Exception e) {
            // On a failed query or read, the images read so far are kept, and the all-pictures
            // bucket is still returned.
            Logger.d("读取相册失败:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        all.count = all.imageList.size();

        List<ImageBucket> result = new ArrayList<ImageBucket>();
        result.add(all);
        result.addAll(byId.values());
        return result;
    }

    /**
     * Maps image id to the path of its thumbnail, for the pictures that have one.
     */
    private HashMap<String, String> readThumbnails(ContentResolver resolver) {
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // A later row with the same image id replaces the earlier path. If the query
                // fails, the map stays empty or partial and those images get no thumbnail.
                thumbnails.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Logger.d("读取缩略图失败:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbnails;
    }
}
