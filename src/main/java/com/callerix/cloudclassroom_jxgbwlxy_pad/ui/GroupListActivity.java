/*
 * Shows the members of a group or a class in a searchable list beside a detail panel for one
 * person. onCreate reads the group id, uuid and title from the intent's "bun" bundle. If the
 * network is up it downloads the member JSON into a per-uuid file and then reads it; if not, it
 * reads that file as left by an earlier visit. shouUI fills the adapter and shows the first
 * member, and later a row click or search text changes what is shown.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.UserAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupUser;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class GroupListActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener{
	private TextView mTitle;
	private ListView mListView;
	private SearchView searchView;
	private TextView tv_name,tv_sex,tv_email,tv_tel;
	private ImageView iv;
	private String name;
	private String stuName;
	/**
	 * Starts empty so the adapter built in findView has a list before any data arrives; shouUI
	 * replaces it, and onQueryTextChange hands it back to the adapter when the search box is
	 * cleared.
	 */
	private ArrayList<GroupUser> userList=new ArrayList<GroupUser>();
	private String class_id;
	private int group_id;
	private UserAdapter adapter;
	private String uu_id;
	private String jsonPath;
	private GroupUser mUser;
	boolean flag =true;
	private View v=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		// The intent must carry a bundle under "bun"; without it getBundleExtra yields null and
		// these reads throw.
		group_id=getIntent().getBundleExtra("bun").getInt("group_id");
		uu_id=getIntent().getBundleExtra("bun").getString("uuid");
		name=getIntent().getBundleExtra("bun").getString("name");
		findView();
		mTitle.setText(name);
		
		// One file per uuid, e.g. uuid abc gives <user json dir>/abc_user.json; the same file is
		// what shouUI reads when there is no network.
		jsonPath=MyApplication.getUserJsonDir()+"/"+uu_id+"_user.json";
		netWorkUtil=NetWorkUtil.getInstance(GroupListActivity.this);
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			DownLoadJson(group_id+"");
		}else{
			shouUI();
		}
	}

	private void DownLoadJson(String group_id) {
		String url="http://www.jxgbwlxy.gov.cn/tm/device/group!user.do";
		RequestParams params = new RequestParams();
		
		// When the title equals this fixed text, the class endpoint is asked with class_id; any
		// other title uses the group endpoint with group_id, e.g. group 7 sends group_id=7. The
		// same number is sent under either key.
		if(name.equals("同学名单")){
			url="http://www.jxgbwlxy.gov.cn/tm/device/clazz!user.do";
			params.addBodyParameter("class_id", group_id);
		}else{
			params.addBodyParameter("group_id", group_id);
		}
		
		// The response body is written to jsonPath, and both callbacks close the loading dialog
		// and call shouUI, so a failed request still shows whatever file is already there, then a
		// network toast.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, jsonPath, params, false,
				new RequestCallBack<File>() {
			
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						shouUI();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						shouUI();
						UIs.showToast(GroupListActivity.this, getResources()
								.getString(
										R.string.network_not_available), Toast.LENGTH_SHORT);
					}
		});
		
	}

	private void shouUI() {
		userList = parse.getGroupUser(jsonPath);
		adapter.setData(userList);
		// Nothing to show in the detail panel when the list is empty
		if (userList == null || userList.isEmpty()) {
			return;
		}
		// Until a row is picked, the panel shows the first member; the avatar path is appended to
		// the site root.
		tv_name.setText(userList.get(0).getRealname());
		tv_sex.setText(userList.get(0).getSex()+","+userList.get(0).getFolk());
		tv_email.setText(userList.get(0).getEmail());
		tv_tel.setText(userList.get(0).getMobile());
		bitmapUtils.display(iv, "http://www.jxgbwlxy.gov.cn/tm"+userList.get(0).getAvatar());
	}

	private void findView() {
		mTitle=(TextView)findViewById(R.id.tv_title);
		ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
		searchView=(SearchView) findViewById(R.id.search);
		mListView=(ListView)findViewById(R.id.mList);
		adapter=new UserAdapter(this, userList);
		mListView.setAdapter(adapter);
		searchView.setIconifiedByDefault(false);  
		searchView.setOnQueryTextListener(this); 
		searchView.setSubmitButtonEnabled(false);
		
		
		iv_back.setOnClickListener(this);
		
		tv_name=(TextView)findViewById(R.id.name);
		iv=(ImageView)findViewById(R.id.iv);
		tv_sex=(TextView)findViewById(R.id.sex);
		tv_email=(TextView)findViewById(R.id.email);
		tv_tel=(TextView)findViewById(R.id.tel);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final GroupUser groupUser = (GroupUser) adapter.getItem(position);
				adapter.setSelectedName(groupUser.getRealname());
				// Invalidating rebuilds every row, so each row is drawn again against the newly
				// set selected name.
				adapter.notifyDataSetInvalidated();
				
				tv_name.setText(groupUser.getRealname());
				tv_sex.setText(groupUser.getSex()+","+groupUser.getFolk());
				tv_email.setText(groupUser.getEmail());
				tv_tel.setText(groupUser.getMobile());
				bitmapUtils.display(iv, "http://www.jxgbwlxy.gov.cn/tm"+groupUser.getAvatar());
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query puts the full list back; other text goes through the adapter's filter,
		// which works in the background and updates the rows afterwards. Returning true marks the
		// change as handled.
		if(TextUtils.isEmpty(newText)){
			adapter.setData(userList);
		}else{
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
}
