/*
 * Settings screen where the signed-in user can change the avatar, change or reset the password,
 * choose a video clarity, clear cached files, view app info and log out. Each option opens a
 * centered PopupWindow anchored on scr_ll, and the controls inside those popups report back to
 * onClick, so view fields such as btn_getcode, ed_password and the tick images exist only after
 * their popup has been built. An avatar change goes through the camera or gallery, a crop, a local
 * rewrite in saveimage and a multipart upload whose reply updates the stored user. Password, SMS
 * code and reset requests post form fields through netWorkUtil and show the server replies as
 * toasts, while a Handler runs a countdown on the code button.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapCompress;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CircularImage;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as sp, ctx, context, bitmapUtils, dbHelper, netWorkUtil, dialog_loading, user_id,
 * avatar and realname are not declared in this class, so they come from BaseActivity.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_chang_password,iv_tick01,iv_tick02,iv_tick03;
	/**
	 * popupwindow is shared by the avatar chooser and the clarity picker, and whichever of them
	 * was opened last is the one that btn_take_photo, btn_pick_photo and iv_confirm dismiss.
	 */
	private PopupWindow popupwindow,aboutPop,PasswordPOP,ResetPassword;
	private TextView takePhotoTV, pickPhotoTV;
	/**
	 * fileName and sdcardCLIPFile name the same fixed crop file, which every avatar change
	 * overwrites, while sdcardTempFile is a timestamped camera shot; all three are null until
	 * setPopUpload runs.
	 */
	private String fileName;
	private File sdcardTempFile,sdcardCLIPFile;
	/**
	 * crop is the side length in pixels asked of the crop screen; id is the clarity tapped in the
	 * popup (1, 2 or 3) and is written to preferences under "downkey" only when iv_confirm is
	 * pressed.
	 */
	private int crop = 300, id = 2;
	private String picPath;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final int SELECT_PIC_BY_CLIP_PHOTO = 3;
	private EditText et_username,ed_phone,edit_code,ed_password,ed_password2;
	private String et_realname,et_identity;
	private LinearLayout scr_ll;
	private Button btn_getcode;
	private CircularImage iv_head_portrait;
	private TextView tv_user_name,tv_tips;
	/**
	 * Seconds left before btn_getcode is enabled again; setTimer sets it to 60 and each handler
	 * tick lowers it by one.
	 */
	private int timer;
	private Handler handler;
	private ImageView reset_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		findViewById();

		// Each message is one tick that re-posts itself a second later, and msg.what is never
		// checked. Starting from 60, the first tick shows 59s, and the tick that brings timer to 0
		// enables the button again, about 59 seconds after the tap.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				timer--;
				if (timer > 0) {
					btn_getcode.setText(getString(R.string.regain_phone_code)
							+ "(" + timer + "s)");
					handler.sendEmptyMessageDelayed(105, 1000);
				} else {
					// 超时
					btn_getcode.setEnabled(true);
					btn_getcode.setText(getString(R.string.get_phone_code));
				}
			};
		};

    	// The stored avatar path is appended to the server prefix, and nullpic shows while the
    	// image loads or if loading fails.
    	bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
    	bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		bitmapUtils.display(iv_head_portrait,"http://www.elearning.example/tm"+avatar);
		tv_user_name.setText(realname);
	}
	
	private void findViewById() {
		iv_head_portrait=(CircularImage) findViewById(R.id.roundImage_two_border);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		scr_ll = (LinearLayout) findViewById(R.id.scr_ll);
		TextView tv_bar_name = (TextView)findViewById(R.id.tv_bar_name);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_bar_name.setText(R.string.shezhi);
	}


	private void setPopUpload() {
		// A timestamp to the second gives each camera shot its own file, so shots taken in
		// different seconds never overwrite each other.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		picPath=MyApplication.getImgDir()+"/pic_"+date+".jpg";
		fileName= MyApplication.getImgDir()+ "/tmp_pic_icon.jpg";
		sdcardTempFile = new File(picPath);
		// The parent folders are created first so the camera and crop apps have somewhere to
		// write.
		if(!sdcardTempFile.getParentFile().exists()){
			sdcardTempFile.getParentFile().mkdirs();
		}
		sdcardCLIPFile=new File(fileName);
		if(!sdcardCLIPFile.getParentFile().exists()){
			sdcardCLIPFile.getParentFile().mkdirs();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so the handler does not touch btn_getcode after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Handles the buttons on the main layout. It takes a View and is never registered in this
	 * class, so the layout wires it. The shared loading dialog's text is reset before the switch.
	 */
	public void onClickImg(View v) {
		TextView tv_content = (TextView) dialog_loading
				.findViewById(R.id.tv_content);
		tv_content.setText(getResources().getString(R.string.dialog_loading));
		switch (v.getId()) {
		case R.id.btn0:
			// 更改头像
			View select_pic_layout = LayoutInflater.from(ctx).inflate(
					R.layout.select_pic, null);
			takePhotoTV = (TextView) select_pic_layout
					.findViewById(R.id.btn_take_photo);
			takePhotoTV.setOnClickListener(this);
			pickPhotoTV = (TextView) select_pic_layout
					.findViewById(R.id.btn_pick_photo);
			pickPhotoTV.setOnClickListener(this);
			// The target files are prepared before the chooser appears, so both takePhoto and
			// pickPhoto have paths to write to.
			setPopUpload();
			// The width is one fifth of the screen: on a 1280 px screen that is 256 px, while the
			// other popups use two fifths, or 512 px.
			popupwindow = new PopupWindow(select_pic_layout,
					MyApplication.getWidth() * 1 / 5,
					LayoutParams.WRAP_CONTENT, false);
			// Being focusable and having a background drawable let the popup take touches and
			// close when the user taps outside it.
			popupwindow.setFocusable(true);
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.showAtLocation(scr_ll, Gravity.CENTER, 0, 0);
			popupwindow.setOutsideTouchable(true);
			break;

		case R.id.btn1:
			// 更改密码
			View password_layout = LayoutInflater.from(ctx).inflate(
					R.layout.activity_password, null);
			et_username = (EditText) password_layout
					.findViewById(R.id.et_username);
			ed_phone = (EditText) password_layout.findViewById(R.id.ed_phone);
			edit_code = (EditText) password_layout.findViewById(R.id.edit_code);
			btn_getcode = (Button) password_layout
					.findViewById(R.id.btn_getcode);
			ed_password = (EditText) password_layout
					.findViewById(R.id.ed_password);
			ed_password2 = (EditText) password_layout
					.findViewById(R.id.ed_password2);
            iv_chang_password = (ImageView) password_layout
					.findViewById(R.id.Change_password);
			tv_tips = (TextView) password_layout.findViewById(R.id.tv_tips);
			iv_chang_password.setOnClickListener(this);
			btn_getcode.setOnClickListener(this);
			// "no" marks a missing tips entry, and in that case the bundled R.string.tips text is
			// shown.
			String tips = sp.getString("tips", "no");
			if (!tips.equals("no")) {
				tv_tips.setText("注："+tips);
			} else {

				tv_tips.setText("注：" + ctx.getResources().getString(R.string.tips));
			}
			PasswordPOP = new PopupWindow(password_layout,
					MyApplication.getWidth() * 2 / 5, LayoutParams.WRAP_CONTENT,
					false);
			PasswordPOP.setFocusable(true);
			PasswordPOP.setBackgroundDrawable(new BitmapDrawable());
			PasswordPOP.showAtLocation(scr_ll, Gravity.CENTER, 0, 0);
			PasswordPOP.setOutsideTouchable(true);
			break;

		case R.id.btn_reset:

			View resetPasswordView = LayoutInflater.from(ctx).inflate(
					R.layout.activity_reset_password, null);
			reset_password=(ImageView) resetPasswordView.findViewById(R.id.reset_password);
			reset_password.setOnClickListener(this);
			ResetPassword = new PopupWindow(resetPasswordView,
					MyApplication.getWidth() * 2 / 5, LayoutParams.WRAP_CONTENT,
					false);
			ResetPassword.setFocusable(true);
			ResetPassword.setBackgroundDrawable(new BitmapDrawable());
			ResetPassword.showAtLocation(scr_ll, Gravity.CENTER, 0, 0);
			ResetPassword.setOutsideTouchable(true);
			break;

		case R.id.btn2:
			// 检查版本更新
			setVersion(1);
			break;

		case R.id.btn4:
			// 清除缓存
			ClearCache();
			break;

		case R.id.btn6:
			//视频清晰度
			showPopupWindow();
			break;

		case R.id.btn3:
			// 关于我们
			View inflate = LayoutInflater.from(ctx).inflate(
					R.layout.activity_about, null);
			TextView tv_version = (TextView) inflate
					.findViewById(R.id.tv_version);
			tv_version.setText(FileUtil.getVersion());
			aboutPop = new PopupWindow(inflate,
					MyApplication.getWidth() * 2 / 5,
					MyApplication.getHeight() * 4 / 5, false);
			aboutPop.setFocusable(true);
			aboutPop.setBackgroundDrawable(new BitmapDrawable());
			aboutPop.showAtLocation(scr_ll, Gravity.CENTER, 0, 0);
			aboutPop.setOutsideTouchable(true);
			break;

		case R.id.iv_exit:
			// 退出登录
			String sp_usrename = sp.getString("username", "no");
			String sp_password = sp.getString("password", "no");
			// The preference files are deleted on disk directly, and the clear() and commit that
			// follow write sp back with only the two saved keys.
			deleteFilesByDirectory(new File("/data/data/"
					+ context.getPackageName() + "/shared_prefs"));
			SharedPreferences.Editor edit = sp.edit().clear();
			edit.putString("username", sp_usrename);
			edit.putString("password", sp_password);
			edit.commit();
			// Every course download still in progress is cancelled through the handler registered
			// under its course_sco_id, and the downloads are then recorded as paused through
			// dbHelper.
			boolean downLoading = dbHelper.isDownLoading();
			if (downLoading == true) {
				List<Download_Course> mlist = dbHelper.getINTODownloadCourse();
				for (int i = 0; i < mlist.size(); i++) {
					String course_sco_id = mlist.get(i).getCourse_sco_id();
					HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
							.get(course_sco_id);
					if (httpHandler != null) {
						httpHandler.cancel();
					}
				}
				dbHelper.PauseDownload();
			}
			Intent intentService = new Intent(this, NetworkStateService.class);
			stopService(intentService);

			Intent intent = new Intent(ctx, LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
			// finish also closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_getcode:
			// 获取验证码
			getPhoneCode();
			break;

		case R.id.Change_password:
			// 开始修改密码
			String newpwd = editTextGetString(ed_password);
			String newpwd_again = editTextGetString(ed_password2);
			if (newpwd.equals(newpwd_again)) {
				changePassword();
			} else {
				UIs.showToast_bottom(ctx, ctx.getResources().getString(R.string.new_again_disaffinity));
			}
			break;
		case R.id.btn_take_photo:
			takePhoto();
			// This dismiss works because popupwindow currently points to the avatar chooser that
			// owns these buttons.
			popupwindow.dismiss();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			popupwindow.dismiss();
			break;
		case R.id.rl_undamage:
			setTickGone();
			iv_tick01.setVisibility(View.VISIBLE);
			// Only the tick moves and the choice is remembered; nothing is saved until iv_confirm
			// is pressed.
			id = 1;
			break;

			case R.id.rl_standard:
				setTickGone();
				iv_tick02.setVisibility(View.VISIBLE);
				id = 2;
				break;

		case R.id.rl_superb:
			setTickGone();
			iv_tick03.setVisibility(View.VISIBLE);
			id = 3;
			break;

			case R.id.iv_confirm:
				// Here popupwindow points to the clarity popup built in showPopupWindow.
				popupwindow.dismiss();
				SharedPreferences.Editor editor =sp.edit();
				editor.putInt("downkey",id);
				editor.commit();
				break;

			case R.id.reset_password:
				// Both fields are read from the reset popup's content view at tap time and then
				// posted.
				et_identity = editTextGetString((EditText) ResetPassword.getContentView().findViewById(R.id.et_identity));
				et_realname = editTextGetString((EditText) ResetPassword.getContentView().findViewById(R.id.et_realname));
				NetResetPassword();
				break;

		default:
			break;
		}

	}

	/**
	 * 从相册选择图片
	 * */
	private void pickPhoto() {
		// Asks the gallery picker to crop a square and write it to sdcardCLIPFile.
		// onActivityResult then uploads fileName, the same file, with no rewrite step in between.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop); // 输出图片大小
		intent.putExtra("outputY", crop);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The camera writes the full photo to sdcardTempFile, and onActivityResult then sends that
		// file to the crop screen.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 照片保存到sdcardTempFile
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick, shot or crop ends the flow here and leaves the current
		// avatar as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_PIC_BY_TACK_PHOTO:
			// Camera path: the shot goes to startPhotoZoom, and its result comes back as
			// SELECT_PIC_BY_CLIP_PHOTO.
			startPhotoZoom(Uri.fromFile(sdcardTempFile));
			break;
		case SELECT_PIC_BY_CLIP_PHOTO:
			Bundle bundle = data.getExtras();
			if(bundle != null) {
				// The returned bitmap is used only to check that the crop produced an image;
				// saveimage reads the file in sdcardCLIPFile, not this bitmap. If the extras
				// bundle is null, nothing happens.
				Bitmap photo = (Bitmap) bundle.getParcelable("data");
				if(photo==null){
					sdcardCLIPFile.delete();
					Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
				}else{
					// 将图片压缩
					saveimage();
				}
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			// Gallery path: the cropped file is uploaded as it is.
			uploadImage(fileName);
			break;
		default:
			break;
		}
	}
	/**
	 * 裁剪照片
	 *  @param uri 文件路径
	 */
	private void startPhotoZoom(Uri uri) {
		// Crop intent with a 1:1 frame and crop × crop output (300 × 300). return-data puts a
		// bitmap in the result extras, which onActivityResult uses to tell success from failure,
		// and EXTRA_OUTPUT also writes the crop to sdcardCLIPFile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop); // 输出图片大小
		intent.putExtra("outputY", crop);
		intent.putExtra("return-data", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);// 无人脸识别
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));
		intent.putExtra("outputFormat", "jpg");
		startActivityForResult(intent, SELECT_PIC_BY_CLIP_PHOTO);
	}
	/** 图片旋转 压缩*/
	private void saveimage() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// An inSampleSize of 2 halves each side while decoding, so a 300 × 300 crop becomes
			// 150 × 150 before upload.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(sdcardCLIPFile.getPath(),
					options);
			// The image is turned by the orientation recorded in the file so it is saved upright.
			// The rotated bitmap then overwrites sdcardCLIPFile at JPEG quality 100, and that path
			// is uploaded.
			int degree= BitmapCompress.readPictureDegree(sdcardCLIPFile.getPath());
			bitmap = BitmapCompress.rotaingImageView(degree, bitmap);
			if (bitmap != null) {
				FileOutputStream fos;
					fos = new FileOutputStream(sdcardCLIPFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				String path=sdcardCLIPFile.getAbsolutePath();
				uploadImage(path);
			}else{
				Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
		}
	}
	/** 图片上传*/
	private void uploadImage(String path) {
		// Indeterminate dialog that the user can cancel. Cancelling only hides it, because nothing
		// ties it to the request, which keeps running.
		final ProgressDialog m_Dialog = ProgressDialog.show(this, "请等待...",
				"正在上传中...", true, true);
		m_Dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// The multipart body carries user_id and the image file.
		params.addBodyParameter("image", new File(path), "image/pjpeg");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,"http://www.elearning.example/tm/device/upload_avatar.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						m_Dialog.dismiss();
						JSONObject jsonObj = null;
						// Only a non-empty body that FileUtil.isJson accepts reaches disposeImage;
						// any other body is reported as a failed upload.
						if (!TextUtils.isEmpty(json) && FileUtil.isJson(json)) {
							try {
								jsonObj = new JSONObject(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							disposeImage(jsonObj);

						} else {
							UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						m_Dialog.dismiss();
						UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
					}
				});
	}
    
	/**处理服务器端上传返回的json*/
	private void disposeImage(JSONObject jsonObj) {
		// optInt returns 0 when status is missing, which leads to the failure branch.
		int status = jsonObj.optInt("status");
		String avatar = jsonObj.optString("avatar");
		if (status == 1) {
			UIs.showToast(this, "上传成功", Toast.LENGTH_SHORT);
			// The new avatar path is stored in the in-memory login, and the serialized login is
			// saved again through Encrypt.saveUserInfo. A failed save is ignored, and the new
			// avatar is still shown.
			MyApplication.MUserLogin.getUser().setAvatar(avatar);
			try {
				Encrypt.saveUserInfo(context, new Gson().toJson(MyApplication.MUserLogin));
			} catch (Exception e) {
			}
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
			bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
			bitmapUtils.display(iv_head_portrait,"http://www.elearning.example/tm"+avatar);
		} else {
			UIs.showToast(this, "上传失败", Toast.LENGTH_SHORT);
		}
	}

	private void changePassword() {
		// editTextNotEmpty returns true when a field is empty, so the request goes out only when
		// all five fields have text. Otherwise the first empty one, in the order phone, code, user
		// name, new password, confirmation, has its tag shown as a toast.
		if (!editTextNotEmpty(ed_phone, edit_code,et_username, ed_password, ed_password2)) {
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				RequestParams param = new RequestParams();
				param.addBodyParameter("login_name",editTextGetString(et_username));
				param.addBodyParameter("code", editTextGetString(edit_code));
				param.addBodyParameter("mobile", editTextGetString(ed_phone));
				param.addBodyParameter("new_password",editTextGetString(ed_password));
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,"http://www.elearning.example/tm/device/change_password!updatePwd.do", param,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog_loading.dismiss();
								String json = responseInfo.result;
								try {
									JSONObject js = new JSONObject(json);
									int status = js.optInt("status");
									String message = js.optString("message");
									// The server message is shown whatever the status is.
									UIs.showToast_bottom(SetActivity.this,message);
									if (status == 1) {
										SharedPreferences.Editor edit = sp.edit();
										try {
											// On status 1 the new password is DES-encrypted and
											// stored under "password", the same key that logout
											// keeps, so the saved credentials follow the change.
											String encrypt = DesUtil.encrypt(editTextGetString(ed_password));
											edit.putString("password", encrypt);
											edit.commit();
											PasswordPOP.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(HttpException error,String msg) {
								dialog_loading.dismiss();
								// A network failure also closes the password popup, so the values
								// the user entered are lost.
								PasswordPOP.dismiss();
								ToastUtils.show(context,getResources().getString(R.string.network_not_available));
							}
						});
			} else {
				ToastUtils.show(context,
						getResources().getString(R.string.network_not_available));
			}
		}
	}

	public void ClearCache() {
		// 清除图片内存缓存
		bitmapUtils.clearMemoryCache();
		// 清除所有缓存
		bitmapUtils.clearCache();
		// 清除图片磁盘缓存
		bitmapUtils.clearDiskCache();
		// The folder that holds this user's database, which is then scanned for other databases.
		File database = context.getDatabasePath(user_id+"_CloudClassRoom.db").getParentFile();
		File[] databasefiles = database.listFiles();
		for (int i = 0; i < databasefiles.length; i++) {
			// The last segment of the absolute path is the file name.
			String[] split = databasefiles[i].getAbsolutePath().split("/");
			String string = split[split.length-1];
			// Deletes every file whose name contains CloudClassRoom except this user's database
			// and its journal. With user_id 42, 42_CloudClassRoom.db and
			// 42_CloudClassRoom.db-journal stay and 7_CloudClassRoom.db is deleted.
			if (string.indexOf("CloudClassRoom")!=-1&&!string.equals(user_id+"_CloudClassRoom.db")&&!string.equals(user_id+"_CloudClassRoom.db-journal")) {
				databasefiles[i].delete();
			}
		}

		File file = new File(MyApplication.getUserJsonDir());
		File[] files = file.listFiles();
		
		// The course numbers from getCourseList(4, 0, null) are the folder names kept in the user
		// JSON folder. Every other subfolder is removed through FileUtil.delete, and plain files
		// are skipped.
		List<Course> courseList = dbHelper.getCourseList(4, 0, null);
		List<String> list=new ArrayList<String>();
		for (int i = 0; i < courseList.size(); i++) {
			String course_no = courseList.get(i).getCourse_no();
			list.add(course_no);
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				String[] split = files[i].getAbsolutePath().split("/");
				String string = split[split.length-1];
				if (!list.contains(string)) {
					FileUtil.delete(files[i]);
				}
			}
		}
		// In the root folder only the subfolder named after user_id is kept; plain files there are
		// left alone.
		File Rootfile = MyApplication.rootFile;
		File[] Rootfiles = Rootfile.listFiles();
		for (int i = 0; i < Rootfiles.length; i++) {
			if (Rootfiles[i].isDirectory()) {
				String[] split = Rootfiles[i].getAbsolutePath().split("/");
				String string = split[split.length-1];
				if (!string.equals(user_id)) {
					 FileUtil.delete(Rootfiles[i]);
				}
			}
		}
		UIs.showToast(ctx, "缓存清除完毕!",Toast.LENGTH_SHORT);
	}
	
	/** 清晰度*/
	public void showPopupWindow() {
		// Builds the clarity popup and ticks the choice stored under "downkey".
		View view = LayoutInflater.from(this).inflate(R.layout.video_clarity,null);
		RelativeLayout rl_undamage = (RelativeLayout) view.findViewById(R.id.rl_undamage);
		RelativeLayout rl_superb = (RelativeLayout) view.findViewById(R.id.rl_superb);
		RelativeLayout rl_standard = (RelativeLayout) view.findViewById(R.id.rl_standard);
		ImageView iv_confirm = (ImageView) view.findViewById(R.id.iv_confirm);
		iv_tick01= (ImageView) view.findViewById(R.id.iv_tick01);
		iv_tick02= (ImageView) view.findViewById(R.id.iv_tick02);
		iv_tick03= (ImageView) view.findViewById(R.id.iv_tick03);
		popupwindow = new PopupWindow(view,
				MyApplication.getWidth() * 2 / 5, LayoutParams.WRAP_CONTENT, false);
		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.showAtLocation(scr_ll, Gravity.CENTER, 0, 0);
		popupwindow.setOutsideTouchable(true);
	 
		rl_undamage.setOnClickListener(this);
		rl_superb.setOnClickListener(this);
		rl_standard.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
		setTickGone();
		// The default is 2 when nothing is stored, matching id's starting value. id is not loaded
		// from this value, so pressing iv_confirm without a tap saves whatever id last held.
		int downkey = sp.getInt("downkey", 2);
		if (downkey == 1) {
			iv_tick01.setVisibility(View.VISIBLE);
		} else if (downkey == 2) {
			iv_tick02.setVisibility(View.VISIBLE);
		} else if (downkey == 3) {
			iv_tick03.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * INVISIBLE keeps each tick's space in the layout so the rows do not shift. This must run
	 * after showPopupWindow has assigned the tick views.
	 */
	public void setTickGone(){
		iv_tick01.setVisibility(View.INVISIBLE);
		iv_tick02.setVisibility(View.INVISIBLE);
		iv_tick03.setVisibility(View.INVISIBLE);
	}

    /**
     * Deletes only the direct entries. File.delete removes a folder only when it is empty, so
     * non-empty subfolders stay. A null, missing or non-folder argument does nothing.
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

	/**
	 * Sends the identity as login_name and the real name as user_name, with no emptiness or
	 * network check here.
	 */
	private void NetResetPassword() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("login_name",et_identity);
		params.addBodyParameter("user_name",et_realname);

		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,"http://www.elearning.example/tm/device/reset_password.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				// Success is a raw body of exactly "1"; any other text counts as failure and
				// leaves the popup open.
				if (responseInfo.result.equals("1")) {
					ToastUtils.show(SetActivity.this,getResources().getString(R.string.reset_password_ok));
					ResetPassword.dismiss();
				} else {

					ToastUtils.show(SetActivity.this,getResources().getString(R.string.reset_password_err));
				}
			}

			@Override
			public void onFailure(HttpException error, String result) {
				dialog_loading.dismiss();
                ToastUtils.show(SetActivity.this,getResources().getString(R.string.network_not_available));
			}
		});
	}
	
	/**
	 * Returns true as soon as a field is empty, after showing that field's tag as a toast. False
	 * means every field has text, and each field must have a tag.
	 */
	private boolean editTextNotEmpty(EditText... editTexts) {
		for (EditText et : editTexts) {
			if (TextUtils.isEmpty(editTextGetString(et))) {
				ToastUtils.show(this, et.getTag().toString());
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the raw text with no trimming, so a field of spaces counts as filled.
	 */
	private String editTextGetString(EditText edit) {
		return edit.getText().toString();
	}
	

	
	
	/**
	 * Needs the phone and the user name. The countdown starts before the request is sent, so the
	 * button stays disabled for the full count even if the request fails.
	 */
	private void getPhoneCode() {
		if (!editTextNotEmpty(ed_phone, et_username)) {
			if (netWorkUtil.isNetworkAvailable()) {
				setTimer();
				dialog_loading.show();
				RequestParams param = new RequestParams();
				param.addBodyParameter("mobile", editTextGetString(ed_phone));
				param.addBodyParameter("login_name",editTextGetString(et_username));
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,"http://www.elearning.example/tm/device/change_password!getSms.do", param,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,String arg1) {
								dialog_loading.dismiss();
								ToastUtils.show(SetActivity.this, "获取验证码失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								dialog_loading.dismiss();
								// The default text stays when the body is not JSON or has no
								// "message". getInt("status") throws when status is missing, but
								// by then message is already set.
								String message = "获取验证码失败";
								if (FileUtil.isJson(arg0.result)) {
									try {
										JSONObject jsonObject = new JSONObject(arg0.result);
										message = jsonObject.getString("message");
										jsonObject.getInt("status");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								ToastUtils.show(SetActivity.this, message);
							}

						});
			} else {
				ToastUtils.show(
						context,
						getResources().getString(
								R.string.network_not_available));
			}
		}
	}
	
	/**
	 * Must run after the password popup has created btn_getcode. The first tick is sent at once,
	 * with no delay.
	 */
	private void setTimer() {
		timer = 60;
		btn_getcode.setEnabled(false);
		handler.sendEmptyMessage(105);
	}
	
	
	    
}
