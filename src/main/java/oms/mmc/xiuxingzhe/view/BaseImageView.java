/*
 * Abstract ImageView that draws its drawable cut to the shape of a mask bitmap supplied by the
 * subclass through getBitmap(). onDraw renders the drawable into a view-sized ARGB_4444 bitmap and
 * composites the mask over it with DST_IN, so only pixels under the mask's opaque area survive. It
 * draws the result and keeps it behind a SoftReference, together with the drawable it came from.
 * Later frames reuse that bitmap until the drawable or view size changes or the reference is
 * cleared, and then rebuild it.
 */
package oms.mmc.xiuxingzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public abstract class BaseImageView extends ImageView {
	private static final String logTag = BaseImageView.class.getSimpleName();

	/**
	 * DST_IN keeps destination pixels scaled by the source alpha: where the mask is opaque the
	 * image stays, where it is transparent the image is erased.
	 */
	private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	protected Context context;

	/**
	 * The GC may clear a soft reference under memory pressure; onDraw then sees null and rebuilds
	 * the masked bitmap.
	 */
	private SoftReference<Bitmap> cachedBitmapRef;

	/**
	 * Drawable the cached bitmap was rendered from; if getDrawable() returns a different object,
	 * the cache is discarded.
	 */
	private Drawable cachedDrawable;

	private Paint paint;

	public BaseImageView(Context context) {
		super(context);
		init(context);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * The mask is drawn unscaled at the origin, so it must match the view size to cover the whole
	 * image.
	 */
	public abstract Bitmap getBitmap();

	/**
	 * Recycled at the end of every rebuild, so each rebuild fetches a fresh mask through
	 * getBitmap().
	 */
	private Bitmap cachedBitmap;

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			super.onDraw(canvas);
			return;
		}
		// Offscreen layer covering the view; the finally block pops it with restoreToCount even
		// when drawing throws.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		try {
			Bitmap bitmap = cachedBitmapRef != null ? cachedBitmapRef.get() : null;
			// The cache is stale if the drawable was swapped or the view resized, e.g. a bitmap
			// built at 100x100 while the view is now 120x120.
			if (bitmap != null && (getDrawable() != cachedDrawable || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())) {
				bitmap = null;
			}
			boolean rebuilt = false;
			if (bitmap == null || bitmap.isRecycled()) {
				final Drawable drawable = getDrawable();
				if (drawable != null) {
					// ARGB_4444 uses half the memory of ARGB_8888 and still carries the alpha
					// channel the mask relies on.
					bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
					Canvas bitmapCanvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, getWidth(), getHeight());
					drawable.draw(bitmapCanvas);

					if (cachedBitmap ==null || cachedBitmap.isRecycled()) {
						cachedBitmap = getBitmap();
					}
					paint.reset();
					paint.setFilterBitmap(false);
					paint.setXfermode(dstInXfermode);
					bitmapCanvas.drawBitmap(cachedBitmap, 0, 0, paint);

					paint.setXfermode(null);
					// The fresh bitmap is drawn here, and rebuilt makes the check below return so
					// it is not drawn a second time.
					canvas.drawBitmap(bitmap, 0, 0, paint);

					cachedBitmapRef = new SoftReference<Bitmap>(bitmap);
					cachedDrawable = drawable;
					rebuilt = true;
					cachedBitmap.recycle();
				}
			}

			// With no drawable, bitmap stays null and nothing is drawn this frame.
			if (bitmap == null || rebuilt) {
				return;
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
		} catch (Exception e) {
			System.gc();
			Log.e(logTag, String.format("Failed to draw, Id :: %s. Error occurred :: %s", getId(), e.toString()));
		} finally {
			canvas.restoreToCount(saveCount);
		}
	}
}
