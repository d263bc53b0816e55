/*
 * Builds the pages for GalleryViewPager. Each page is a new TouchImageView showing the image
 * decoded from assets "big/" plus the name at that position in mResourcesStr. Tapping a page opens
 * ImageActivity with that name. setPrimaryItem stores the page currently shown in the pager's
 * mCurrentView, which the pager's touch handling reads.
 */
package com.calnovan.emo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calnovan.emo.ImageActivity;
import com.calnovan.emo.gallery.GalleryViewPager;
import com.calnovan.emo.gallery.TouchImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PagerAdapter extends BasePagerAdapter {

	private AssetManager assetMan;
	private WindowManager windowManager;
	private Display display;
	private Context context;

	public PagerAdapter(Context context, List<String> mResources) {
		super(context, mResources);
		this.context = context;
		assetMan = context.getAssets();
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Does the same setup as the List constructor, for callers holding a plain array such as the
	 * asset listing.
	 */
	public PagerAdapter(Context context, String[] mResources) {
		super(context, mResources);
		this.context = context;
		assetMan = context.getAssets();
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		// The casts hold only when the container is a GalleryViewPager and the object is a view
		// returned by instantiateItem.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {

		TouchImageView iv = new TouchImageView(mContext);
		// If opening or decoding fails, image stays null and the view is given a null bitmap.
		InputStream is = null;
		Bitmap image = null;
		Log.d("debug", "big/"+mResourcesStr[position]);
		try {
			is = assetMan.open("big/"+mResourcesStr[position]);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		iv.setImageBitmap(image);
		
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// position is final and captured, so each page's click opens its own file, not the
				// page visible at click time.
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("fileName", mResourcesStr[position]);
				context.startActivity(intent);

			}
		});
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		iv.setImageBitmap(image);
		// The returned view is the key object later passed back to setPrimaryItem.
		collection.addView(iv, 0);
		return iv;
	}

}
