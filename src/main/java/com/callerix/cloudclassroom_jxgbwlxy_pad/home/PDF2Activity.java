/*
 * Shows a PDF document for one menu category, fetching a newer file when the server names one. The
 * "path" extra is asked for JSON holding a status and a file url. Only when the url's last segment
 * differs from the file name remembered in the "flag" preferences is the PDF downloaded into the
 * JSON directory; its name is then saved and the file opened. Being offline, a matching name, a
 * bad status, bad JSON or a failed request all fall back to onFailureOpen, which opens the cached
 * copy if one exists.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.home;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.RePdfAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.BaseActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PDF2Activity extends BaseActivity implements View.OnClickListener {

	private String name;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private TextView tvOtherPdfPage;
	private ListView mListView;
	private RePdfAdapter listViewAdapter;
	private LayoutInflater mInflater;
	private String path,nameString;
	private String file;
	private String filename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf2);
		mInflater = getLayoutInflater();
		name = getIntent().getStringExtra("name");
		path = getIntent().getStringExtra("path");
		findView();
		
		sp = getSharedPreferences("flag", MODE_PRIVATE);
		edit = sp.edit();
		// nameString holds the literal "null" when nothing is stored, so the first online visit
		// always downloads.
		if(name.equals(getResources().getString(R.string.item_bzzx))){
			nameString = sp.getString("name_bzzx_", "null");
		}else if(name.equals(getResources().getString(R.string.item_gywm))){
			nameString = sp.getString("name_gywm_", "null");
		}
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			download(path);
		}else{
			onFailureOpen();
		}
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		mListView = (ListView) findViewById(R.id.lv_pdf);
		tvOtherPdfPage = (TextView) findViewById(R.id.tv_pdf_page);
		tvOtherPdfPage.setVisibility(View.GONE);

		iv_back.setOnClickListener(this);
		tView.setText(name);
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

	/**
	 * Opens the file with MuPDFCore and returns null for a document with zero pages; exceptions
	 * from MuPDFCore reach the caller.
	 */
	private MuPDFCore getPdfCore(String path) throws Exception {
		MuPDFCore core;
		int slashPos = path.lastIndexOf('/');
		String file = new String(slashPos == -1 ? path : path.substring(slashPos + 1));
		core = new MuPDFCore(this, path);
		if (core != null && core.countPages() == 0) {
			core = null;
		}
		return core;
	}

	private void openOtherPdf(String pdfName) {
		File pdfFile = new File(pdfName);
		try {
			MuPDFCore core = getPdfCore(pdfFile.getAbsolutePath());
			// A null core means an empty or unreadable document. A thrown exception is reported by
			// the second dialog in the catch below.
			if (core == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("解析文件错误1!").setPositiveButton("确定", null).show();
			} else {
				listViewAdapter = new RePdfAdapter(mInflater, core, mListView);
				mListView.setAdapter(listViewAdapter);
				// The page label starts at "1/N", where N is the adapter's item count.
				tvOtherPdfPage.setText("1/" + listViewAdapter.getCount());
			}
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						break;
					default:
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Converts the 0-based first visible row into a page number, e.g. 4 of 10 rows
					// shows "5/10".
					tvOtherPdfPage.setText(firstVisibleItem + 1 + "/"
							+ totalItemCount);
				}
			});
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("解析文件错误2!").setPositiveButton("确定", null).show();
		}
	}
	
	public void download(String path){
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result.toString();
						try {
							JSONObject jsonObject_all = new JSONObject(json);
							// Status must be the string "1"; anything else opens the cached file.
							if (jsonObject_all.getString("status").equals("1")){
								file = jsonObject_all.getString("url");
								String[] filestring=file.split("/");
							    // The file name is the last path segment, e.g. a url of
							    // "/x/y/a.pdf" gives "a.pdf", which is saved as jsonDir/a.pdf.
							    filename=filestring[filestring.length-1];
								// A name equal to the stored one means the cached copy is current,
								// so no download is made.
								if(!nameString.equals(filename)){
									downloadPDF("http://www.academy.example/tm"+file, MyApplication.getJsonDir()+"/"+filename, filename);
								}else{
									dialog_loading.dismiss();
									onFailureOpen();
								}
							}else{
								dialog_loading.dismiss();
								onFailureOpen();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog_loading.dismiss();
							onFailureOpen();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						onFailureOpen();
					}
				});
	}

	public void downloadPDF(String path, final String target, final String filename) {
		netWorkUtil.getHttp().download(path, target, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The name is saved only after a successful download, so a failed download
						// never replaces the name of the last good file.
						edit.putString(name.equals(getResources().getString(R.string.item_bzzx)) ? "name_bzzx_" : "name_gywm_", filename);
						edit.commit();
						dialog_loading.dismiss();
						openOtherPdf(target);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						onFailureOpen();
					}
				});
	}
	
	private void onFailureOpen(){
		// Looks only for the file named by the stored preference; if it is missing, a toast is
		// shown instead of an error dialog.
		File target = new File(MyApplication.getJsonDir()+"/"+nameString);
		if(target.exists()){
			openOtherPdf(MyApplication.getJsonDir()+"/"+nameString);
		}else{
			 UIs.showToast_bottom(ctx, "暂无文件！");
		}
	}
}
