/*
 * Shows a discussion board. On create it posts the user id to fetch the thread list, which fills
 * the left ListView. Tapping a row posts that thread's id and renders the post and its replies as
 * plain text on the right. Both requests go through request, which checks the network, shows the
 * loading dialog and calls the given Result only when the reply parses as JSON with status 1.
 * Every other outcome, including a network failure, dismisses the dialog and shows one generic
 * error toast.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.BaseActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛：左侧为帖子列表（discuss!list.do），点击后右侧显示该帖及回复（discuss!thread.do）
 */
public class DiscussActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_discuss;
	private TextView tv_thread;
	/**
	 * Each map holds a thread's id, title and info line; list indexes match ListView positions,
	 * which the item click handler relies on to find the id.
	 */
	private List<Map<String, String>> threads = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		((TextView) findViewById(R.id.tv_bar_name)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_thread = (TextView) findViewById(R.id.tv_thread);
		lv_discuss = (ListView) findViewById(R.id.lv_discuss);
		lv_discuss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getThread(threads.get(position).get("id"));
			}
		});
		getThreads();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	/** 帖子列表 */
	private void getThreads() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		request(HttpUrls.DISCUSSION_LIST_URL, params, new Result() {
			public void show(JSONObject json) throws JSONException {
				// getJSONArray throws if thread is missing, and request turns that into the error
				// toast. Within each item, id and title are required, while author, time and reply
				// count fall back to empty or zero.
				JSONArray array = json.getJSONArray("thread");
				for (int i = 0; i < array.length(); i++) {
					JSONObject t = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", t.getString("id"));
					map.put("title", t.getString("title"));
					// The info line joins author, time and reply count with full-width spaces, so
					// a thread with 3 replies ends in 回复 3.
					map.put("info", t.optString("realname") + "　" + t.optString("create_time")
							+ "　回复 " + t.optInt("reply_count"));
					threads.add(map);
				}
				// A new SimpleAdapter is set after every load, mapping title to text1 and info to
				// text2 of the two-line row.
				lv_discuss.setAdapter(new SimpleAdapter(ctx, threads, android.R.layout.simple_list_item_2,
						new String[] { "title", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
	}

	/** 一个帖子：正文及回复 */
	private void getThread(String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		request(HttpUrls.Thread_URL, params, new Result() {
			public void show(JSONObject json) throws JSONException {
				StringBuilder sb = new StringBuilder();
				sb.append(json.getString("title")).append("\n")
						.append(json.optString("realname")).append("　").append(json.optString("create_time"))
						.append("\n\n").append(json.optString("content")).append("\n");
				// Replies are optional; a missing array leaves only the title, the author line and
				// the body.
				JSONArray reply = json.optJSONArray("reply");
				for (int i = 0; reply != null && i < reply.length(); i++) {
					JSONObject r = reply.getJSONObject(i);
					// Each reply is set off by a dash line with its author and time, followed by
					// its content.
					sb.append("\n—— ").append(r.optString("realname")).append("　").append(r.optString("create_time"))
							.append("\n").append(r.optString("content")).append("\n");
				}
				tv_thread.setText(sb.toString());
			}
		});
	}

	/**
	 * Callback for a successful reply; throwing JSONException sends control to the shared error
	 * toast in request.
	 */
	private interface Result {
		void show(JSONObject json) throws JSONException;
	}

	private void request(String url, RequestParams params, final Result result) {
		// Offline, nothing is sent and the loading dialog is never shown, so there is nothing to
		// dismiss.
		if (!netWorkUtil.isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			return;
		}
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Any status other than 1, or no status at all since optInt then returns 0,
					// falls through to the error toast below; the return skips that toast.
					if (json.optInt("status") == 1) {
						result.show(json);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		});
	}
}
