/*
 * Pages through full-size photos in a ViewPager. Each page decodes a copy cached in the app's
 * image directory at quarter resolution if that file exists, and otherwise hands the URL to
 * ImageLoader. A delete button appears only when the photo's user_id matches the current user_id.
 * Tapping it checks the network, stores the page position in the shared index field and opens a
 * confirmation dialog. Confirming runs an AsyncTask that calls netWorkUtil.deletePhoto with that
 * photo's id, user_id and uuid. A reply of 1 removes the local database row and finishes the
 * activity; 0 and -1 only show a toast.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Photo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.photo.util.ImageLoader;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.ZoomImageView;

import java.io.File;
import java.util.List;

public class PhotoViewAdapter extends PagerAdapter {
	private ImageLoader mImageLoader;
	private Activity ctx;
	private LayoutInflater mInflater;
	private List<Photo> list;
	/**
	 * Starts as the constructor's position; set to the tapped page before a delete so the task can
	 * find the photo's id.
	 */
	private int index;
	/**
	 * Overwritten for each page built, so it holds only the cache path of the page instantiated
	 * most recently.
	 */
	private String mPath;

	private NetWorkUtil netWorkUtil;
	private MyDbHelper dbHelper;
	private String user_id;
	private String uuid;

	public PhotoViewAdapter(Activity ctx, LayoutInflater layoutInflater,List<Photo> mList, int position,ImageLoader mImageLoader, NetWorkUtil netWorkUtil,MyDbHelper dbHelper, String user_id, String uuid) {
		this.ctx = ctx;
		this.mInflater = layoutInflater;
		this.list = mList;
		this.index = position;
		this.mImageLoader = mImageLoader;
		this.netWorkUtil = netWorkUtil;
		this.dbHelper = dbHelper;
		this.user_id = user_id;
		this.uuid = uuid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned; isViewFromObject treats
		// that view as its own key.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.photo_detail_item, null);
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		ProgressBar pb_downloading = (ProgressBar) view.findViewById(R.id.pb_downloading);
		ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.div);



		Photo mPhotoDetail = list.get(position);

		
		
		// The stored photo path is appended to a fixed base; the file name of this URL also names
		// the cached copy.
		String url = "http://www.academy.example/tm" + mPhotoDetail.getUrl();
		pb_downloading.setVisibility(View.GONE);

		// The cache file is looked up under MyApplication.getImgDir() by the URL's file name
		// alone.
		mPath = MyApplication.getImgDir() + "/" + FileUtil.getFileName(url);

		if (fileIsExists(mPath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// 计算缩放比
			opts.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(mPath, opts);
			zoomImageView.setImageBitmap(bitmap); // 显示压缩后的图片

		} else {

			mImageLoader.DisplayImage1(url, zoomImageView, false);
		}

		// Integer.parseInt throws NumberFormatException if user_id is not numeric.
		if (mPhotoDetail.getUser_id() == Integer.parseInt(user_id)) {
			iv_delete.setVisibility(View.VISIBLE);
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (netWorkUtil.isNetworkAvailable()) {
						// Set before the dialog so the task deletes this page's photo, not the
						// first one shown.
						index = position;
						deletePhoto();
					} else {
						UIs.showToast(ctx, ctx.getResources().getString(
								R.string.network_not_available), Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			iv_delete.setVisibility(View.GONE);
		}

		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 删除图片
	 */
	public void deletePhoto() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.multimedia_surelogout);

		// Only the positive button starts the network delete; cancel just closes the dialog.
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new deletePhoto().execute();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * 网络删除图片AsyncTask
	 * 
	 */
	class deletePhoto extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Integer res;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					String deleteResult = netWorkUtil.deletePhoto(
							list.get(index).getId() + "", user_id, uuid);
					res = Integer.parseInt(deleteResult);
				} else {
					res = -1;
				}
			} catch (Exception e) {
				res = -1;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Replies other than -1, 0 and 1 produce no message and no change.
			if (result == -1) {
				UIs.showToast(ctx,
						ctx.getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
			} else if (result == 0) {
				UIs.showToast(ctx, "删除失败!", Toast.LENGTH_SHORT);
			} else if (result == 1) {
				UIs.showToast(ctx, "删除成功!", Toast.LENGTH_SHORT);
				// Removes the local record under the same id; finishing the activity closes the
				// pager instead of updating its list.
				dbHelper.deletePhoto(list.get(index).getId());

				ctx.finish();
			}
		}
	}

	/**
	 * Returns true only when File.exists() succeeds and reports true, which includes directories;
	 * any exception gives false.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
