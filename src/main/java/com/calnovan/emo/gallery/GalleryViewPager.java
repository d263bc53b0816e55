package com.calnovan.emo.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that only turns pages when the current image allows it, or when a drag moves past the
 * edge the image sits against.
 */
public class GalleryViewPager extends ViewPager{

	PointF last;
	/**
	 * Must be set by the adapter before any touch arrives, because both touch handlers read it.
	 */
	public TouchImageView mCurrentView;
	
	public GalleryViewPager(Context context) {
		super(context);
	}
	
	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns the offset of the first pointer from the last ACTION_DOWN, otherwise null. For
	 * example, down at x=100 and move to x=60 gives {-40, 0}. DOWN must come before UP or MOVE.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		float[] difference = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				last = new PointF(event.getX(0), event.getY(0));
				break;
			// on up or move, return the offset from the last down position
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				PointF curr = new PointF(event.getX(0), event.getY(0));
				difference = new float[] { curr.x - last.x, curr.y - last.y };
				break;
		}
		
		return difference;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rt = false;
		// do this before we consume the event
		
		if((event.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_UP){
			// UP always reaches the pager, even when none of the branches below forward it, so a
			// drag in progress can still end.
			super.onTouchEvent(event);
		}
		
		
		float[] difference = handleMotionEvent(event);

		// A negative dx means the finger moved left. That drag only goes to the pager when the
		// image is at its right edge, and the mirror case applies at the left edge.
		if (mCurrentView.pagerCanScroll()) {
			rt = super.onTouchEvent(event);

		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			// if we are at the right end of the view and are trying to scroll right.
			rt = super.onTouchEvent(event);

		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			// if we are at the left end of the view and are trying to scroll left.
			rt = super.onTouchEvent(event);

		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			// no offset available, but we are at either end of the view.
			rt = super.onTouchEvent(event);
		}
		// Returning false lets the event go unconsumed.
		return rt;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean rt = false;
		if((event.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_UP){
			// do this before we consume the event
			super.onInterceptTouchEvent(event);
		}
		// Seeing DOWN here records the start point that the later move and up events measure from.
		float[] difference = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()) {
			// Any exception from the base class is treated as not intercepting.
			try{
				rt = super.onInterceptTouchEvent(event);
			} catch (Exception e){
				return false;
			}
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			// if we are at the right end of the view and are trying to scroll right.
			rt = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			// if we are at the left end of the view and are trying to scroll left.
			rt = super.onInterceptTouchEvent(event);
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			// no offset available, but we are at either end of the view.
			rt = super.onInterceptTouchEvent(event);
		}
		return rt;
	}
}
