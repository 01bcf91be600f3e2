/*
 * Shows one row per page of a MuPDFCore document and renders each page to a bitmap in a background
 * AsyncTask. Each bitmap is scaled to the current width of parentView. A row shows its progress
 * bar until its bitmap arrives. The position stored in the image view's tag lets a finished render
 * be dropped if the row has been recycled for another page. The shared loading layout is hidden as
 * soon as any render finishes. refresh replaces the view whose width drives the scaling and binds
 * the rows again.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.pdf.MuPDFCore;

public class PdfListViewAdapter extends BaseAdapter {

	/**
	 * Supplies both the row count (countPages) and the page sizes and bitmaps.
	 */
	private MuPDFCore core;
	/**
	 * Holds only the task started most recently; every getView call starts a new one.
	 */
	private AsyncTask<Void, Void, Bitmap> mDrawEntire;
	/**
	 * Its width is read on the worker thread at render time; before layout it is 0, which makes
	 * the computed height 0 too.
	 */
	private View parentView;
	private Context mContext;
	private LinearLayout loading;

	public PdfListViewAdapter(MuPDFCore core, View parentView,
			Context mContext, LinearLayout ll_loading) {
		this.core = core;
		this.parentView = parentView;
		this.mContext = mContext;
		this.loading = ll_loading;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_pdf, parent, false);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_pdf);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records which page this row now stands for; onPostExecute compares against it.
		holder.iv.setTag(position);

		// Spinner on, image off, so a recycled row never briefly shows the previous page's bitmap.
		holder.pb.setVisibility(View.VISIBLE);
		holder.iv.setVisibility(View.GONE);
		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF size = core.getPageSize(position);
				int defaultW = (int) size.x;
				int defaultH = (int) size.y;

				// Scale the page to the parent's width, keeping its aspect ratio
				int w = parentView.getWidth();
				// The width is multiplied before dividing so integer division keeps precision;
				// e.g. a 600x800 page with a 1200 px parent gives h = 800*1200/600 = 1600.
				int h = defaultH * w / defaultW;
				Log.e("tag", "" + w + "*" + h);

				return core.drawPage1(position, w, h, 0, 0, w, h, 0L);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// Hidden whatever the tag check below decides, so the first finished page
				// dismisses it.
				loading.setVisibility(View.GONE);
				// Only show the bitmap if the view was not recycled for another page
				if ((Integer) holder.iv.getTag() == position) {
					holder.pb.setVisibility(View.GONE);
					holder.iv.setVisibility(View.VISIBLE);
					holder.iv.setImageBitmap(bm);
				}

			}

		};
		mDrawEntire.execute();
		return convertView;
	}

	/**
	 * Binding again re-runs getView for visible rows, so their pages render anew at the new view's
	 * width.
	 */
	public void refresh(View parentView) {
		this.parentView = parentView;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView iv;
		public ProgressBar pb;
	}
}
