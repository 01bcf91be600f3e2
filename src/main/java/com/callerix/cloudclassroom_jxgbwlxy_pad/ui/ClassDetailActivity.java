/*
 * Builds the class page from the class_id, name and uuid extras. Groups are downloaded once in
 * onCreate to a per-class JSON file. That file is then parsed whether the download succeeded,
 * failed or was skipped offline, so the last saved copy is shown. Photos are refreshed on every
 * onStart: the downloaded list is parsed with the database helper, and the grid is always redrawn
 * from the database. The entry buttons open other screens with the class ids, and the two grids
 * open a group or the photo viewer for the tapped position.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.PhotoAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupList;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Photo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级页：教学日程、同学名单、教学资源、班级交流、班级考试、教学评估各入口，班级的学习小组，班级相册
 */
public class ClassDetailActivity extends BaseActivity implements View.OnClickListener {
	private String class_id;
	private String name;
	private String uuid;
	/**
	 * showGroups replaces this list wholesale; positions in the group grid index into it.
	 */
	private List<GroupList> groups = new ArrayList<GroupList>();
	private ArrayAdapter<String> groupAdapter;
	private List<Photo> photos = new ArrayList<Photo>();
	private PhotoAdapter photoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		class_id = getIntent().getStringExtra("class_id");
		name = getIntent().getStringExtra("name");
		uuid = getIntent().getStringExtra("uuid");
		((TextView) findViewById(R.id.tv_title)).setText(name);
		// Back plus the six entry buttons all route to onClick.
		int[] ids = { R.id.iv_back, R.id.tv_schedule, R.id.tv_classmate, R.id.tv_resource, R.id.tv_chat, R.id.tv_exam,
				R.id.tv_evaluation };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		GridView gv_group = (GridView) findViewById(R.id.gv_group);
		groupAdapter = new ArrayAdapter<String>(this, R.layout.item_group);
		gv_group.setAdapter(groupAdapter);
		gv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupList group = groups.get(position);
				openGroup(group.getId(), group.getUuid(), group.getName());
			}
		});

		GridView gv_photo = (GridView) findViewById(R.id.gv_photo);
		photoAdapter = new PhotoAdapter(this, photos);
		gv_photo.setAdapter(photoAdapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassDetailActivity.this, PhotoViewActivity.class);
				intent.putExtra("uuid", uuid);
				// The viewer receives the class uuid and the tapped position, not a photo id.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		// The file name is keyed by class uuid, so each class keeps its own cached group list.
		final String groupPath = MyApplication.getUserJsonDir() + "/" + uuid + "_group.json";
		if (netWorkUtil.isNetworkAvailable()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("class_id", class_id);
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, HttpUrls.GROUP_URL, groupPath, params,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							showGroups(groupPath);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the previously saved file, if there is one, is parsed
							// instead.
							showGroups(groupPath);
						}
					});
		} else {
			showGroups(groupPath);
		}
	}

	/** 回到本页时（如看完或删了照片）重读相册 */
	@Override
	protected void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) {
			final String photoPath = MyApplication.getUserJsonDir() + "/" + uuid + "_photo.json";
			RequestParams params = new RequestParams();
			params.addBodyParameter("relation_id", uuid);
			params.addBodyParameter("user_id", user_id);
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, HttpUrls.PHOTO_URL, photoPath, params,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// The downloaded list is handed to parse together with dbHelper before
							// the grid rereads the database.
							parse.getPhotos(photoPath, uuid, dbHelper);
							showPhotos();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showPhotos();
						}
					});
		}
		// The grid is filled from the database straight away, so stored photos appear before the
		// download finishes or without it; a finished download redraws the grid.
		showPhotos();
	}

	private void showGroups(String path) {
		// The adapter is cleared and refilled with names only, in list order, so its positions
		// stay aligned with groups.
		groups = parse.getGroupList(path);
		groupAdapter.clear();
		for (GroupList group : groups) {
			groupAdapter.add(group.getName());
		}
	}

	/** 相册来自库里这个班级的照片，新的在前 */
	private void showPhotos() {
		// First asks for the stored photo count for this uuid and passes it to getPhotos; a null
		// result becomes an empty list.
		photos = dbHelper.getPhotos(dbHelper.getPhotoSize(uuid), uuid);
		photoAdapter.setPhoto(photos != null ? photos : new ArrayList<Photo>());
	}

	private void openGroup(int group_id, String group_uuid, String group_name) {
		// The group screen reads its id, uuid and title from a bundle stored under the key bun.
		Bundle bun = new Bundle();
		bun.putInt("group_id", group_id);
		bun.putString("uuid", group_uuid);
		bun.putString("name", group_name);
		Intent intent = new Intent(this, GroupListActivity.class);
		intent.putExtra("bun", bun);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_schedule:
			intent = new Intent(this, TeachSchdeulActivity.class);
			intent.putExtra("class_id", class_id);
			startActivity(intent);
			break;
		case R.id.tv_classmate:
			// The classmate list reuses the group screen with the class id and uuid; parseInt
			// throws if class_id is missing or not numeric.
			openGroup(Integer.parseInt(class_id), uuid, "同学名单");
			break;
		case R.id.tv_resource:
			// The resources screen takes only the class uuid, wrapped in a bundle in the same way
			// as the group screen.
			Bundle bun = new Bundle();
			bun.putString("uuid", uuid);
			intent = new Intent(this, TeachResActivity.class);
			intent.putExtra("bun", bun);
			startActivity(intent);
			break;
		case R.id.tv_chat:
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		case R.id.tv_exam:
			// The exam and evaluation pages are web pages chosen by their localized titles.
			openWeb(R.string.fm_test);
			break;
		case R.id.tv_evaluation:
			openWeb(R.string.teaching_evaluation);
			break;
		default:
			break;
		}
	}

	/** LocalWebActivity 按 name 选页面，班级的页面带 class_id */
	private void openWeb(int nameRes) {
		Intent intent = new Intent(this, LocalWebActivity.class);
		intent.putExtra("name", getString(nameRes));
		intent.putExtra("class_id", class_id);
		startActivity(intent);
	}
}
