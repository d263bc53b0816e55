package com.calnovan.emo.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image fits the view at first, zooms with a pinch up to MAX_ZOOM times that size
 * and, while zoomed, pans with a drag without leaving its edges. A tap without a drag clicks.
 * GalleryViewPager reads pagerCanScroll(), onLeftSide and onRightSide to decide whether a drag
 * turns the page.
 */
public class TouchImageView extends ImageView {

	static final float MAX_ZOOM = 3f;

	/**
	 * True while the image's left (right) edge lies on the view's.
	 */
	public boolean onLeftSide = true, onRightSide = true;

	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size, and the image's top left corner in the view.
	 */
	private float zoom = 1f, left, top;

	private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
			new ScaleGestureDetector.SimpleOnScaleGestureListener() {

				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
					// The point between the fingers stays where it is.
					left = detector.getFocusX() - (detector.getFocusX() - left) * newZoom / zoom;
					top = detector.getFocusY() - (detector.getFocusY() - top) * newZoom / zoom;
					zoom = newZoom;
					place();
					return true;
				}
			});

	private final GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
						float distanceY) {
					left -= distanceX;
					top -= distanceY;
					place();
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return performClick();
				}
			});

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public boolean pagerCanScroll() {
		return zoom == 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	/**
	 * Scales the image to its fitted size times zoom. On each axis it is centred where it is
	 * smaller than the view, and otherwise kept covering the view.
	 */
	private void place() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = zoom * Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		float width = d.getIntrinsicWidth() * scale, height = d.getIntrinsicHeight() * scale;
		left = clamp(left, getWidth() - width);
		top = clamp(top, getHeight() - height);
		onLeftSide = left >= 0;
		onRightSide = left <= getWidth() - width;
		matrix.setScale(scale, scale);
		matrix.postTranslate(left, top);
		setImageMatrix(matrix);
	}

	/**
	 * The start of the image on an axis with room to spare (negative when the image is larger).
	 */
	private static float clamp(float start, float room) {
		return room >= 0 ? room / 2 : Math.max(room, Math.min(0, start));
	}
}
