/*
 * Lists classes under up to three tabs, each backed by its own JSON cache file and server
 * endpoint. A tab click runs onClick, then GetData, then downloadData, then showUI: the user id is
 * posted, the response is written into the cache file, and the file is parsed into the list
 * adapter. Without a network GetData skips the download and parses whatever file is already
 * cached. The host must be MainActivity, whose loading dialog covers each download. Tapping a row
 * opens ClassDetailActivity only for classes whose status is 0.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.ClassFragmentAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Class;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyClassFragment extends BaseFragment implements View.OnClickListener{

	
	
	/**
	 * Created once in onCreateView; later loads hand it a new list through setList instead of
	 * building another adapter.
	 */
	private ClassFragmentAdapter  managerAdapter ;
	private ListView 		listView;
	
	/**
	 * Replaced by showUI after each load, and the item-click listener reads this field at click
	 * time, so positions always index the list most recently parsed.
	 */
	private List<User_Class>	studyClass 		= new ArrayList<User_Class>();
	
	private TextView 	tv_studyclasseslist;
	private TextView 	tv_allstudyclasses;
	private TextView 	tv_mystudyclasses;
	
	private RelativeLayout layout01;
	private RelativeLayout layout02;
	private RelativeLayout layout03;
	
	private View 	 line01;
	private View 	 line02;
	private View 	 line03;
	 
	
	private MainActivity	parentActivity;
	/**
	 * Never reassigned here, so tabs 1 and 2 always pass true to the parser and tab 3 passes
	 * false.
	 */
	private boolean isUserclass=true;
	
	/**
	 * Current tab code, 1 to 3, which picks the cache file and endpoint in GetData and is passed
	 * to the adapter as its type.
	 */
	private int key = 1;
	
	/**
	 * Cache file path of the last GetData call; the default case of the switch leaves the previous
	 * path in place.
	 */
	private String target;
	private boolean isDistinguish;
	
	private View view;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The cast throws ClassCastException under any other host; dialog_loading is reached
		// through this reference later.
		parentActivity=(MainActivity) getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_class, null);
		
		findView();
		// The adapter is built while key still holds 1 from its initializer; the GetData(2) call
		// below passes 2 through setList.
		managerAdapter =new ClassFragmentAdapter(getActivity(), studyClass,key);  
		
		listView.setAdapter(managerAdapter);
		
		tv_studyclasseslist.setTextColor(Color.BLUE);
		// A transparent selector, so pressed rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		
		// Startup state: clear every tab, re-show the tabs this user may see, then mark tab 2 and
		// load it.
		setViewNotSelected();
		setSelectView();
		line02.setVisibility(View.VISIBLE);
		tv_mystudyclasses.setTextColor(Color.BLUE);
		
		key = 2;
		GetData(key);

		return view;
	}
	
	
	public void findView(){
		
		TextView tv_title = (TextView) view.findViewById(R.id.tv_bar_name);
		tv_title.setText(R.string.fm_class);
		
		layout01=(RelativeLayout) view.findViewById(R.id.relativeLayout01);
		layout02=(RelativeLayout) view.findViewById(R.id.relativeLayout02);
		layout03=(RelativeLayout) view.findViewById(R.id.relativeLayout03);
		
		line01 = view.findViewById(R.id.line01);
		line02 = view.findViewById(R.id.line02);
		line03 = view.findViewById(R.id.line03);
		
		
		tv_allstudyclasses=(TextView) view.findViewById(R.id.tv_allstudyclasses);
		tv_mystudyclasses=(TextView) view.findViewById(R.id.tv_mystudyclasses);
		tv_studyclasseslist=(TextView) view.findViewById(R.id.tv_studyclasseslist);
		
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		
		listView = (ListView) view.findViewById(R.id.list);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Status 0 opens the class; any other status only shows a toast that the class has
				// ended.
				if(studyClass.get(position).getStatus()==0){
					Intent  intent=new Intent();
		
					// The id is concatenated with "" so it travels as a String extra.
					intent.putExtra("class_id", studyClass.get(position).getId()+"");
					intent.putExtra("name", studyClass.get(position).getClass_name());
					
					intent.putExtra("uuid", studyClass.get(position).getUuid());
					intent.setClass(getActivity(), ClassDetailActivity.class);
					startActivity(intent);
				}else{
					UIs.showToast(getActivity(), "该班已结束，不能进行学习", Toast.LENGTH_SHORT);
				}

			}
		});
		
	}
	// 未选中
		public void setViewNotSelected(){
			// Hides every tab and underline and turns all tab text black; callers must then call
			// setSelectView, or the tab bar stays empty.
			layout01.setVisibility(View.GONE);
			layout02.setVisibility(View.GONE);
			layout03.setVisibility(View.GONE);
			
			line01.setVisibility(View.GONE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			
			tv_studyclasseslist.setTextColor(Color.BLACK);
			tv_allstudyclasses.setTextColor(Color.BLACK);
			tv_mystudyclasses.setTextColor(Color.BLACK);
			
		}
		
		public void setViewSelected(){
		    layout02.setVisibility(View.VISIBLE);
			layout03.setVisibility(View.VISIBLE);
		}
		
		public void setViewAllSelect(){
			layout01.setVisibility(View.VISIBLE);
		    layout02.setVisibility(View.VISIBLE);
			layout03.setVisibility(View.VISIBLE);
		}
		
		public void setSelectView(){
			// Only an is_class_teacher of exactly "1" shows tab 1; the field must be non-null,
			// since equals is called on it.
			if(is_class_teacher.equals("1")){
				setViewAllSelect();
			}else{
				setViewSelected();
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relativeLayout01:
				setViewNotSelected();
				setSelectView();
				line01.setVisibility(View.VISIBLE);
				tv_studyclasseslist.setTextColor(Color.BLUE);

				key = 1;
				GetData(key);
	
				break;
		
			case R.id.relativeLayout02:
				setViewNotSelected();
				setSelectView();
				line02.setVisibility(View.VISIBLE);
				tv_mystudyclasses.setTextColor(Color.BLUE);

				key = 2;
				GetData(key);

				
				break;
			case R.id.relativeLayout03:
				setViewNotSelected();
				setSelectView();
				line03.setVisibility(View.VISIBLE);
				tv_allstudyclasses.setTextColor(Color.BLUE);

				key = 3;
				GetData(key);

				break;
			
			default:
				break;
			}
			
		}
	
	/**
	 * Both callbacks call showUI on the target file, so a failed download falls back to whatever
	 * copy was cached earlier, and an empty list if none exists.
	 */
	public  void downloadData(String path,final String target,final boolean isUserclass,final int key){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		
		// Shown before the request starts; each callback dismisses it, and showUI dismisses it
		// again.
		parentActivity.dialog_loading.show();
		
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, path, target, params, new RequestCallBack<File>() {

					// 下载完成
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {

						showUI(target, isUserclass,key);
						parentActivity.dialog_loading.dismiss();

					}
					
					// 下载失败
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showUI(target, isUserclass,key);
						parentActivity.dialog_loading.dismiss();

					}
		});
		
	}
	
   private void GetData(int key){

		String url ="";
		// Example: key 3 picks class.json and passes !isUserclass, which is false, so that file is
		// parsed in the other format.
		switch (key) {
		case 1:
			target = MyApplication.getUserJsonDir() + "/manager_class.json";
			isDistinguish = isUserclass;
			url = "http://www.study-portal.example/tm/device/teacher_class.do";
			
			break;
		case 2:
			target = MyApplication.getUserJsonDir() + "/user_class.json";
			isDistinguish = isUserclass;
			url = "http://www.study-portal.example/tm/device/user_class.do";
			break;
		
		case 3:
			target = MyApplication.getUserJsonDir() + "/class.json";
			isDistinguish = !isUserclass;
			url = "http://www.study-portal.example/tm/device/clazz.do";
			break;
			
		default:
			break;
		}

		// Offline, no request is made and the cached file is parsed directly.
		if (netWorkUtil.isNetworkAvailable()) {
			
			downloadData(url,target,isDistinguish,key);

		} else {
			
			showUI(target,isDistinguish,key);

		}
		
	}

	private void showUI(String path, boolean isClass, int type){

		studyClass.removeAll(studyClass);
		// The list is then set to whatever parse.getStudyClass returns for the file, and that
		// object is what the adapter and the click listener use.
		studyClass = new ArrayList<User_Class>();

		studyClass = parse.getStudyClass(path, isClass);
		
		managerAdapter.setList(ctx, studyClass,type);
		
		// Also dismissed here because the offline path reaches showUI without going through
		// downloadData's callbacks.
		parentActivity.dialog_loading.dismiss();
		
	}
}
