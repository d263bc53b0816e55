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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		SystemClock.sleep(20);
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1,
				1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** One finger from fromX to toX, as fractions of the pager's width, then the frames that settle the pager. */
	private void swipe(float fromX, float toX) {
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, fromX * w, y);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, (fromX + (toX - fromX) * i / 4) * w, y);
		}
		touch(MotionEvent.ACTION_UP, toX * w, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = pager.getRootView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(frame);
		root.draw(frame);
	}

	private TouchImageView shownPage() {
		return pager.mCurrentView;
	}

	private Bitmap asset(String name) throws Exception {
		return BitmapFactory.decodeStream(activity.getAssets().open("big/" + name));
	}

	private void assertToast(int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browse() throws Exception {
		start(null);
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(((LinearLayout) activity.findViewById(R.id.ll_ad)).getChildAt(0) instanceof AdView);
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

		start(2);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void adapterFromListGivesTheSamePages() throws Exception {
		start(null);
		PagerAdapter fromList = new PagerAdapter(activity, Arrays.asList(names));
		PagerAdapter fromArray = new PagerAdapter(activity, names);
		assertEquals(fromArray.getCount(), fromList.getCount());
		for (int i = 0; i < names.length; i++) {
			ImageView a = (ImageView) fromList.instantiateItem(pager, i);
			ImageView b = (ImageView) fromArray.instantiateItem(pager, i);
			assertEquals(b.getDrawable().getIntrinsicWidth(), a.getDrawable().getIntrinsicWidth());
			assertEquals(b.getDrawable().getIntrinsicHeight(), a.getDrawable().getIntrinsicHeight());
		}
	}

	@Test
	public void setAsWallpaperAndSaveActOnTheShownPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(null);
		swipe(0.9f, 0.1f);
		Bitmap shown = asset(names[1]);

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertToast(R.string.set_successful);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(shown.getWidth(), wallpaper.getWidth());
		assertEquals(shown.getHeight(), wallpaper.getHeight());

		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertToast(R.string.save_successful);
		File saved = new File(Constant.SAVE_PATH, names[1]);
		Bitmap read = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(shown.getWidth(), read.getWidth());
		assertEquals(shown.getHeight(), read.getHeight());
	}

	@Test
	public void withoutStorageNothingIsSetOrSaved() throws Exception {
		start(null);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertToast(R.string.no_sdcard);
		assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertToast(R.string.no_sdcard);
		assertFalse(new File(Constant.SAVE_PATH, names[0]).exists());
	}

	@Test
	public void showNextStopsAtTheLastPage() throws Exception {
		start(null);
		activity.showNext();
		assertEquals(1, pager.getCurrentItem());
		activity.showNext();
		assertEquals(2, pager.getCurrentItem());
		assertNull(ShadowToast.getTextOfLatestToast());
		activity.showNext();
		assertEquals(2, pager.getCurrentItem());
		assertToast(R.string.last_page);
	}

	@Test
	public void tapOpensTheShownImage() throws Exception {
		start(null);
		swipe(0.9f, 0.1f);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(names[1], opened.getStringExtra("fileName"));

		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, opened).setup().get();
		View content = image.findViewById(android.R.id.content);
		ImageView view = (ImageView) ((android.view.ViewGroup) content).getChildAt(0);
		assertEquals(asset(names[1]).getWidth(), view.getDrawable().getIntrinsicWidth());
		assertEquals(asset(names[1]).getHeight(), view.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void zoomedPageKeepsDragsUntilItsEdge() throws Exception {
		start(null);
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		// Pinch: the first finger stays, the second moves away from it.
		touch(MotionEvent.ACTION_DOWN, 0.1f * w, y);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.1f * w, y, 0.4f * w, y);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 0.1f * w, y, (0.4f + 0.1f * i) * w, y);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.1f * w, y, 0.9f * w, y);
		touch(MotionEvent.ACTION_UP, 0.1f * w, y);
		TouchImageView page = shownPage();
		assertFalse(page.pagerCanScroll());
		float[] before = new float[9], after = new float[9];
		page.getImageMatrix().getValues(before);

		swipe(0.6f, 0.5f);
		page.getImageMatrix().getValues(after);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(after[Matrix.MTRANS_X] < before[Matrix.MTRANS_X]);
		assertFalse(page.onRightSide);

		swipe(0.9f, 0.1f);
		assertTrue(page.onRightSide);
		assertEquals(0, pager.getCurrentItem());
		swipe(0.9f, 0.1f);
		assertEquals(1, pager.getCurrentItem());
	}
}
