/*
 * Gallery subclass that gives each child a cover-flow look by turning its signed offset from the
 * gallery centre into a fade, desaturation, a Y-axis tilt, shrinking and a sideways nudge.
 * setAdapter accepts only a CoverFlowAdapter, whose getView wraps every item in a
 * FancyCoverFlowItemWrapper. getChildStaticTransformation casts each child to that wrapper and
 * pushes saturation into it, while alpha and the matrix go back through the Transformation.
 * Setters only store values, and the reflection setters also make the adapter rebuild its views.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.R;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;

public class FancyCoverFlowBackup extends Gallery {

	/**
	 * One camera is reused for every child, and save/restore around each rotation keeps one
	 * child's tilt from carrying into the next.
	 */
	private Camera camera;

	private float unselectedAlpha = 1.0f;
	/**
	 * Stays 0 unless set, so the saturation and scale branches in getChildStaticTransformation run
	 * by default; setting the value to 1 turns each branch off.
	 */
	private float unselectedSaturation;
	private float unselectedScale;
	private float reflectionRatio = 0.4f;
	private int reflectionGap = 20;
	private boolean reflectionEnabled = false;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	/**
	 * Integer.MAX_VALUE, the XML default, means the distance is worked out from the widths at draw
	 * time instead of being a fixed pixel value.
	 */
	private int actionDistance;

	public FancyCoverFlowBackup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		this.initAttributes(attrs);
	}

	public FancyCoverFlowBackup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		initAttributes(attrs);
	}

	private void initView() {
		this.camera = new Camera();
		this.setSpacing(0);
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, Integer.MAX_VALUE);
		a.recycle();
	}

	public int getActionDistance() {
		return actionDistance;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		final FancyCoverFlowItemWrapper item = (FancyCoverFlowItemWrapper) child;
		if (Build.VERSION.SDK_INT >= 16) {
			item.invalidate();
		}

		final int coverFlowWidth = getWidth();
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = item.getWidth();
		int childHeight = item.getHeight();
		final int childCenter = item.getLeft() + childWidth / 2;
		// This is the offset at which the effect peaks. By default it is half of gallery width
		// plus child width, so widths of 1000 and 200 give 600, and a child reaches ±1 only when
		// its centre is 600px off centre.
		int half = (actionDistance == Integer.MAX_VALUE ? (int) ((coverFlowWidth + childWidth) / 2f) : actionDistance);

		// Normalised offset, clamped to [-1, 1] and negative left of centre. With half at 600, a
		// child centred at 800 in a 1000px gallery gives (800-500)/600 = 0.5.
		float rotationAngle = Math.min(1.0f, Math.max(-1.0f, 1.0f / half * (childCenter - coverFlowCenter)));

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		if (unselectedAlpha != 1) {
			// Blends linearly from 1 at the centre to unselectedAlpha at the edge; an
			// unselectedAlpha of 0.2 at offset 0.5 gives 0.6.
			final float alphaAmount = (unselectedAlpha - 1) * Math.abs(rotationAngle) + 1;
			t.setAlpha(alphaAmount);
		}

		if (unselectedSaturation != 1) {
			// Set saturation
			final float sat = (unselectedSaturation - 1) * Math.abs(rotationAngle) + 1;
			item.setSaturation(sat);
		}

		final Matrix imageMatrix = t.getMatrix();

		if (maxRotation != 0) {
			// Tilts away from the offset side. An offset of 0.5 with maxRotation 75 gives -37.5,
			// which the int cast truncates to -37 degrees.
			final int rotationAngleAmount = (int) (-rotationAngle * maxRotation);
			camera.save();
			camera.rotateY(rotationAngleAmount);
			camera.getMatrix(imageMatrix);
			camera.restore();
		}

		if (unselectedScale != 1) {
			// 使用Matrix缩放
			float scale = 0.5f * (1 - Math.abs(rotationAngle)) * (1 - Math.abs(rotationAngle)) * (1 - Math.abs(rotationAngle)) + 0.5f;

			float translateX = childWidth / 2f;
			float translateY = childHeight * scaleDownGravity;

			// The pre-translate is applied before the camera rotation already in the matrix, so
			// both tilt and scale pivot on (childWidth/2, childHeight*scaleDownGravity) rather
			// than on the child's top-left corner.
			imageMatrix.preTranslate(-translateX, -translateY);
			imageMatrix.postScale(scale, scale);
			imageMatrix.postTranslate(translateX, translateY);

			if (rotationAngle != 0) {
				// Parabola in |offset| that is 0 at the centre, peaks at 1 when |offset| is 0.4
				// and drops to -1.25 at the edge. The 25dp shift therefore pushes near-centre
				// children outward and pulls far ones back in.
				double ratio = (-1 / (0.4 * 0.4) * (Math.abs(rotationAngle) - 0.4)
						* (Math.abs(rotationAngle) - 0.4) + 1);
				// 根据横轴的旋转角度向左/ 右偏移X轴
				ratio *= rotationAngle > 0 ? 1 : -1;
				imageMatrix.postTranslate((float) (CommonUtils.dpToPx(getContext(), 25.0f) * ratio), 0);
			}
		}

		return true;
	}

	public int getMaxRotation() {
		return maxRotation;
	}

	public int getReflectionGap() {
		return reflectionGap;
	}

	public float getReflectionRatio() {
		return reflectionRatio;
	}

	public float getScaleDownGravity() {
		return scaleDownGravity;
	}

	public float getUnselectedAlpha() {
		return unselectedAlpha;
	}

	public float getUnselectedSaturation() {
		return unselectedSaturation;
	}

	public float getUnselectedScale() {
		return unselectedScale;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Required because CoverFlowAdapter.getView wraps items in FancyCoverFlowItemWrapper, the
		// type getChildStaticTransformation casts each child to.
		if (!(adapter instanceof CoverFlowAdapter))
			throw new ClassCastException(FancyCoverFlowBackup.class.getSimpleName()
					+ " only works in conjunction with a "
					+ CoverFlowAdapter.class.getSimpleName());

		super.setAdapter(adapter);
	}

	public void setMaxRotation(int maxRotationAngle) {
		this.maxRotation = maxRotationAngle;
	}

	/**
	 * notifyDataSetChanged makes the gallery ask the adapter for fresh item views, so the new
	 * value can take effect.
	 */
	public void setReflectionEnabled(boolean b){
		reflectionEnabled = b;
		if(getAdapter()!=null){
			((CoverFlowAdapter)getAdapter()).notifyDataSetChanged();
		}
	}

	public void setReflectionGap(int reflectionGap) {
		this.reflectionGap = reflectionGap;
		if(getAdapter()!=null){
			((CoverFlowAdapter)getAdapter()).notifyDataSetChanged();
		}
	}

	public void setReflectionRatio(float reflectionRatio) {
		// The check runs before the field is written, so a rejected value leaves the old ratio in
		// place.
		if (reflectionRatio <= 0 || reflectionRatio > 0.5f)
			throw new IllegalArgumentException(
					"reflectionRatio may only be in the interval (0, 0.5]");

		this.reflectionRatio = reflectionRatio;
		if(getAdapter()!=null){
			((CoverFlowAdapter)getAdapter()).notifyDataSetChanged();
		}
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		// Gallery keeps its own copy, and this copy drives the alpha blend in
		// getChildStaticTransformation.
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}
}
