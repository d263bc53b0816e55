/*
 * Shows the full-size images from the assets "big" folder in a swipeable GalleryViewPager,
 * starting at the index passed in the launching intent, with a banner ad added into the layout.
 * Action bar items set the visible image as wallpaper or save it to external storage. Both actions
 * look up the file name at currentPage and decode that image again from assets. The page-change
 * listener and showNext keep currentPage in step with the pager.
 */
package com.calnovan.emo;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.emo.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calnovan.emo.adapter.PagerAdapter;
import com.calnovan.emo.gallery.GalleryViewPager;

import java.io.IOException;
import java.io.InputStream;

public class DetailActivity extends Activity {
	private GalleryViewPager viewPager;
	private PagerAdapter adapter;
	private String fileName;
	private int currentPage;
	private String[] fileNames; 
	private Bitmap bitMap;
	
	private AdView adview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initAd();
		initView();
		
		Intent intent = getIntent();
		// Defaults to the first image when the launching intent carries no "currentPage" extra.
		currentPage = intent.getIntExtra("currentPage", 0);

		// Must run before the adapter is built, because the adapter takes fileNames; if listing
		// fails, fileNames stays null.
		initFileNames();

		adapter = new PagerAdapter(this, fileNames);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);

		// The listener is attached after setCurrentItem, so fileName stays unset until the first
		// swipe; the menu actions do not depend on it because they re-read fileNames[currentPage].
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				fileName = fileNames[position];
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}



	private void initView() {
		viewPager = findViewById(R.id.pager);
	}
	
	private void initAd(){
		adview = new AdView(this);
		adview.setAdUnitId(Constant.key);
		adview.setAdSize(AdSize.BANNER);
		LinearLayout ll_ad = findViewById(R.id.ll_ad);
		ll_ad.addView(adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adview.loadAd(adRequest);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here; other items fall through to the framework's
		// result.
		boolean rt = true;
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			setAsWallpapers();
		} else if (id == R.id.action_save) {
			savPic();
		} else if (id == android.R.id.home) {
			finish();
		} else {
			rt = super.onOptionsItemSelected(item);
		}
		return rt;
	}

	private void setAsWallpapers() {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(this);
		if (!Utils.sdCardExist()) {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			fileName = fileNames[currentPage];
			// Decoded again from assets rather than taken from the pager view; the result is null
			// if the asset cannot be opened.
			bitMap = getImageFromAssetsFile(fileName);
			
			try {
				wallpaperManager.setBitmap(bitMap);
				Toast.makeText(this, R.string.set_successful, Toast.LENGTH_SHORT)
						.show();
			} catch (IOException e) {
				// Only an IOException from setBitmap reaches this failure toast.
				Toast.makeText(this, R.string.set_failed, Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
			
			
		}
	}

	private void savPic() {
		if (!Utils.sdCardExist()) {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			fileName = fileNames[currentPage];
			bitMap = getImageFromAssetsFile(fileName);
			// Stores the bitmap under SAVE_PATH using the asset's own file name; the boolean
			// result picks which toast is shown.
			if (Utils.storeInSD(bitMap, Constant.SAVE_PATH, fileName)) {
				Toast.makeText(this, R.string.save_successful,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Reads "big/" + fileName from the app assets and returns null if opening or reading throws an
	 * IOException.
	 */
	protected Bitmap getImageFromAssetsFile(String fileName) {
		AssetManager am = getResources().getAssets();

		Bitmap image = null;
		try {
			InputStream is = am.open("big/" + fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	protected void showNext() {
		// Stops at the end; with 5 images and currentPage 4, only the toast is shown and the page
		// does not change.
		if(currentPage == fileNames.length-1){
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
		}else{
			currentPage++;
			fileName = fileNames[currentPage];
			viewPager.setCurrentItem(currentPage);
		}
		
	}

	private void initFileNames() {
		try {
			// Lists the names in the "big" asset folder; their order sets page positions. An
			// IOException is swallowed and leaves fileNames null.
			fileNames = getAssets().list("big");
		} catch (IOException e) {
		}
	}
}
