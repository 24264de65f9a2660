package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.PhotoSelectActivity;

/**
 * Lets the user take a photo or pick photos from the gallery (PhotoSelectActivity) and delivers
 * the file paths to its Callback. The host forwards onActivityResult. Unless the originals are
 * kept, each image is scaled down and saved again as JPEG with the output quality.
 */
public class ImageChooser {

    public static final int REQUEST_CAMERA = 3101;
    public static final int REQUEST_GALLERY = 3102;
    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    private Callback callback;
    private boolean keepOriginal = true;
    private int outputQuality = 90;
    private File cameraFile;

    public interface Callback {
        /** One photo: from the camera ("" when it took none), or the only one picked in the gallery. */
        void deliverImage(String path);

        /** The photos picked in the gallery, when more than one. */
        void deliverImages(List<String> paths);
    }

    public ImageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setKeepOriginal(boolean keepOriginal) {
        this.keepOriginal = keepOriginal;
    }

    public void setOutputQuality(int outputQuality) {
        this.outputQuality = outputQuality;
    }

    /**
     * Asks camera or gallery. alreadySelected is the number of images the host holds already,
     * which the gallery counts against its limit. Item 1 of the list is the gallery.
     */
    public void showChooseDialog(final int alreadySelected) {
        new AlertDialog.Builder(activity).setTitle(R.string.xiuxing_upload_avatar)
                .setItems(R.array.Xiuxing_uploadFile_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            openGallery(alreadySelected);
                        } else {
                            openCamera();
                        }
                    }
                }).show();
    }

    public void openGallery(int alreadySelected) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("photo_has_select", alreadySelected);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void openCamera() {
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
                : activity.getCacheDir(), "camera");
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Handles only its own request codes; other results are left to the host. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            if (cameraFile != null && cameraFile.length() > 0) {
                callback.deliverImage(process(cameraFile.getAbsolutePath()));
            } else {
                callback.deliverImage("");
            }
        } else if (requestCode == REQUEST_GALLERY) {
            ArrayList<String> picked = data == null ? null : data.getStringArrayListExtra("result_photo_data");
            if (picked == null) {
                callback.deliverImages(null);
                return;
            }
            if (picked.size() == 1) {
                callback.deliverImage(process(picked.get(0)));
                return;
            }
            List<String> paths = new ArrayList<String>();
            for (String path : picked) {
                paths.add(process(path));
            }
            callback.deliverImages(paths);
        }
    }

    /** Returns the path to hand on: the original, or a scaled JPEG copy in the cache dir. */
    private String process(String path) {
        if (keepOriginal || path == null) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(activity.getCacheDir(), "chooser");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, outputQuality, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            Logger.d("ImageChooser: " + e);
            return path;
        } finally {
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
