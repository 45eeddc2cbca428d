/*
 * Supplies ViewPager pages that each show one image in a zoomable PhotoView with a progress
 * spinner. setData turns ContentImageParams into ImageItem entries and sets the page count.
 * instantiateItem then inflates a page, reads its cached child views and loads the item's file,
 * either by a direct scaled decode for large images or through ImageLoader. Taps on any page go to
 * the listener given to the constructor, and the page view itself is the object ViewPager tracks,
 * which destroyItem and isViewFromObject rely on.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.github.chrisbanes.photoview.OnViewTapListener;
import com.welbefen.kit.meetkit.github.chrisbanes.photoview.PhotoView;
import com.welbefen.kit.meetkit.xylink.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private final LayoutInflater mInflater;
	private final ImageLoader mImageLoader;

	private final OnViewTapListener mTapListener;

	private List<ImageItem> mItems;
	/**
	 * Page count is kept apart from mItems; it stays 0 until setData runs with source type 0, so
	 * ViewPager asks for no pages before that.
	 */
	private int mCount;

	private final int mSourceType;

	/**
	 * sourceType must be 0 or 1, and any other value throws IllegalArgumentException; only 0 makes
	 * setData fill the list.
	 */
	public ImagePagerAdapter(Context context, int sourceType, OnViewTapListener listener) {
		mInflater = LayoutInflater.from(context);
		mSourceType = sourceType;
		if (sourceType == 0) {
			mImageLoader = ImageLoader.getInstance();
		} else if (sourceType == 1) {
			mImageLoader = ImageLoader.getInstance();
		} else {
			throw new IllegalArgumentException("not http or local");
		}

		mTapListener = listener;
	}

	private View createItemView(ViewGroup container) {
		View view = mInflater.inflate(R.layout.item_image_viewer, container, false);
		tagView(view, R.id.image_view);
		tagView(view, R.id.progress);

		return view;
	}

	/**
	 * Stores the child with the given id as a tag on the root under that same id, so
	 * instantiateItem reads it with getTag instead of searching the view tree again.
	 */
	private static void tagView(View rootView, int id) {
		rootView.setTag(id, rootView.findViewById(id));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createItemView(container);

		final ProgressBar progressBar = (ProgressBar) view.getTag(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		final PhotoView photoView = (PhotoView) view.getTag(R.id.image_view);
		photoView.setOnViewTapListener(mTapListener);

		// Position indexes mItems directly, so the list must hold at least getCount entries;
		// setData keeps both in step.
		final ImageItem item = mItems.get(position);

		// Items built by setData always have a null url, so only the path-based loading below runs
		// for them.
		if (item.url != null) {
			mImageLoader.loadImage(item.url, photoView);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the image bounds into options
		BitmapFactory.decodeFile(item.path, options);

		// Images over 4128 in height or 2322 in width skip ImageLoader and are decoded here on the
		// calling thread; a 6000 tall by 3000 wide image, for example, passes 3000 and 1500 as the
		// requested size.
		if (options.outHeight > 4128 || options.outWidth > 2322) {

			Bitmap srcBitmap = BitmapUtils.decodeScaledBitmap(new File(item.path), options.outHeight / 2, options.outWidth / 2);

			photoView.setImageBitmap(srcBitmap);
			// The spinner is hidden at once because the bitmap has already been set synchronously.
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			mImageLoader.loadBitmap(item.path, photoView, R.color.transparent, new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model,
											Target<Bitmap> target, boolean isFirstResource) {
					// Returning false lets Glide go on with its normal failure handling; the
					// spinner stays visible in that case.
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model,
											   Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
					// Returning false lets Glide still deliver the bitmap to the target.
					progressBar.setVisibility(View.INVISIBLE);
					return false;
				}
			});
		}

		container.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page view as its key, so identity comparison is
		// enough.
		return view == object;
	}

	public void setData(List<ContentImageParams> items) {
		if (mSourceType == 0) {
			mItems = new ArrayList<ImageItem>(items.size());
			for (int i = 0; i < items.size(); i++) {
				final ImageParams imageParams = items.get(i).getImageParams();
				// Positions are one-based, so the first item gets 1, and every item carries the
				// full list size as its count.
				mItems.add(new ImageItem(null, imageParams.path, i + 1, items.size(), null));
			}

			mCount = items.size();
		}
	}

	static class ImageItem {

		final String url;
		final String path;
		final int position;
		final int count;
		final String label;

		ImageItem(String url, String path, int position, int count, String label) {
			this.url = url;
			this.path = path;
			this.position = position;
			this.count = count;
			this.label = label;
		}
	}
}
