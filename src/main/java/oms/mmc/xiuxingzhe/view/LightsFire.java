/*
 * Draws a wavering flame from one drawable. Once the view has a size, the drawable is scaled to
 * it, set as a clamped BitmapShader and mapped onto a five-point fan (a centre plus the four
 * corners) whose texture coordinates match its vertices. Each onDraw picks a random alpha, moves
 * the centre vertex to a random point near the middle, slides the sampled top edge sideways and
 * draws the fan shrunk towards the bottom centre.
 */
package oms.mmc.xiuxingzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.util.RandomUtil;

/**
 * 灯火
 *
 */
public class LightsFire extends View {
	private final Paint mLightsPaint = new Paint();
	private final Matrix mTransform = new Matrix();
	private final Matrix mInverseTransform = new Matrix();

    /**
     * Gives triangles 0-1-2, 0-2-3, 0-3-4 and 0-4-1 around hub vertex 0; the last index closes the
     * fan.
     */
    private final short[] indices = {0, 1, 2, 3, 4, 1};
    private final float[] verts = new float[10];
    private final float[] tex = new float[10];
    
    private Bitmap mLightBitmap;
    private int mEgdeWidth;
    
	@SuppressLint("NewApi")
	public LightsFire(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (NetworkUtil.needsSoftwareLayer()) {
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        mLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_deng_huo);
    }
	
	private void setPoint(float[] array, int index, float x, float y) {
		array[index*2 + 0] = x;
		array[index*2 + 1] = y;
	}

    @Override
	protected void onDraw(Canvas canvas) {
    	canvas.save();
    	
    	mLightsPaint.setAlpha(205 + RandomUtil.nextRandom(50));
    	
    	float[] points = new float[] {
    			(float) getWidth() * 0.4f + RandomUtil.nextRandom((int) (getWidth() * 0.2f)),
    			(float) getHeight() * 0.48f + RandomUtil.nextRandom((int) (getHeight() * 0.12f))
    	};
    	
    	// Mapped through the inverse so the point lands at the chosen view position after
    	// canvas.concat(mTransform).
    	mInverseTransform.mapPoints(points);
    	setPoint(verts, 0, points[0], points[1]);
    	
    	// Both top points shift by the same amount, so the sampled edge stays w minus mEgdeWidth
    	// wide: for w = 400 it runs from r to 340 + r.
    	int random = RandomUtil.nextRandom(mEgdeWidth);
    	setPoint(tex, 1, random, 0.0f);
    	setPoint(tex, 2, getWidth() - mEgdeWidth + random, 0.0f);
    	
    	canvas.concat(mTransform);
    	// The pivot at the bottom centre keeps the flame's base in place.
    	canvas.scale(0.6f, 0.7f, getWidth() / 2, getHeight());
    	canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 10, verts, 0, tex, 0, null, 0, indices, 0, 6, mLightsPaint);
    	canvas.restore();
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0) {
			mEgdeWidth = (int) (w * 0.15f);
			// Scaled to exactly w by h, so texture coordinates in view pixels address bitmap
			// pixels one to one.
			mLightBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_deng_huo), w, h, true);
			BitmapShader shader = new BitmapShader(mLightBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mLightsPaint.setShader(shader);
			
			setPoint(tex, 0, w / 2f, h / 2f);
			setPoint(tex, 1, mEgdeWidth / 2, 0);
			setPoint(tex, 2, w - mEgdeWidth / 2, 0);
			setPoint(tex, 3, w, h);
			setPoint(tex, 4, 0, h);
			
			setPoint(verts, 0, w / 2f, h / 2f);
			setPoint(verts, 1, 0, 0);
			setPoint(verts, 2, w, 0);
			setPoint(verts, 3, w, h);
			setPoint(verts, 4, 0, h);
			
			mTransform.invert(mInverseTransform);
		}
	}
}
