/*
 * Lists the notices for the relation_id passed in and lets the user read them. With network,
 * onCreate downloads the notice JSON, and only on success does parse.parseNotice store it into the
 * local database. Either way showNotices reloads the list from the database, which is the only
 * source the adapter reads, so the screen always shows stored rows. Tapping a row marks it read in
 * the database, shows it in a dialog and reloads the list.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Notice;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息：取回通知存入 notice 表，列出 relation_id 的通知，未读的标出，点开即已读
 */
public class NotificationActivity extends BaseActivity {
	private String relation_id;
	/**
	 * showNotices replaces this list wholesale. The adapter reads the field on every call, so it
	 * always sees the latest list.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	/**
	 * It can be built at field init because it touches mInflater only when getView runs.
	 */
	private NoticeAdapter adapter = new NoticeAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		((TextView) findViewById(R.id.tv_title)).setText("通知消息");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relation_id = getIntent().getStringExtra("relation_id");
		ListView listView = (ListView) findViewById(R.id.mListview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Notice notice = notices.get(position);
				// The read flag is written before the reload at the end, so the unread marker is
				// already gone when the list redraws.
				dbHelper.updateIsRead(notice.getId());
				new AlertDialog.Builder(ctx).setTitle(notice.getCreate_time())
						.setMessage(notice.getContent())
						.setPositiveButton(android.R.string.ok, null).show();
				showNotices();
			}
		});
		final String jsonPath = MyApplication.getUserJsonDir() + "/notice.json";
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
					HttpUrls.NOTICE_URL, jsonPath, params, false,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							dialog_loading.dismiss();
							// Only a successful download is parsed into the table; on failure the
							// rows already stored are shown.
							parse.parseNotice(jsonPath, dbHelper);
							showNotices();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog_loading.dismiss();
							showNotices();
						}
					});
		} else {
			showNotices();
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}

	private void showNotices() {
		// Notices come only from the local table, filtered by relation_id.
		notices = dbHelper.getNoticeList(relation_id);
		adapter.notifyDataSetChanged();
	}

	private class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; the rows carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_notification,
						parent, false);
			}
			Notice notice = notices.get(position);
			// is_read 0 means unread. INVISIBLE rather than GONE keeps the row's layout the same
			// whether or not the marker shows.
			convertView.findViewById(R.id.tv_unread).setVisibility(
					notice.getIs_read() == 0 ? View.VISIBLE : View.INVISIBLE);
			((TextView) convertView.findViewById(R.id.tv_content))
					.setText(notice.getContent());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(notice
					.getCreate_time());
			return convertView;
		}
	}
}
