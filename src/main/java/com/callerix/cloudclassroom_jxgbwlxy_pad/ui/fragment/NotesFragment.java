/*
 * Shows and saves a course note for the course open in the host CourseDetailActivity. On creation
 * the note panel is sized from the screen size and heights read from the host. If the network is
 * up, the saved note is fetched with a POST of user and course id and the response body fills the
 * edit box. The save button posts the edited text back, but only when the local database records
 * the user in this course; a reply of "1" means saved. Every request shares the host's loading
 * dialog.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.CourseType;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

@SuppressLint("NewApi")
@TargetApi(3)
public class NotesFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_advise;
	private CourseDetailActivity parentActivity;
	/**
	 * Copied from the host in onAttach and used only to size the note panel.
	 */
	private int ohterHeight, otherHeightTop;

	private TextView tv_save;
	private RelativeLayout rl_note;
	private LinearLayout ll_scroll;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be CourseDetailActivity, since course_id, mCourse and dialog_loading are
		// all read from it.
		parentActivity = (CourseDetailActivity) getActivity();
		ohterHeight = parentActivity.ohterHeight;
		otherHeightTop = parentActivity.otherHeightTop;

		// onCreateView inflates with this inflater, not the one it is passed.
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View notesView = mInflater.inflate(R.layout.fragment_note, null);

		tv_save = (TextView) notesView.findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		
		et_advise = (EditText) notesView.findViewById(R.id.et_advise);

		rl_note = (RelativeLayout) notesView.findViewById(R.id.rl_note);
		ll_scroll =  (LinearLayout) notesView.findViewById(R.id.ll_scroll);

		int height = MyApplication.getHeight();
		int width = MyApplication.getWidth();
		
		rl_note.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				width, ohterHeight - otherHeightTop));
		
		// Width is always two fifths of the screen; example: a 1280x800 screen gives 512x400 for
		// non-single-video courseware and 512 by ohterHeight for SINGLEVIDEO.
		if (parentActivity.courseware_type != CourseType.SINGLEVIDEO) {
			rl_note.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					width * 2 / 5 , height / 2));
		}else {
			rl_note.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					width * 2 / 5 , ohterHeight));
		}

		// The dialog is shown before getNotes and dismissed in both of its callbacks; offline,
		// only a toast appears and the box stays empty.
		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			getNotes();
		} else {
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
		
		// The 300 ms delay lets layout run first, so getHeight reports a measured size, which is
		// passed to the host's setHeight with 4.
		ll_scroll.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				parentActivity.setHeight(4,ll_scroll.getHeight());
			}
		}, 300);
		

		et_advise.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Stops ancestors from taking the gesture, so a drag scrolls the note text;
				// returning false still lets the EditText handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		return notesView;
	}

	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int lastY = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				int scrollY = view.getScrollY();
				if (scrollY == 0) {// 滚动到最顶部了
					if (y - lastY > 10) {
						if (parentActivity.courseware_type == CourseType.SINGLEVIDEO) {

						}
					}
				}
				lastY = y;

				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * The response body is put into the box as-is, and a failed request clears the box.
	 */
	private void getNotes() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", parentActivity.course_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.study-portal.example/tm/device/course_note.do", params,
				new RequestCallBack<String>() {
					private String result;

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parentActivity.dialog_loading.dismiss();

						result = responseInfo.result;
						et_advise.setText(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						parentActivity.dialog_loading.dismiss();

						result = "";
						et_advise.setText(result);

					}
				});

	}

	/**
	 * Sends the whole note text to be stored; the caller must show the loading dialog first, since
	 * both callbacks dismiss it.
	 */
	private void setNotes(String str) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", parentActivity.course_id);
		params.addBodyParameter("note", str);

		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.study-portal.example/tm/device/course_note!save.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parentActivity.dialog_loading.dismiss();
						// Only a body of exactly "1" counts as saved; any other reply shows the
						// save-error toast.
						if (responseInfo.result.equals("1")) {
							UIs.showToast(ctx, R.string.note_save_ok,
									Toast.LENGTH_SHORT);
						} else {
							UIs.showToast(ctx, R.string.note_save_err,
									Toast.LENGTH_SHORT);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is shown as the network-unavailable message.
						parentActivity.dialog_loading.dismiss();
						UIs.showToast_bottom(ctx,
								R.string.network_not_available);

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			Course mCourse = parentActivity.mCourse;
			// Saving needs a local record that links the course id, the host's user-course id and
			// the assign id.
			boolean userCourseHave = dbHelper.isUserCourseHave(mCourse
								.getId(), parentActivity.mUser_CourseID,
								parentActivity.mAssign_id);
			if(userCourseHave){
				if (netWorkUtil.isNetworkAvailable()) {
					String str = et_advise.getText().toString();
					parentActivity.dialog_loading.show();
					setNotes(str);
				} else {
					UIs.showToast_bottom(ctx, R.string.network_not_available);
				}
			}
			else {
				// With no matching record no request is sent, and the user sees a prompt to join
				// the course.
				UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			}
			break;
		}
	}
}
