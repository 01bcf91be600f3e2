/*
 * Signs a user in. onStart refills the name and password fields from the "config" preferences. A
 * tap on the enter view checks the fields and the network, posts the name with the password
 * encrypted by DesUtil, and saves the reply to login.json. getLogindatainfo then parses that file
 * and shows an error, opens ChangePassword for a weak password, or stores the login and opens
 * MainCategoryActivity. A resize listener on the root layout drives InputHandler, which shows or
 * hides the header as the layout grows or shrinks.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User;
import com.callerix.cloudclassroom_jxgbwlxy_pad.home.MainCategoryActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.AppManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.ResizeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * 功能：登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Created with the activity on the main thread, so MSG_RESIZE messages from the resize
	 * listener are handled on the main looper.
	 */
	private	InputHandler mHandler = new InputHandler();
	
	/**
	 * BIGGER and SMALLER travel in arg1 of a MSG_RESIZE message.
	 */
	private static final int	BIGGER = 1;
	private static final int	SMALLER = 2;
	private static final int	MSG_RESIZE = 3;

	private NetWorkUtil netWorkUtil;
	private ProgressDialog m_Dialog;
	private SharedPreferences sp;
	private Dialog  dialog_loading;
	
	private InputMethodManager imm;
	/**
	 * getLogin sets this and getLogindatainfo saves it as it is, so a later login sends and stores
	 * the same encrypted text. If encryption throws, the value from an earlier attempt stays.
	 */
	private String encrypt = "";
	private String password,decrypt = "";
	private String username;
	private String target;

	@ViewInject(R.id.rl)							RelativeLayout rl;
	@ViewInject(R.id.et_name)			    		EditText et_name;
	@ViewInject(R.id.et_password)			    	EditText et_password;
	@ViewInject(R.id.enter)			  			    ImageView iv_login;
	@ViewInject(R.id.logo)	                        ImageView iv_logo;
	@ViewInject(R.id.tv_reset_password)             TextView  tv_reset_password;
	@ViewInject(R.id.main)							ResizeLayout layout;
    /**
     * Points to this screen from onCreate until onDestroy sets it to null.
     */
    public static LoginActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		dialog_loading = new Dialog(this, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		if (dialog_loading.isShowing()) 
		{
			dialog_loading.dismiss();
		}
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{		
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog){
				
			}
		});
		// This file holds the keys username, password (the encrypted text), user_id and tips.
		// updatePassword reads the first two.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		netWorkUtil = NetWorkUtil.getInstance(this);
		// Every height change sends one MSG_RESIZE. A height below the old one is SMALLER, and
		// anything else, including an equal height, is BIGGER. For example, oldh 800 to h 450
		// sends arg1 2, and the logo is hidden.
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh){
				int change = BIGGER;  
                if(h < oldh)  
                {  
                    change = SMALLER;  
                }
                Message msg =new Message(); 
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
			}
		});
        activity = this;
        /**
         * 删除应用
         */
		FileUtil.deleteApp(this);
	}
	
	
	/**
	 * BIGGER restores the splash background and shows the logo and activity_zi views. SMALLER
	 * switches to the header background and sets both views to GONE, so they free their space.
	 * Other what values only reach the base handler.
	 */
	class InputHandler extends Handler{
		public void handleMessage(Message msg)  
        {  
            switch (msg.what)  
            {  
            case MSG_RESIZE:  
                if (msg.arg1 == BIGGER)  
                {  
                    findViewById(R.id.main).setBackgroundResource(R.drawable.bg_splash);
                    findViewById(R.id.logo).setVisibility(View.VISIBLE);
                    findViewById(R.id.activity_zi).setVisibility(View.VISIBLE);
                }  
                else  
                {  
                	findViewById(R.id.main).setBackgroundResource(R.drawable.bg_splash_header);
                    findViewById(R.id.logo).setVisibility(View.GONE);
                    findViewById(R.id.activity_zi).setVisibility(View.GONE);
                }  
            } 
            super.handleMessage(msg);
        }
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Runs on every return to this screen, so any saved name and password replace what was
		// typed in the fields.
		updatePassword();
	}
	
	public void updatePassword() 
	{
		// The default "no" marks a missing key. The password field is filled from decrypt even
		// when decryption throws, so it shows whatever decrypt held before.
		String sp_usrename = sp.getString("username", "no");
		String sp_password = sp.getString("password", "no");
		if(!sp_usrename.equals("no")){
			et_name.setText(sp_usrename);
		}
		if(!sp_password.equals("no")){
			try 
			{
				decrypt = DesUtil.decrypt(sp_password);
			} catch (IOException e) 
			{
				e.printStackTrace();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			et_password.setText(decrypt);
		}
	}

	/**
	 * Only the enter and reset-password views act here. Any other bound id reaches default and is
	 * ignored.
	 */
	@Override
	@OnClick({ 2131099779, 2131099780, 2131099803, 2131099807 })
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.enter:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			doLogin();
			break;
		case R.id.tv_reset_password:
		    new ChangePassword(LoginActivity.this).show();
		    break;
		default:
			break;
		}
	}

	private void doLogin() 
	{
		// The text is copied into fields because checkLogin, getLogin and getLogindatainfo read
		// these fields, not the views.
		username = et_name.getText().toString();
		password = et_password.getText().toString();
		if (checkLogin()) 
		{
			if (netWorkUtil.isNetworkAvailable()) 
			{
				// Blocks a second tap while the request runs; getLogindatainfo and onFailure make
				// the view clickable again. The progress dialog can be cancelled, but cancelling
				// it does not stop the request.
				iv_login.setClickable(false);
				m_Dialog = ProgressDialog.show(LoginActivity.this, "请等待...", "正在登录...", true,true);
				//进行登录
				getLogin();
			}else
			{
				UIs.showToast(LoginActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		}
	}
	
	private void getLogin() 
	{
		RequestParams params = new RequestParams();
		try 
		{
			encrypt = DesUtil.encrypt(password);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", encrypt);
		// The reply is written to this file and read back by path in getLogindatainfo. The
		// ResponseInfo itself is not used.
		target = MyApplication.getJsonDir() + "/login.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.learning-portal.example/tm/device/login.do", target, params, false,
				new RequestCallBack<File>() 
				{
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) 
			{
				getLogindatainfo(target);
			}

			@Override
			public void onFailure(HttpException error, String msg) 
			{
				iv_login.setClickable(true);
				m_Dialog.dismiss();
				UIs.showToast(LoginActivity.this, "登录错误, 请重试!", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Checks run in order: readable JSON, then Login status 1, then user status 1. Each failure
	 * shows the server message or a generic toast. Only after all three pass are the name,
	 * encrypted password and user id committed.
	 */
	private void getLogindatainfo(String target) 
	{
		iv_login.setClickable(true);
		m_Dialog.dismiss();
		String jsonStr = FileUtil.ReadTxtFile(target);
		if(FileUtil.isJson(jsonStr))
		{
			Gson gson = new Gson();
			Login mBean = gson.fromJson(jsonStr, Login.class);
			if (mBean.getStatus() == 1) 
			{
				User user = mBean.getUser();
				if (mBean.getUser().getStatus()== 1) 
				{
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("username", username);
					edit.putString("password", encrypt);
					edit.putString("user_id", user.getId()+"");
					edit.commit();
					
					// With the weak-password flag at 1, the credentials are already saved and tips
					// are added. ChangePassword then opens while this screen stays, and MUserLogin
					// is not set in this branch.
					if (mBean.getWeakPwd() == 1) 
					{
						edit.putString("tips",mBean.getTips());
						edit.commit();
						new ChangePassword(LoginActivity.this).show();
					}else
					{
						// If Encrypt.saveUserInfo fails, only a toast is shown. The main screen
						// still opens and this screen finishes, so it is no longer on the back
						// stack.
						MyApplication.MUserLogin = mBean;
						try 
						{
							Encrypt.saveUserInfo(LoginActivity.this, jsonStr);
						} catch (Exception e) 
						{
							UIs.showToast(LoginActivity.this, R.string.activite_err, Toast.LENGTH_SHORT);
						}
						Intent intent = new Intent(LoginActivity.this,MainCategoryActivity.class);
						startActivity(intent);
						finish();
					}
				}else 
				{
					UIs.showToast(LoginActivity.this, user.getMessage(), Toast.LENGTH_SHORT);
				}
			}else
			{
				UIs.showToast(LoginActivity.this, mBean.getMessage(), Toast.LENGTH_SHORT);
			}
		}else
		{
			UIs.showToast(LoginActivity.this, "登录错误, 请重试!", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The name is checked before the password, so with both empty only the name dialog appears,
	 * and its button moves focus to that field. Returns true only when both strings are non-empty;
	 * spaces count as text.
	 */
	private boolean checkLogin() 
	{
		boolean flag = false;
		if (TextUtils.isEmpty(username)) 
		{
			UIs.callDialogMsgPositiveButton(this,
					R.string.name_not_null,
					new android.content.DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					et_name.requestFocus();
				}
			});
		}else if (TextUtils.isEmpty(password))
		{
			UIs.callDialogMsgPositiveButton(this, 
					R.string.password_not_null,
					new android.content.DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					et_password.requestFocus();				
				}
			});
		} else
		{
			flag = true;
		}
		return flag;
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// After the default handling finishes this screen, AppManager's AppExit is called with it.
		AppManager.getAppManager().AppExit(LoginActivity.this);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
		// The activity only gets touches that no view consumed, so a tap on empty space hides the
		// keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{  
            if (getCurrentFocus() != null)  
            {  
                if (getCurrentFocus().getWindowToken() != null)
                {  
                	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
                }  
            }  
        }  
        return super.onTouchEvent(event);  
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}

}
