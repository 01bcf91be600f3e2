/*
 * Lists every page of the document held by core, one row per page. Each page is rendered off the
 * UI thread at the list's current width. getView resets the row and starts an AsyncTask that draws
 * the page bitmap. onPostExecute shows the result only if the row's tag still names that page.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.pdf.MuPDFCore;

/**
 * 帮助文档的页面列表：每行一页，在后台按列表宽度渲染
 */
public class RePdfAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private MuPDFCore core;
	private ListView mListView;

	public RePdfAdapter(LayoutInflater inflater, MuPDFCore core, ListView listView) {
		this.mInflater = inflater;
		this.core = core;
		this.mListView = listView;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pdf, parent, false);
		}
		final ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pdf);
		final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pb);
		// 记下本行当前对应的页，渲染完成时行已被复用则丢弃结果
		iv.setTag(position);
		// Clears the bitmap left from the page this recycled row showed before. The spinner stays
		// visible until the new page arrives.
		iv.setImageBitmap(null);
		pb.setVisibility(View.VISIBLE);
		// The width is read when the row is bound, and the height keeps the page's aspect ratio.
		// For example, a 595×842 page at w=1080 gives h=(int)(842*1080/595)=1528.
		final int w = mListView.getWidth();
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF size = core.getPageSize(position);
				int h = (int) (size.y * w / size.x);
				return core.drawPage1(position, w, h, 0, 0, w, h, 0L);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// A row recycled for another page carries a different tag. A late result for the
				// old page is therefore dropped, and the spinner stays up for the newer task.
				if ((Integer) iv.getTag() == position) {
					pb.setVisibility(View.GONE);
					iv.setImageBitmap(bm);
				}
			}
		}.execute();
		return convertView;
	}
}
