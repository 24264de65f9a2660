/*
 * AppCompatImageView that shows its drawable clipped to an oval and then passed through
 * roundBitmap. onDraw renders the drawable at view size and masks it with DST_IN against the oval
 * from createCircle. It caches the masked bitmap in a WeakReference and draws roundBitmap's output
 * of it each frame. invalidate() drops the cached image and recycles the mask, so the next draw
 * rebuilds both.
 */
package oms.mmc.xiuxingzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CircleWhileImageView extends AppCompatImageView {
	private static final String logTag = BaseImageView.class.getSimpleName();

	private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	protected Context context;

	/**
	 * A weak reference is cleared at the first GC with no other strong reference, so the masked
	 * bitmap may be rebuilt often.
	 */
	private WeakReference<Bitmap> cachedBitmapRef;

	private Paint paint;

	public CircleWhileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleWhileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Mask with an opaque black oval inscribed in width x height and transparent corners; only its
	 * alpha matters under DST_IN.
	 */
	public static Bitmap createCircle(int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		canvas.drawOval(new RectF(0, 0, width, height), paint);
		return result;
	}


	/**
	 * The square output side is the longer dimension plus 14. For a 100x80 bitmap: roundPx is 100,
	 * output 114x114, the image is stretched into (7,7)-(93,93), and the oval covers
	 * (0,0)-(100,100). Inside the oval, DST_ATOP keeps the image's pixels and fills its
	 * transparent pixels with the paint's white. The image's own aspect ratio is not kept.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap) {
		float width =bitmap.getWidth();
		float height = bitmap.getHeight();
		float roundPx = width < height ? height : width;
		width= roundPx+14;
		height = roundPx+14;
		Bitmap output = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final RectF rectF = new RectF(5+2, 5+2, width-21, width-21);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(bitmap,null,rectF,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

		canvas.drawOval(new RectF(0, 0, width-14, width-14), paint);
		return output;
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public Bitmap getBitmap() {
		return createCircle(getWidth(), getHeight());
	}

	@Override
	public void invalidate() {
		// Clearing the reference and recycling the mask makes the next onDraw rebuild the masked
		// bitmap and call getBitmap() again.
		cachedBitmapRef = null;
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
		}
		super.invalidate();
	}

	private Bitmap cachedBitmap;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			super.onDraw(canvas);
			return;
		}
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		try {
			Bitmap bitmap = cachedBitmapRef != null ? cachedBitmapRef.get() : null;
			if (bitmap == null || bitmap.isRecycled()) {
				final Drawable drawable = getDrawable();
				if (drawable != null) {
					bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, getWidth(), getHeight());
					drawable.draw(bitmapCanvas);

					if (cachedBitmap == null || cachedBitmap.isRecycled()) {
						cachedBitmap = getBitmap();
					}
					paint.reset();
					paint.setFilterBitmap(false);
					paint.setXfermode(dstInXfermode);
					bitmapCanvas.drawBitmap(cachedBitmap, 0, 0, paint);
					// Only the masked image is cached; roundBitmap allocates a new bitmap on every
					// draw.
					cachedBitmapRef = new WeakReference<Bitmap>(bitmap);
				}
			}

			if (bitmap == null) {
				return;

			}
			paint.setXfermode(null);
			canvas.drawBitmap(roundBitmap(bitmap), 0, 0, paint);
		} catch (Exception e) {
			System.gc();
			Log.e(logTag, String.format("Failed to draw, Id :: %s. Error occurred :: %s", getId(), e.toString()));
		} finally {
			canvas.restoreToCount(saveCount);
		}
	}
}
