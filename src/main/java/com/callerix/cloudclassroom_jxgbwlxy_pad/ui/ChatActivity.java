/*
 * Shows one conversation, identified by the "uuid" intent extra, as a list backed by the chats
 * field and ChatMsgViewAdapter. On start it loads from the server (download type 1), or offline
 * straight from the local database, and a java.util.Timer then polls every five seconds with
 * download type 0. Sending goes through download type 2. addChat merges both polled and sent
 * results into chats by removing deleted ids, adding unseen messages and re-sorting with
 * MyComparator. Pulling down runs GetDataTask to load a larger page from the database, and
 * isBottom, kept by the scroll listener, decides whether updates jump to the newest row.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.ChatMsgViewAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Chat;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.MyComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交流
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page size: the first load shows 20 records, and each pull-down asks the database for 20 more
	 * than are currently shown.
	 */
	private int count = 20;
	private ListView mListView;
	private EditText mEditTextContent;
	private String relation_id;

	private String mContent;

	private Activity activity;

	private FrameLayout pd;
	private InputMethodManager imm;
	private List<Chat> chats = new ArrayList<Chat>();
	/**
	 * Id sent to the server as the newest known record; read from the database before fetches and
	 * from the last list row before a send.
	 */
	private int paramsId;

	/**
	 * True while the last row is visible; addChat only jumps to the newest message when this
	 * holds.
	 */
	private boolean isBottom;

	private PullToRefreshListView mPullToRefreshListView;
	private ChatMsgViewAdapter mAdapter;

	/**
	 * One timer thread for the activity's whole life, cancelled in onDestroy; each onStart
	 * schedules a fresh task on it.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		relation_id = getIntent().getStringExtra("uuid");
		findView();

	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);

		pd = (FrameLayout) findViewById(R.id.pd);
		ImageView mBtnSend = (ImageView) findViewById(R.id.iv_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isBottom = true;
		mAdapter = new ChatMsgViewAdapter(this, chats, realname);
		mListView.setAdapter(mAdapter);
		// 设置下拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// For example, first row 30 with 10 visible out of 40 gives 30 + 10 = 40, so the
				// list counts as at the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}
			}
		});

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) {
			// Fetches records newer than the highest id stored locally for this conversation.
			paramsId = dbHelper.getMacChatId(relation_id + "");
			dialog_loading.show();
			download(paramsId, 1);
		} else {

			// Offline, the newest count records come from the database and are sorted, and the
			// view moves to the last row.
			chats = dbHelper.getChats(count, relation_id);
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			mAdapter.setlist(chats);
			mListView.setSelection(chats.size() - 1);
		}
		// A TimerTask cannot be scheduled again once cancelled, so a new one is built on every
		// start. It is cancelled in onStop, which stops polling while the activity is not visible.
		task = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's background thread; the type 0 success path hands the
				// file path to handler, so addChat runs on the main thread.
				paramsId = dbHelper.getMacChatId(relation_id + "");
				download(paramsId, 0);
			}
		};
		timer.schedule(task, 5000, 5000);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击发送按钮
		case R.id.iv_send:
			mContent = mEditTextContent.getText().toString();
			if (!TextUtils.isEmpty(mContent)) {
				pd.setVisibility(View.VISIBLE);
				mEditTextContent.setText("");
				// The send carries the id of the last shown row, or 0 for an empty list. The input
				// is cleared now and onFailure restores it if the post fails.
				if (chats.size() > 0) {
					paramsId = chats.get(chats.size() - 1).getId();
				} else {
					paramsId = 0;
				}
				download(paramsId, 2);

			}
			break;
			// 点击返回按钮
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉时从数据库加载更多聊天记录
	 */
	class GetDataTask extends AsyncTask<Void, Void, Integer> {
		// 后台处理部分
		@Override
		protected Integer doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// The one-second pause only delays the load; the result is always 0, which selects
				// the database reload in onPostExecute.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return 0;
		}

		// 这里是对刷新的响应
		@Override
		protected void onPostExecute(Integer result) {
			// Normal transcript mode keeps the list from jumping to the bottom while older rows
			// are inserted.
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			switch (result) {
			case 0:
				int oldCount = chats.size();
				// With 20 rows shown this asks for 40; if 40 come back, setSelectionFromTop puts
				// row 40 - 20 - 1 = 19 at the top.
				chats = dbHelper.getChats(chats.size() + count, relation_id);
				MyComparator myComparator = new MyComparator();
				Collections.sort(chats, myComparator);
				mAdapter.setlist(chats);
				int newCount = chats.size();
				mListView.setSelectionFromTop((newCount - oldCount) - 1, 0);
				break;
			default:
				break;
			}
			// 调用onRefreshComplete()，调用此方法去告诉Layout刷新已经完成。这样Header
			// view就会返回Pull To Refresh状态。
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		task.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	/**
	 * 
	 * 数据交互
	 * 
	 * @param paramsId
	 *            :当前最后一条聊天记录的id标识
	 * @param type
	 *            :type =0 后台；type=1 第一次加载；2:为添加聊天记录
	 * 
	 */
	public void download(int paramsId, final int type) {
		// Type 2 posts the typed text with user_id and saves the reply to Mychat.json. Other types
		// request up to 9999999 records after paramsId into Hchat.json, and the saved file is
		// parsed afterwards.
		String url = "http://www.elearning.example/tm/device/chat.do";
		RequestParams params = new RequestParams();
		final String target;
		if (type == 2) {
			params.addBodyParameter("relation_id", relation_id + "");
			params.addBodyParameter("user_id", user_id + "");
			params.addBodyParameter("content", mContent);
			params.addBodyParameter("id", paramsId + "");
			url = "http://www.elearning.example/tm/device/chat!submit.do";
			target = MyApplication.getUserJsonDir() + "/Mychat.json";
		} else {
			params.addBodyParameter("relation_id", relation_id + "");
			params.addBodyParameter("id", paramsId + "");
			params.addBodyParameter("count", 9999999+ "");
			params.addBodyParameter("type", "2");
			target = MyApplication.getUserJsonDir() + "/Hchat.json";
		}

		netWorkUtil
				.getHttp()
				.download(HttpRequest.HttpMethod.POST, url, target, params, false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog_loading.dismiss();
								// Type 0 results go through handler message 200. Type 1 stores the
								// file in the database and shows the newest count rows. Type 2
								// merges directly with addChat.
								if (type == 0) {
									handler.obtainMessage(200, target).sendToTarget();
								} else if (type == 1) {// 第一次加载：解析存入数据库后从数据库加载
									parse.ParserChats(target, dbHelper,
											relation_id);
									chats = dbHelper.getChats(count,
											relation_id);
									MyComparator myComparator = new MyComparator();
									Collections.sort(chats, myComparator);
									mAdapter.setlist(chats);
									mListView.setSelection(chats.size() - 1);
								}else if (type ==2) {//添加记录数据
									addChat(target, 2);
								}

								mPullToRefreshListView.onRefreshComplete();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								pd.setVisibility(View.GONE);
								// A failed send puts the unsent text back in the input box.
								if (type == 2) {
									mEditTextContent.setText(mContent);
								}
								if (type != 1) {// 后台轮询或发送失败：保留已加载的记录
									return;
								}
								// Only a failed first load reloads from the database, so stored
								// history still appears when the server cannot be reached.
								chats = dbHelper.getChats(count, relation_id);
								MyComparator myComparator = new MyComparator();
								Collections.sort(chats, myComparator);
								mAdapter.setlist(chats);
								mListView.setSelection(chats.size() - 1);
							}
						});
	}

	/**
	 * 
	 * 更新聊天列表 相同ID不重复添加 添加后根据时间戳排序 跳转至最底部
	 * 
	 */
	public void addChat(String target, int type) {
		// Hides the send progress overlay, then uses parse to read the new chats and the ids to
		// delete from the downloaded file.
		pd.setVisibility(View.GONE);

		List<Chat> list = parse.getListChats(target, dbHelper, relation_id);
		int[] delChat = parse.getdelChats(target, dbHelper);

		// count is the size before any change and countdel the size after deletions; both feed the
		// refresh test below.
		int count = chats.size();
		int delCount = 0;
		int listCount = 0;

		if (delChat != null) {
			for (int i = 0; i < chats.size(); i++) {
				int id = chats.get(i).getId();

				for (int j = 0; j < delChat.length; j++) {
					if (id == delChat[j]) {
						// i-- keeps the loop on the row that slid into position i after the
						// removal.
						chats.remove(i);
						i--;
						delCount++;
						break;
					}
				}

			}
		}
		int countdel = chats.size();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Chat mJsonChat = list.get(i);
				// Duplicates are judged by Chat's equals, so a message already in the list is not
				// added twice.
				if (!chats.contains(mJsonChat)) {
					chats.add(mJsonChat);
					listCount++;
				}
			}
		}

		// Nothing is re-sorted or redrawn when the file neither removed nor added a row.
		if (delCount != 0 || listCount != 0) {
			int jsoncount = chats.size();
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			// The adapter is refreshed when the size changed or when nothing was deleted. With 10
			// rows, deleting 1 and adding 3 gives 10 against 12 and refreshes. Deleting 2 and
			// adding 2 gives count 10, jsoncount 10 and countdel 8, so the adapter is not handed
			// the list.
			if (count != jsoncount || count == countdel) {
				// At the bottom, normal mode is set and setSelection moves to the newest row;
				// otherwise the mode is set to always-scroll.
				if (isBottom) {
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				} else {
					mListView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				mAdapter.setlist(chats);
				if (isBottom)
					mListView.setSelection(jsoncount - 1);
			}
		}

	}

	/**
	 * Created on the main thread, so its messages run there; message 200 carries the downloaded
	 * file path from a poll.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				addChat((String) msg.obj, 200);
				break;
			default:
				break;
			}
		}
	};

}
