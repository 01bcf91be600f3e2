/*
 * Builds a password-reset dialog over the given Activity and drives two server calls from it:
 * requesting an SMS code for a login name and phone, and submitting that code with a new password.
 * onClick sends the code button to getPhoneCode, and sends the confirm image to changePassword
 * once both password fields match. Both paths first run hasEmptyField, then check the network,
 * show the shared loading dialog and post through NetWorkUtil's HTTP client. A Handler-driven
 * countdown in the timer field keeps the code button disabled between requests. A successful
 * change stores the new password in the "config" preferences and notifies LoginActivity.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword implements View.OnClickListener {
	private Activity ctx;
	private EditText et_username,ed_phone,edit_code,ed_password,ed_password2;
	private ImageView iv_chang_password;
	private TextView tv_tips;

	public Dialog dialog_loading;

	private Dialog mDialog;
	public SharedPreferences sp;
	public NetWorkUtil netWorkUtil;
	private Button btn_getcode;
	/**
	 * Seconds left in the code-request countdown; setTimer sets it to 60 and handler decrements it
	 * once per message.
	 */
	private int timer;
	/**
	 * Runs the countdown on the thread that built this object, using message code 105 for each
	 * tick.
	 */
	private Handler handler;

	public ChangePassword(Activity ctx) {
		this.ctx = ctx;
		View password_layout = LayoutInflater.from(ctx).inflate(
				R.layout.activity_password, null);
		et_username = (EditText) password_layout
				.findViewById(R.id.et_username);
		ed_phone = (EditText) password_layout
				.findViewById(R.id.ed_phone);
		edit_code = (EditText) password_layout
				.findViewById(R.id.edit_code);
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

		mDialog = new Dialog(ctx, R.style.alertDialog);
		mDialog.setContentView(password_layout);
		mDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int displayWidth = dm.widthPixels;
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Integer arithmetic: on a screen 1280 pixels wide the dialog is 1280 * 2 / 5 = 512 pixels
		// wide.
		p.width = displayWidth * 2 / 5; // 宽度设置为屏幕的0.4
		mDialog.getWindow().setAttributes(p);

		sp = ctx.getSharedPreferences("config", ctx.MODE_PRIVATE);
		netWorkUtil = NetWorkUtil.getInstance(ctx);

		// The string "no" marks a missing value: any saved tips text is shown, otherwise the
		// bundled R.string.tips text.
		String tips = sp.getString("tips", "no");
		if (!tips.equals("no")) {
			tv_tips.setText("注：" + tips);
		} else {
			tv_tips.setText("注：" + ctx.getResources().getString(R.string.tips));
		}

		// loading dialog
		dialog_loading = new Dialog(ctx, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);

		if (dialog_loading.isShowing())
			dialog_loading.dismiss();

		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Each tick decrements first, so from 60 the immediate first message shows 59s.
				// When the count reaches 0, about 60 seconds later, the button is re-enabled with
				// its normal label and no further message is scheduled.
				timer--;
				if (timer > 0) {
					btn_getcode.setText(ctx
							.getString(R.string.regain_phone_code)
							+ "("
							+ timer
							+ "s)");
					handler.sendEmptyMessageDelayed(105, 1000);
				} else {
					btn_getcode.setEnabled(true);
					btn_getcode.setText(ctx
							.getString(R.string.get_phone_code));
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			getPhoneCode();
			break;

		case R.id.Change_password:
			// The match check runs before any emptiness check, so two empty password fields pass
			// here and are then caught by hasEmptyField inside changePassword.
			if (editTextGetString(ed_password).equals(editTextGetString(ed_password2))) {
				changePassword();
			}
			else {
				UIs.showToast_bottom(ctx, ctx.getResources().getString(R.string.new_again_disaffinity));
			}
			break;
		default:
			break;
		}
	}

	private void changePassword() {
		// All five fields must be filled; the first empty one in this order (phone, code,
		// username, password, confirmation) decides which hint is shown.
		if (!hasEmptyField(ed_phone, edit_code,et_username, ed_password, ed_password2)) {
			if (netWorkUtil.isNetworkAvailable()) {

				// Both callbacks dismiss the loading dialog, so every request that reaches this
				// point closes it again.
				dialog_loading.show();
				// access HTTP POST
				RequestParams params = new RequestParams();
				params.addBodyParameter("login_name",
						editTextGetString(et_username));
				params.addBodyParameter("code",
						editTextGetString(edit_code));
				params.addBodyParameter("mobile",
						editTextGetString(ed_phone));
				params.addBodyParameter("new_password",
						editTextGetString(ed_password));
				netWorkUtil
						.getHttp()
						.send(HttpRequest.HttpMethod.POST,
								"http://www.elearning.example/tm/device/change_password!updatePwd.do",
								params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										dialog_loading.dismiss();
										String json = responseInfo.result;
										try {
											JSONObject js = new JSONObject(json);
											// optInt yields 0 when status is missing, so only an
											// explicit status of 1 counts as success; the server's
											// message is shown either way.
											int status = js.optInt("status");
											String message = js
													.optString("message");
											UIs.showToast_bottom(ctx, message);
											if (status == 1) {
												try {
													// On success the new password is stored
													// DES-encrypted under the "password" key and the
													// dialog closes. LoginActivity.activity is a static
													// reference, null-checked before updatePassword is
													// called on it.
													SharedPreferences.Editor edit = sp.edit();// 获取编辑器
													String encrypt = DesUtil
															.encrypt(editTextGetString(ed_password));
													edit.putString("password",
															encrypt);
													edit.commit();// 提交修改

													hide();
													
													// 通知登陆界面改变密码
													if (LoginActivity.activity != null) {
														LoginActivity.activity
																.updatePassword();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										dialog_loading.dismiss();
										// A transport failure closes the whole password dialog as
										// well as the loading one, so the user must open it again
										// to retry.
										hide();
										ToastUtils
												.show(ctx,
														ctx.getResources()
																.getString(
																		R.string.network_not_available));
									}
								});
			} else {
				ToastUtils.show(ctx, ctx.getResources().getString(
						R.string.network_not_available));
			}
		}
	}

	/*
	 * 空返回true
	 */
	private boolean hasEmptyField(EditText... editTexts) {
		boolean empty = false;
		for (EditText e : editTexts) {
			if (TextUtils.isEmpty(editTextGetString(e))) {
				ToastUtils.show(ctx, e.getTag().toString());
				empty = true;
				break;
			}
		}
		return empty;
	}

	/**
	 * Returns the raw text without trimming, so a field of spaces counts as filled and passwords
	 * are compared exactly as typed.
	 */
	private String editTextGetString(EditText edit) {
		return edit.getText().toString();
	}

	private void getPhoneCode() {
		// Only phone and username are needed to request a code. The countdown starts before the
		// request is sent, so the button stays locked for the full 60 seconds whatever the
		// outcome.
		if (!hasEmptyField(ed_phone,et_username)) {
			if (netWorkUtil.isNetworkAvailable()) {
				setTimer();

				dialog_loading.show();
				// access HTTP POST
				RequestParams param = new RequestParams();
				param.addBodyParameter("mobile",
						editTextGetString(ed_phone));

				param.addBodyParameter("login_name",
						editTextGetString(et_username));
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
						"http://www.elearning.example/tm/device/change_password!getSms.do", param, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								ToastUtils
										.show(ctx,
												"获取验证码失败");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								dialog_loading.dismiss();
								// Starts from a fixed failure text and replaces it only when the
								// body is JSON with a message field; a JSONException raised before
								// message is read keeps the failure text.
								String message = "获取验证码失败";
								if (FileUtil.isJson(responseInfo.result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										message = jsonObject.getString("message");
										jsonObject.getInt("status");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								ToastUtils.show(ctx, message);
							}
						});
			} else {
				ToastUtils.show(ctx, ctx.getResources().getString(
						R.string.network_not_available));
			}
		}
	}

	/**
	 * Must run before message 105 is sent: the first message arrives at once and its decrement
	 * shows 59.
	 */
	private void setTimer() {
		timer = 60;
		btn_getcode.setEnabled(false);
		handler.sendEmptyMessage(105);
	}

	/**
	 * show and hide reuse the one Dialog built in the constructor, so the fields keep their text
	 * between showings.
	 */
	public void show() {
		mDialog.show();
	}

	public void hide() {
		mDialog.dismiss();
	}
}
