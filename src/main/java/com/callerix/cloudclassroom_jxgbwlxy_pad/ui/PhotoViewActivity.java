/*
 * Shows one album's photos full screen in a swipeable pager, starting at the tapped photo. All of
 * the album's photos are loaded from the database, and the same start position goes both to the
 * adapter and to setCurrentItem.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.PhotoViewAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Photo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.photo.util.ImageLoader;

import java.util.List;

/**
 * 全屏看班级相册（extras uuid、position：与班级页相同的顺序，新的在前），左右翻页
 */
public class PhotoViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		((TextView) findViewById(R.id.tv_title)).setText("班级相册");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String uuid = getIntent().getStringExtra("uuid");
		int position = getIntent().getIntExtra("position", 0);
		// Passing the album's own photo count as the limit loads every stored photo.
		List<Photo> photos = dbHelper.getPhotos(dbHelper.getPhotoSize(uuid), uuid);
		ViewPager vp_photo = (ViewPager) findViewById(R.id.vp_photo);
		vp_photo.setAdapter(new PhotoViewAdapter(this, mInflater, photos, position, new ImageLoader(this), netWorkUtil,
				dbHelper, user_id, uuid));
		// Starts at the first photo when no position extra is given.
		vp_photo.setCurrentItem(position);
	}
}
