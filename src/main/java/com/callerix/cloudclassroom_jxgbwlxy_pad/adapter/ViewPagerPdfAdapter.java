/*
 * Pages through a PDF with one pager page per document page, using MuPDFCore for the page count
 * and rendering. instantiateItem inflates a page with a progress bar and starts an AsyncTask that
 * renders the whole page at its natural size off the UI thread. When the task finishes, the
 * progress bar is hidden and the bitmap is shown.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.pdf.MuPDFCore;

public class ViewPagerPdfAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private MuPDFCore core;
	/**
	 * Every background render overwrites width and height, so they hold the size of whichever page
	 * was measured last.
	 */
	private int width;
	private int height;

	public ViewPagerPdfAdapter(LayoutInflater mInflater, MuPDFCore core) {
		this.mInflater = mInflater;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		View view = mInflater.inflate(R.layout.item_vp_pdf, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
		
		AsyncTask<Void, Void, Bitmap> mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... v) {
				PointF pageSize = core.getPageSize(position);
				width = (int) pageSize.x;
				height = (int) pageSize.y;
				// The page is drawn whole and at its own size, with the area starting at 0,0 and
				// matching the page's width and height.
				return core.drawPage1(position, width, height, 0, 0, width,height, 0L);
			}

			// onPostExecute runs on the UI thread, so it can update the views directly.
			protected void onPostExecute(Bitmap bm) {
				pb.setVisibility(View.GONE);
				iv.setImageBitmap(bm);
			}
		};
		mDrawEntire.execute();
		// The page is added straight away, and its progress bar stays visible until the bitmap
		// arrives.
		container.addView(view);
		return view;
	}

}
