// Stand-in for android-gif-drawable's GifDrawable: its decoder is native code for devices only, so
// here it shows the file's first frame through Android's own decoder and does not animate.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(String filePath) throws IOException {
        super(decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("cannot decode " + filePath);
        }
        return bitmap;
    }

    public void start() {
    }

    public void recycle() {
        getBitmap().recycle();
    }

    /** Duration of one loop in ms; a single frame has none. */
    public int getDuration() {
        return 0;
    }
}
