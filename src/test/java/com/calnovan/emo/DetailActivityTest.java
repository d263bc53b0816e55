/*
 * Robolectric tests that start DetailActivity from the manifest's launch intent and check paging,
 * the up button, the ad slot, the wallpaper and save menu actions, tap-to-open in ImageActivity,
 * and how a pinch-zoomed page shares drags with the pager. start() must run first in each test,
 * since touch() and swipe() read the pager and the asset names it records. touch() builds raw
 * touch events and dispatches them to the pager, and swipe() adds the moves and then the looper
 * and draw passes that finish a page turn. The tests expect exactly three images under assets/big.
 */
package com.calnovan.emo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnovan.emo.adapter.PagerAdapter;
import com.calnovan.emo.gallery.GalleryViewPager;
import com.calnovan.emo.gallery.TouchImageView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/**
	 * Puts pointer index 1 into the action's pointer-index bits, so that ACTION_POINTER_DOWN or
	 * ACTION_POINTER_UP combined with it refers to the second finger.
	 */
	private static final int SECOND_FINGER = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private DetailActivity activity;
	private GalleryViewPager pager;
	private String[] names;

	/** Starts the app from the launcher intent that the manifest declares. */
	private void start(Integer currentPage) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calnovan.emo");
		assertEquals(DetailActivity.class.getName(), launch.getComponent().getClassName());
		if (currentPage != null) {
			launch.putExtra("currentPage", currentPage);
		}
		activity = Robolectric.buildActivity(DetailActivity.class, launch).setup().get();
		pager = activity.findViewById(R.id.pager);
		names = activity.getAssets().list("big");
	}

	/** One finger per x, given as a fraction of the pager's width, at half its height. */
	private void touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i] * pager.getWidth();
			coords[i].y = pager.getHeight() / 2f;
		}
		// The sleep gives each event a later uptime than the one before, so gesture and velocity
		// tracking see time pass between events.
		SystemClock.sleep(20);
		long now = SystemClock.uptimeMillis();
		// The pager gets every event first, so its own intercept logic decides whether a drag
		// turns the page or goes to the TouchImageView underneath.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** One finger from fromX to toX, then the frames that let the pager settle. */
	private void swipe(float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX);
		// Four equal steps, so a swipe from 0.9 to 0.1 moves through 0.7, 0.5, 0.3 and 0.1 of the
		// width.
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, toX);
		// Two seconds of main-looper time lets the settle scroll posted after the finger lifts run
		// to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = pager.getRootView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing the view tree runs the pager's computeScroll, which steps its scroller as it
		// settles.
		root.draw(frame);
		root.draw(frame);
	}

	/**
	 * Matching the width and height of the decoded asset is how these tests tell which image a
	 * view, wallpaper or file holds.
	 */
	private void assertSizeOf(String name, int width, int height) throws Exception {
		Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("big/" + name));
		assertEquals(asset.getWidth(), width);
		assertEquals(asset.getHeight(), height);
	}

	private void assertToast(int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private Bitmap wallpaper() {
		// Gives null when no system wallpaper has been set.
		return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void browse() throws Exception {
		start(null);
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(((ViewGroup) activity.findViewById(R.id.ll_ad)).getChildAt(0) instanceof AdView);
		// Three pages, so valid indices are 0 to 2, and the tests below use that range.
		assertEquals(3, names.length);
		assertEquals(names.length, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		swipe(0.9f, 0.1f);
		assertEquals(1, pager.getCurrentItem());
		// currentPage followed the swipe: showNext goes on from the shown page.
		activity.showNext();
		assertEquals(2, pager.getCurrentItem());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		// A fresh activity whose currentPage extra is 2 opens directly on the last page.
		start(2);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void adapterFromListGivesTheSamePages() throws Exception {
		start(null);
		// The List constructor goes through BasePagerAdapter's array conversion, and each page it
		// builds must match the asset at the same index.
		PagerAdapter fromList = new PagerAdapter(activity, Arrays.asList(names));
		assertEquals(names.length, fromList.getCount());
		for (int i = 0; i < names.length; i++) {
			Drawable page = ((ImageView) fromList.instantiateItem(pager, i)).getDrawable();
			assertSizeOf(names[i], page.getIntrinsicWidth(), page.getIntrinsicHeight());
		}
	}

	@Test
	public void setAsWallpaperAndSaveActOnTheShownPage() throws Exception {
		// Storage must report mounted, or both menu actions stop at the no_sdcard toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(null);
		swipe(0.9f, 0.1f);

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertToast(R.string.set_successful);
		// The sizes match page 1, not page 0, which shows that the action used the page the swipe
		// turned to.
		assertSizeOf(names[1], wallpaper().getWidth(), wallpaper().getHeight());

		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertToast(R.string.save_successful);
		Bitmap saved = BitmapFactory.decodeFile(new File(Constant.SAVE_PATH, names[1]).getPath());
		assertSizeOf(names[1], saved.getWidth(), saved.getHeight());
	}

	@Test
	public void withoutStorageNothingIsSetOrSaved() throws Exception {
		// The storage state is never set to mounted here, so both actions report no_sdcard.
		start(null);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertToast(R.string.no_sdcard);
		assertNull(wallpaper());
		// Clearing the toast means the next assertion sees the save action's own toast, not the
		// one left by the wallpaper action.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertToast(R.string.no_sdcard);
		assertFalse(new File(Constant.SAVE_PATH, names[0]).exists());
	}

	@Test
	public void showNextStopsAtTheLastPage() throws Exception {
		start(null);
		activity.showNext();
		activity.showNext();
		assertEquals(2, pager.getCurrentItem());
		// No toast appears while showNext still has a page to go to.
		assertNull(ShadowToast.getTextOfLatestToast());
		activity.showNext();
		assertEquals(2, pager.getCurrentItem());
		assertToast(R.string.last_page);
	}

	@Test
	public void tapOpensTheShownImage() throws Exception {
		start(null);
		swipe(0.9f, 0.1f);
		// A press and release with no movement is a single tap, and the page turns it into a click
		// that opens the full-size image.
		touch(MotionEvent.ACTION_DOWN, 0.3f);
		touch(MotionEvent.ACTION_UP, 0.3f);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(names[1], opened.getStringExtra("fileName"));

		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, opened).setup().get();
		ViewGroup content = image.findViewById(android.R.id.content);
		// ImageActivity sets a bare ImageView as its content, so that view is the content frame's
		// first child.
		Drawable shown = ((ImageView) content.getChildAt(0)).getDrawable();
		assertSizeOf(names[1], shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
	}

	@Test
	public void zoomedPageKeepsDragsUntilItsEdge() throws Exception {
		start(null);
		// Pinch: the first finger stays, the second moves away from it.
		touch(MotionEvent.ACTION_DOWN, 0.1f);
		touch(MotionEvent.ACTION_POINTER_DOWN | SECOND_FINGER, 0.1f, 0.4f);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 0.1f, 0.4f + 0.1f * i);
		}
		touch(MotionEvent.ACTION_POINTER_UP | SECOND_FINGER, 0.1f, 0.9f);
		touch(MotionEvent.ACTION_UP, 0.1f);
		TouchImageView page = pager.mCurrentView;
		assertFalse(page.pagerCanScroll());
		float[] matrix = new float[9];
		page.getImageMatrix().getValues(matrix);
		// MTRANS_X is the image's left edge in the view, the same value TouchImageView keeps in
		// its left field.
		float left = matrix[Matrix.MTRANS_X];

		// A short drag pans the zoomed image and leaves the page as it is.
		swipe(0.6f, 0.5f);
		page.getImageMatrix().getValues(matrix);
		assertTrue(matrix[Matrix.MTRANS_X] < left);
		assertFalse(page.onRightSide);
		assertEquals(0, pager.getCurrentItem());

		// A long one stops at the image's right edge; the next drag that way turns the page.
		swipe(0.9f, 0.1f);
		assertTrue(page.onRightSide);
		assertEquals(0, pager.getCurrentItem());
		swipe(0.9f, 0.1f);
		assertEquals(1, pager.getCurrentItem());
	}
}
