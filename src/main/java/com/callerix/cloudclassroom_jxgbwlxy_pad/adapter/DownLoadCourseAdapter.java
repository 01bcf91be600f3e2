/*
 * Lists teaching resources and starts their download from the row. Each bind tags the row with the
 * resource id and registers its download icon and progress ring in the shared MyApplication maps
 * under that id. setStatus and the download callbacks look views up there and touch them only
 * while the row's tag still equals the id. download first saves a status 1 record and then hands
 * the resource to the resource manager, whose callbacks update the ring, the stored progress and
 * the final status.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 教学资源的行：名称、时间，在线时可下载（进度圈），下载完的记为状态 3 并出现在离线页。
 * 行的进度圈和下载键按资源 id 登记在 MyApplication.pbMaps_r / ivMaps_r，下载回调从那里找到当前显示它的行。
 */
public class DownLoadCourseAdapter extends BaseAdapter {
	private Context ctx;
	private List<Resource> list;
	/**
	 * True by default. setData with false shows every row as status 3 without reading the
	 * database.
	 */
	private boolean isOnline = true;
	private MyDbHelper dbHelper;

	public DownLoadCourseAdapter(Context ctx, List<Resource> list) {
		this.ctx = ctx;
		this.list = list;
		dbHelper = MyDbHelper.getInstance(ctx);
	}

	public void setData(List<Resource> list, boolean isOnline) {
		this.list = list;
		this.isOnline = isOnline;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_resource, parent, false);
		}
		final Resource resource = list.get(position);
		// The tag is what setStatus and onLoading compare against, so it must be set before
		// setStatus runs below. A resource with a null name shows the file name taken from its URL
		// instead.
		convertView.setTag(resource.getId());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(resource.getName() != null ? resource.getName()
				: FileUtil.getFileName(resource.getUrl()));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(resource.getCreate_time());
		ImageView iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
		RoundProgressBar pb = (RoundProgressBar) convertView.findViewById(R.id.pb_download);
		// The maps are keyed by id and overwritten on every bind. After recycling, an old id's
		// entry can point to a row now tagged with another id, and the tag check in setStatus
		// filters that case out.
		MyApplication.ivMaps_r.put(resource.getId(), iv_download);
		MyApplication.pbMaps_r.put(resource.getId(), pb);
		// Offline, the status is forced to 3, so the row shows only the downloaded label and no
		// button.
		setStatus(resource.getId(), isOnline ? dbHelper.getDownloadStatus(resource.getId()) : 3);
		iv_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(resource);
			}
		});
		return convertView;
	}

	/** 按下载状态（0 未下载、1 下载中、3 完成）显示行：下载键、进度圈或状态字 */
	private void setStatus(String id, int status) {
		// Views are looked up by id rather than passed in, so callbacks that outlive a bind reach
		// whichever row was last registered for this resource.
		ImageView iv = MyApplication.ivMaps_r.get(id);
		RoundProgressBar pb = MyApplication.pbMaps_r.get(id);
		// 行已被复用来显示别的资源时不动它
		View row = iv == null ? null : (View) iv.getParent();
		// The icon's parent is taken as the row, so the icon must be a direct child of the row
		// root that carries the tag.
		if (row == null || pb == null || !id.equals(row.getTag())) {
			return;
		}
		TextView tv_status = (TextView) row.findViewById(R.id.tv_status);
		iv.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		pb.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		// Status 0 leaves the label empty. Any other value, such as 2, hides both icon and ring
		// and shows no label.
		tv_status.setText(status == 1 ? "下载中" : status == 3 ? "已下载" : "");
		if (status == 1) {
			// Entering status 1 resets the ring to 0, so a new attempt does not start from an old
			// value.
			pb.setProgress(0);
		}
	}

	private void download(final Resource resource) {
		final String id = resource.getId();
		Download_resource record = new Download_resource();
		record.setResource_id(id);
		record.setStatus(1);
		// The record's time is formatted in the device's default time zone and locale.
		record.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		dbHelper.saveDownloadResource(record);
		setStatus(id, 1);
		DownloadCourseService.getResourceManager(ctx).downloadResource(resource, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is a whole percent computed in long arithmetic. For example, 512 of
				// 2048 bytes gives 100*512/2048 = 25, and a total of 0 or less reports 0.
				int progress = total > 0 ? (int) (100 * current / total) : 0;
				RoundProgressBar pb = MyApplication.pbMaps_r.get(id);
				// This is the same tag check as setStatus, so the ring is skipped once its row
				// shows another resource. The database is still updated either way.
				if (pb != null && id.equals(((View) pb.getParent()).getTag())) {
					pb.setProgress(progress);
				}
				dbHelper.updateDownloadProgress(id, progress);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The database is written first and the view second, so a row bound later also
				// reads status 3.
				dbHelper.updateDownloadStatus(id, 3);
				setStatus(id, 3);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 删掉记录，可以再下
				dbHelper.deleteResource(id);
				// Status 0 brings the download icon back, so the user can start the download
				// again.
				setStatus(id, 0);
				UIs.showToast(ctx, R.string.download_err, Toast.LENGTH_SHORT);
			}
		});
	}
}
