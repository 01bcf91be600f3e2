/*
 * Hosts the five main tabs in a FragmentTabHost and keeps the user's course list current. Whenever
 * the network is available at create and at start, getUserCourse posts user_id, saves
 * all_user_course.json and hands its text to parse.saveAllUserCourse with dbHelper. onCreate also
 * installs this activity's handler on the application and starts NetworkStateService; that handler
 * relays message 100 to any handler a fragment registers with setHandler. getRegisterinfo syncs
 * push tags with the server's notice uuids, and getNotice downloads notices, stores them through
 * parse and then notifies the registered listener.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.RecommendFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject, so setupTabView must run after that call in onCreate.
     */
    @ViewInject(R.id.tabhost)
    private FragmentTabHost mTabHost;

    /**
     * titleArrays, fragmentArray and iconArray line up by index: tab i uses title i as its tag,
     * fragment i and icon i. setupTabView counts from fragmentArray, so all three need the same
     * length and order.
     */
    private String[] titleArrays;
    private Class fragmentArray[] = { RecommendFragment.class,
            CategoryFragment.class, LearnCenterFragment.class,
            MyClassFragment.class, MyTestFragment.class };
    private int iconArray[] = { R.drawable.menu1, R.drawable.menu2,
            R.drawable.menu3, R.drawable.menu4, R.drawable.menu5 };
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        // From here on, messages sent to the application's handler reach this activity. onDestroy
        // removes it only while it is still the installed one.
        app.setHandler(handler);
        titleArrays = new String[]{
                getResources().getString(R.string.fm_recommend),
                getResources().getString(R.string.fm_category),
                getResources().getString(R.string.fm_learn_center),
                getResources().getString(R.string.fm_class),
                getResources().getString(R.string.fm_test) };

        // onStart runs right after onCreate, so with the network up a launch requests the course
        // list twice.
        if (netWorkUtil.isNetworkAvailable()) {
            getUserCourse();
        }
        setupTabView(titleArrays);

        // Runs on every create. Calling startService on a service that is already running only
        // delivers the intent again.
        Intent i = new Intent(context, NetworkStateService.class);
        startService(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isBackground(this)) {
            if (netWorkUtil.isNetworkAvailable()) {
                getUserCourse();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent, so later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
    }

    /**
     * On success the loading dialog is dismissed and parse stores the text of the saved file.
     * Failures are dropped without a message, and nothing is stored.
     */
    public void getUserCourse() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        final String coursePath = MyApplication.getUserJsonDir() + "/all_user_course.json";
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,"http://www.learning-portal.example/tm/device/user_course!all.do",coursePath,params,false, new RequestCallBack<File>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        dialog_loading.dismiss();
                        String json = FileUtil.ReadTxtFile(coursePath);
                        parse.saveAllUserCourse(json, dbHelper);
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

	/**
	 * Reads uuid strings from a status-1 reply, deletes uuidList.txt and saves each uuid with
	 * FileUtil.SavedToText. It then compares them with the list FileUtil.readFromFile returns: a
	 * tag only in the read list is deleted, and a uuid only in the server list is set. Example:
	 * read [a, b] and server [b, c] give deleteTag(a) and setTag(c). A null read list sets every
	 * uuid as a tag.
	 */
	private void getRegisterinfo() {
		target = MyApplication.getUserJsonDir() +"/notice_register.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.learning-portal.example/tm/device/notice!register.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						List<String> noticeRegister = new ArrayList<String>();
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.optInt("status");
							// A status other than 1 leaves the list empty, so every tag in the
							// read list is deleted below. A JSONException keeps only the uuids
							// added before it was thrown.
							if (status == 1) {
								JSONArray uuid = jsonObject.getJSONArray("uuid");
								for (int i = 0; i < uuid.length(); i++) {
									noticeRegister.add(uuid.optString(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						File uuidListFile = new File(MyApplication.getUserDir()
								+ "/uuidList.txt");
						uuidListFile.delete();
						for (int i = 0; i < noticeRegister.size(); i++) {
							FileUtil.SavedToText(MainActivity.this,
									noticeRegister.get(i));
						}
						List<String> readFromFile = FileUtil
								.readFromFile(MainActivity.this);
						if (readFromFile != null) {
							for (int j = 0; j < readFromFile.size(); j++) {
								String str = readFromFile.get(j);
								if (!noticeRegister.contains(str)) {
									XGPushManager.deleteTag(context, str);
								}
							}
							for (int i = 0; i < noticeRegister.size(); i++) {
								String str = noticeRegister.get(i);
								if (!readFromFile.contains(str)) {
									XGPushManager.setTag(context, str);
								}
							}
						} else {
							for (int i = 0; i < noticeRegister.size(); i++) {
								XGPushManager.setTag(context, noticeRegister.get(i));
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

    /**
     * Downloads notices to notice.json, stores them with parse.parseNotice and dbHelper, then
     * calls the listener if one is set. Failures are ignored.
     */
    private void getNotice() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        final String jsonPath = MyApplication.getUserJsonDir() + "/notice.json";
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.learning-portal.example/tm/device/notice.do",
                jsonPath, params, false, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                parse.parseNotice(jsonPath, dbHelper);
                if (buttonClickedListener != null) {
                    buttonClickedListener.onclicked();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * One listener slot: setting another replaces it, and null turns the callback off.
     */
    private OnButtonClickedListener buttonClickedListener;

    public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }

    public interface OnButtonClickedListener {
        public abstract void onclicked();
    }

    /**
     * setup must come before any addTab, and each tab is added with a null arguments Bundle.
     */
    private void setupTabView(String[] titleArray) {
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i])
                    .setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
    }

    /**
     * Indicators show only the icon; the title is kept as the tab tag and never drawn. Inflating
     * with a null parent ignores the root view's layout params.
     */
    private View getTabItemView(int index) {
        View view = mInflater.inflate(R.layout.tab_indicator, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setImageResource(iconArray[index]);

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes only this activity and returns true, so this key never reaches
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler given to the application in onCreate is taken back, unless another screen's has replaced it.
        if (MyApplication.getHandler() == handler)
            app.setHandler(null);
    }

    /**
     * Relays message 100 to the handler from setHandler; other what values are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    // 学习中心还没打开过时没有它的 handler
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(100);
                    break;
                }
            }
        }
    };
    /**
     * Sets the target for message 100; null stops the relaying.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    private Handler mHandler;
}
