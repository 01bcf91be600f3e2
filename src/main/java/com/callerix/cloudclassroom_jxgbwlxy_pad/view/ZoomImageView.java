/*
 * Shows the drawable through a matrix that starts fitted and centred. Pinching scales it between
 * the fitted scale and four times that, and dragging moves it while zoomed. After every change
 * keepInside shifts the matrix, so the image stays centred on any axis where it is smaller than
 * the view and leaves no gap on any axis where it is larger.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可单指拖动的图片；图片先按视图大小居中放下
 */
public class ZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/** 放下整张图时的缩放 */
	private float fitScale = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				// Turns the gesture into a clamped target scale, then into a factor relative to
				// the current scale. Example: fitScale 0.5, scale 1.8 and gesture 1.5 give a
				// target of 2.7, capped to 2.0, so the factor is about 1.11.
				float factor = Math.max(fitScale, Math.min(fitScale * 4, scale * detector.getScaleFactor())) / scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** 整张图居中放下 */
	private void fit() {
		// Skipped until a drawable is set and the view has a width; onSizeChanged runs it again
		// once the view is laid out.
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		float dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight();
		// Example: an 800×600 view and a 1600×900 image give min(0.5, 0.67) = 0.5, which makes the
		// image 800×450, then moved down by 75.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading only the x scale is enough, because the matrix only ever gets uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/** 图比视图小的方向居中，大的方向不留空边 */
	private void keepInside() {
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(rect);
		// Example on a larger axis: an image 1000 wide in an 800 view with its left at 50 gives dx
		// = -50, so the left edge meets the view's edge.
		float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
				: Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
		float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
				: Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		// The 1% margin keeps float rounding at the clamped minimum from counting as zoomed.
		boolean zoomed = currentScale() > fitScale * 1.01f;
		// 放大时自己处理拖动，不让外面的 ViewPager 翻页
		getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging is off while a pinch runs. The last position is still updated, so the first
			// move after a pinch does not jump.
			if (zoomed && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}
}
