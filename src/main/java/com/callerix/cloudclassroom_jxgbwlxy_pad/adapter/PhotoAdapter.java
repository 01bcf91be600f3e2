/*
 * Fills a grid of photo thumbnails, each cell showing a count looked up by photo id through
 * MyDbHelper.getZanCount. Every cell is square, one ninth of the parent's width after subtracting
 * 3 px. Each thumbnail URL is built from segments of the photo's stored path and loaded
 * asynchronously by xUtils BitmapUtils. A gray drawable stands in while the image loads and when
 * the load fails. setPhoto replaces the list and redraws the grid.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Photo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.photo.util.ImageLoader;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private Context ctx;
	private List<Photo> list;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private MyDbHelper dbHelper;
	private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bigPicDisplayConfig;

	public PhotoAdapter(Context c, List<Photo> photos) {
		this.ctx = c;
		this.list = photos;
		dbHelper = MyDbHelper.getInstance(ctx);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLoader(ctx);
		// Obtained through BitmapHelp; the next two calls set the gray placeholder used for both
		// the loading and the failed state.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_gray210);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_gray210);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Photo; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh cell and ignores convertView, so no state carries over
		// between positions.
		convertView = mInflater.inflate(R.layout.photo_item, null);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_photo);
		TextView tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
		// Integer division; e.g. a parent 903 px wide gives (903-3)/9 = 100, a 100x100 px cell.
		convertView.setLayoutParams(new AbsListView.LayoutParams((parent.getWidth() - 3 ) / 9, (parent.getWidth() - 3) / 9));

		
		Photo photo = list.get(position);
		
		// Thumbnail URL: the file name of the photo path gets an "s_" prefix
		String url = "http://www.academy.example/tm/"+photo.getUrl().split("/")[1]+"/"+photo.getUrl().split("/")[2]+"/s_"+photo.getUrl().split("/")[3];
		bitmapUtils.display(iv, url);
		
		// Read from the database on every bind, so the shown count follows the stored value
		// whenever the grid redraws.
		int count = dbHelper.getZanCount(photo.getId());
		tv_zan.setText(String.valueOf(count));
		return convertView;
	}

	/**
	 * 设置数据
	 * 
	 * @param photos
	 */
	public void setPhoto(List<Photo> photos) {
		this.list = photos;
		notifyDataSetChanged();
	}
}
