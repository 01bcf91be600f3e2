/*
 * Downloads course files one at a time and keeps each course's download status in the database,
 * showing it through views held in static maps keyed by sco id. downloadCourse toggles a course
 * between downloading, paused and waiting states, and it starts a transfer itself or queues it
 * behind the one counted as downloading. downloadVideo first fetches and unzips data.zip when a
 * study course has no data.xml, then fetches the media file. The callbacks write status and
 * progress back, and when a transfer ends or fails they call onNewDownLoad to start the next
 * waiting course. Each transfer's handler is stored under its sco id so a later toggle can cancel
 * it.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.CourseType;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.ZipUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DownloadCourseManager
 * @Description: 课程下载管理类
 * 
 */
public class DownloadCourseManager {
	private Context context;
	private MyDbHelper dbHelper;
	private NetWorkUtil netWorkUtil;
	/**
	 * These static maps are shared by every instance and looked up by sco id in setViewStatus and
	 * onLoading. A sco id with no entry simply gets no view update.
	 */
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	public static Map<String, ImageView> datapbMaps = new HashMap<String, ImageView>();
	public static Map<String, TextView> tvMaps = new HashMap<String, TextView>();
	public static Map<String, TextView> tvStatus = new HashMap<String, TextView>();
	/**
	 * Holds one handler per sco id, and put replaces the earlier one. downloadCourse cancels the
	 * stored handler when a course is paused.
	 */
	public static Map<String,HttpHandler<File>> downloadHandlers=new HashMap<String,HttpHandler<File>>();
	private DownloadButtonStatus btnStatus;

	/**
	 * Loaded from R.anim.tip with a linear interpolator so it runs at an even speed.
	 */
	private Animation operatingAnim;

	DownloadCourseManager(Context context) {
		this.context = context;
		dbHelper = MyDbHelper.getInstance(context);
		netWorkUtil = NetWorkUtil.getInstance(context);
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		btnStatus = new DownloadButtonStatus(context);
		
	}
	/**
	 * Takes only the first waiting record. If its course or scorm row is gone, the record is
	 * deleted and the method calls itself, so bad records are removed one by one until a valid one
	 * or an empty list is reached. A valid course starts only when no download is counted.
	 * Otherwise it stays waiting until a callback calls this method again.
	 */
	public void onNewDownLoad(){
		//先查询出等待下载的列表，取第一个
		List<Download_Course> waitList = dbHelper.getWaitDownloadCourse();
		if(waitList!=null&& waitList.size()>0){
			String scoID = waitList.get(0).getCourse_sco_id();
			Course course = dbHelper.getCourseD(scoID);
			Scorm scorm = dbHelper.getScormD(scoID);
			if(course == null || scorm==null){
				//课程或课件不存在，删除下载记录
				try {
					// The delete has to come before the recursive call, or the same record would
					// be returned first again.
					dbHelper.getDbUtils().delete(Download_Course.class,
							WhereBuilder.b("course_sco_id", "=",
									scoID));
					
				} catch (DbException e) {
					e.printStackTrace();
				}
				//重新查询等待下载的课程
				onNewDownLoad();
			}else{
				//如果正在下载数量小于1，则立即下载
				if (dbHelper.getDownloadingCourseCount() < 1) {
					downloadVideo(course, scorm);
				} 
			}
		}
	}
	
	/**
	 * Each paused record with a valid course and scorm is passed to downloadCourse, which decides
	 * whether it starts now, waits, or changes to another status.
	 */
	public void onStartDownLoad(){
		List<Download_Course> pauseList = dbHelper.getPauseDownloadCourse();
		if(pauseList!=null && pauseList.size()>0){
			for(int i=0;i<pauseList.size();i++){
				String scoID = pauseList.get(i).getCourse_sco_id();
				Course course = dbHelper.getCourseD(scoID);
				Scorm scorm = dbHelper.getScormD(scoID);
				if(course == null || scorm==null){
					//课程或课件不存在，删除下载记录
					try {
						dbHelper.getDbUtils().delete(Download_Course.class,
								WhereBuilder.b("course_sco_id", "=",
										scoID));
						
					} catch (DbException e) {
						e.printStackTrace();
					}
					//重新查询等待下载的课程
					onNewDownLoad();
				}else{
					downloadCourse(scorm.getCourse_sco_id());
				}
			}
		}
	}

	/**
	 * Acts as a toggle. A status of -1 means no record exists yet, so a record is created with
	 * NO_DOWNLOAD and a save path. The status is then read again and sent down the branches:
	 * DOWNLOADING pauses, PAUSE_WAIT becomes PAUSE, WAIT becomes WAIT_PAUSE, and any other status
	 * starts or queues the download.
	 */
	public void downloadCourse(String sco_id) {
		// 下载列表也加
		int status = dbHelper.check_Download_Status(sco_id);
		dbHelper.getDownloadingCourseCount();
		if(status==-1){
			//首次进行添加到下载列表
			Download_Course downCourse=new Download_Course();
			downCourse.setCourse_sco_id(sco_id);
			downCourse.setStatus(DownloadStatus.NO_DOWNLOAD);
			downCourse.setCreate_time(DateUtil.getCurrentTime());
			Course course = dbHelper.getStartCourse(sco_id);
			Scorm scorm = dbHelper.getCourseScorm(sco_id);
			String couseno=course.getCourse_no();
			// The part of sco_url before the first "/" names the course's folder, e.g.
			// "abc/index.html" gives "abc".
			String scoPath=scorm.getSco_url().split("/")[0];
			String savePath=MyApplication.getCoursePathDir(couseno, scoPath)+"/1.mp4";
			SharedPreferences sharedPreferences = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// When nothing is saved, downkey is 2. For courses with definition 1, key 1 selects
			// 1_L.mp4, key 2 selects 1.mp4 and key 3 selects 1_H.mp4. Any other key or definition
			// keeps 1.mp4.
			int downkey=sharedPreferences.getInt("downkey", 2);
			if(course.getDefinition()==1){
				if(downkey==1){
					savePath=MyApplication.getCoursePathDir(couseno, scoPath)+"/1_L.mp4";
				}else if(downkey==2){
					savePath=MyApplication.getCoursePathDir(couseno, scoPath)+"/1.mp4";
				}else if (downkey==3) {
					savePath=MyApplication.getCoursePathDir(couseno, scoPath)+"/1_H.mp4";
				}
			}
			File file=new File(savePath);
			// Removes any earlier file at this path so the new record starts from an empty file.
			// Deleting a file that does not exist just returns false.
			file.delete();
			downCourse.setPath(savePath);
			// The stored path later decides which video variant downloadataToVideo fetches for
			// single-video courseware.
			dbHelper.saveDownloadCourse(downCourse);
			
		}
		
		// Read again so that a record created just above goes through the branches below with
		// NO_DOWNLOAD.
		status = dbHelper.check_Download_Status(sco_id);
		if (status == DownloadStatus.DOWNLOADING) {
			// 暂停下载
			HttpHandler<File> handler=downloadHandlers.get(sco_id);
			if(handler!=null){
				// 取消下载
				handler.cancel();
			}
			// The row and the views are set to 4 even when no handler was found to cancel.
			dbHelper.updateDownloadCourseStatus(sco_id, DownloadStatus.PAUSE);
			setViewStatus(sco_id, DownloadStatus.PAUSE);

			// The next waiting course is started only when isMPNetwork returns 1.
			if (netWorkUtil.isMPNetwork() == 1) {

				// 列表中查找下一个任务下载，即处于等待状态的任务
				onNewDownLoad();

			}

		} else if (status == DownloadStatus.PAUSE_WAIT) {
			// 只需要将状态设置为4
			dbHelper.updateDownloadCourseStatus(sco_id, DownloadStatus.PAUSE);
		} else if (status == DownloadStatus.WAIT) {

			dbHelper.updateDownloadCourseStatus(sco_id,
					DownloadStatus.WAIT_PAUSE);
			setViewStatus(sco_id, DownloadStatus.WAIT_PAUSE);

		} else {

			// On this path a course is queued as WAIT while another download is counted, and
			// started otherwise. The course itself is not in DOWNLOADING here, so it does not add
			// to the count.
			if (netWorkUtil.isMPNetwork() == 1&&(status==DownloadStatus.WAIT_PAUSE||status==DownloadStatus.NO_DOWNLOAD)) {
				// 同时只下载一个课件
				
				int downloadCount = dbHelper.getDownloadingCourseCount();
				
				if (downloadCount >= 1) {

					dbHelper.updateDownloadCourseStatus(sco_id,
							DownloadStatus.WAIT);
					setViewStatus(sco_id, DownloadStatus.WAIT);
					if(MyApplication.getHandler()!=null){
						MyApplication.getHandler().sendEmptyMessage(100);
					}
				} else {
					Course course = dbHelper.getCourseD(sco_id);
					Scorm scorm = dbHelper.getScormD(sco_id);
					downloadVideo(course, scorm);
				}
			}else if(netWorkUtil.isMPNetwork() == 1&&status==DownloadStatus.PAUSE){
				int downloadCount = dbHelper.getDownloadingCourseCount();
				// 同时只下载一个课件
				if (downloadCount >= 1) {

					dbHelper.updateDownloadCourseStatus(sco_id,
							DownloadStatus.PAUSE_WAIT);
					setViewStatus(sco_id, DownloadStatus.PAUSE_WAIT);
					
				} else {
					Course course = dbHelper.getCourseD(sco_id);
					Scorm scorm = dbHelper.getScormD(sco_id);
					downloadVideo(course, scorm);
				}
			}else {
				// Any remaining case, including every status when isMPNetwork is not 1, starts the
				// download without checking the count.
				Course course = dbHelper.getCourseD(sco_id);
				Scorm scorm = dbHelper.getScormD(sco_id);
				downloadVideo(course, scorm);
			}
		}
		
	}

	/**
	 * Returns false instead of throwing, e.g. for a null path, where the File constructor throws.
	 */
	public boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			return f.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 下载视频文件
	 */
	public void downloadVideo(Course course, Scorm scorm) {
		// Only study courses without data.xml take the zip route. UnZipTask calls
		// downloadataToVideo after a successful unzip, so in both cases the media download
		// follows.
		if(MyApplication.getHandler()!=null){
			MyApplication.getHandler().sendEmptyMessage(100);
		}
		int CourseWareType = course.getCourseware_type();// 课件类型
		// 首先检测data.xml是否存在，不存在则下载zip并解压。
		boolean fileIsExists = fileIsExists(MyApplication.getCoursePathDir(
				course.getCourse_no(), scorm.getSco_url().split("/")[0])
				+ "/data.xml");

		if (!fileIsExists && course.getCourseware_type() == CourseType.STUDYCOURSE) {
			downloadDataZip(course, scorm);
		} else {
			downloadataToVideo(CourseWareType, scorm, course);
		}

	}

	// 下载zip文件之后再下载视频文件
	private void downloadataToVideo(int CourseWareType, Scorm scorm,
			Course mCourse) {
		// Sets the status to DOWNLOADING before the request is issued. The server URL mirrors the
		// local layout: course_url + course_no + "/" + folder + "/" + file name, e.g. "u/" + "C1"
		// + "/abc/1_L.mp4".
		HttpUtils http = new HttpUtils();
		String courseNo = mCourse.getCourse_no();
		String scoPath = scorm.getSco_url().split("/")[0];
		dbHelper.updateDownloadCourseStatus(scorm.getCourse_sco_id(),
				DownloadStatus.DOWNLOADING);
		HttpHandler<File> handler=null;
		if (CourseWareType == CourseType.SINGLEVIDEO) {
		
			// For single video the variant comes from the saved record path. "1.mp4" is checked
			// first, and "1_L.mp4" and "1_H.mp4" do not contain it. Any path matching neither of
			// the first two gets 1_H.mp4.
			Download_Course downCourse = dbHelper.GetDownloadPath(scorm.getCourse_sco_id());
			String savePath_l = MyApplication.getCoursePathDir(courseNo, scoPath) + "/1.mp4";
			String pathUrl = mCourse.course_url + courseNo + "/"
					+ scorm.getSco_url().split("/")[0] + "/1.mp4";
			if(downCourse.getPath().contains("1.mp4")){
				savePath_l = MyApplication.getCoursePathDir(courseNo, scoPath) + "/1.mp4";
				pathUrl = mCourse.course_url + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/1.mp4";
			}else if(downCourse.getPath().contains("1_L.mp4")){
				savePath_l = MyApplication.getCoursePathDir(courseNo, scoPath) + "/1_L.mp4";
				pathUrl = mCourse.course_url + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/1_L.mp4";
			}else {
				savePath_l = MyApplication.getCoursePathDir(courseNo, scoPath) + "/1_H.mp4";
				pathUrl = mCourse.course_url + courseNo + "/"
						+ scorm.getSco_url().split("/")[0] + "/1_H.mp4";
			}
			
			// autoResume is true, so xUtils continues from a partial file already at the target
			// path. That is why downloadCourse deletes the file only when it first creates the
			// record.
			handler=http.download(HttpRequest.HttpMethod.GET, pathUrl, savePath_l, null, true,
					new VideoRequestCallBack(mCourse, scorm));
		} else if (CourseWareType == CourseType.PDFCOURSE) {
			String savePath2 = MyApplication.getCoursePathDir(courseNo, scoPath) + "/1.pdf";
			String pathUrl = mCourse.course_url + courseNo + "/"
					+ scorm.getSco_url().split("/")[0] + "/1.pdf";
			handler=http.download(HttpRequest.HttpMethod.GET, pathUrl, savePath2, null, true,
					new VideoRequestCallBack(mCourse, scorm));
		} else if (CourseWareType == CourseType.STUDYCOURSE) {
			String savePath = MyApplication.getCoursePathDir(courseNo, scoPath) + "/1.mp4";
			String pathUrl = mCourse.course_url + courseNo + "/"
					+ scorm.getSco_url().split("/")[0] + "/1.mp4";
			handler=http.download(HttpRequest.HttpMethod.GET, pathUrl, savePath, null, true,
					new VideoRequestCallBack(mCourse, scorm));
		}
		// Stored so downloadCourse can cancel it. A courseware type matching none of the three
		// branches stores null.
		downloadHandlers.put(scorm.getCourse_sco_id(), handler);
	}

	/**
	 * 下载data.zip
	 */
	public void downloadDataZip(Course course, Scorm scorm) {
		HttpUtils http = new HttpUtils();
		Download_Course downloadInfo = new Download_Course();
		downloadInfo.setCourse_sco_id(scorm.getCourse_sco_id());

		String savePath = MyApplication.getDataSavePath(course.getCourse_no(),
				scorm.getSco_url().split("/")[0]);
		File fDate = new File(savePath);
		fDate.delete();
		dbHelper.updateDownloadCourseStatus(scorm.getCourse_sco_id(),
				DownloadStatus.INIT);
		String pathUrl = course.course_url + course.getCourse_no() + "/"
				+ scorm.getSco_url().split("/")[0] + "/data.zip";
		HttpHandler<File> handler=http.download(HttpRequest.HttpMethod.GET, pathUrl, savePath, null, true,
				new DataRequestCallBack(course, scorm));
		downloadHandlers.put(scorm.getCourse_sco_id(), handler);
	}

	/**
	 * Keeps only the scorm, whose sco id keys every status write, progress write and view lookup.
	 */
	private class VideoRequestCallBack extends
			RequestCallBack<File> {
		private Scorm scormD;
		private boolean isFirst = true;

		public VideoRequestCallBack(Course course, Scorm scorm) {
			scormD = scorm;
		}

		@Override
		public void onStart() {
			super.onStart();
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(),
					DownloadStatus.DOWNLOADING);
			setViewStatus(scormD.getCourse_sco_id(), DownloadStatus.DOWNLOADING);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			int progress = 0;
			if (total > 0)
				progress = (int) (100 * current / total);
			RoundProgressBar bar = pbMaps.get(scormD.getCourse_sco_id());
			if (bar != null) {
				if(MyApplication.getHandler()!=null && isFirst ){
					isFirst=false;
					MyApplication.getHandler().sendEmptyMessage(100);
				}
				bar.setProgress(progress);
				bar.setMax(100);
			}
			// Written on every tick, even when no bar is registered.
			dbHelper.updateDownloadCourseProgress(scormD.getCourse_sco_id(),
					progress);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(),
					DownloadStatus.DOWNLOAD_COMPLETE);
			if(MyApplication.getHandler()!=null){
				MyApplication.getHandler().sendEmptyMessage(100);
			}
			setViewStatus(scormD.getCourse_sco_id(), DownloadStatus.DOWNLOAD_COMPLETE);

			// 查询下一个等待的任务,开始下载
			onNewDownLoad();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(),
					DownloadStatus.PAUSE);
			setViewStatus(scormD.getCourse_sco_id(), DownloadStatus.PAUSE);
			onNewDownLoad();
		}

	}

	private class DataRequestCallBack extends
			RequestCallBack<File> {
		private Course courseD;
		private Scorm scormD;

		public DataRequestCallBack(Course course, Scorm scorm) {
			courseD = course;
			scormD = scorm;
		}

		@Override
		public void onStart() {
			super.onStart();
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(),
					DownloadStatus.INIT);
			setViewStatus(scormD.getCourse_sco_id(), DownloadStatus.INIT);
		}

		/**
		 * Unzips only on status 200 with a file present. The unzip runs on an AsyncTask background
		 * thread, and its result comes back in onPostExecute.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			File zipFile = responseInfo.result;
			if (responseInfo.statusCode == 200 && zipFile != null) { // 下载成功，解压zip文件,下载zip里的mp4
				UnZipTask task = new UnZipTask(courseD, scormD);
				task.execute(zipFile.getAbsolutePath());
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(),
					DownloadStatus.WAIT_PAUSE);
			// 删除出错的数据文件
			String savePath = MyApplication.getDataSavePath(courseD
					.getCourse_no(), scormD.getSco_url().split("/")[0]);
			FileUtil.delete(new File(savePath));
			setViewStatus(scormD.getCourse_sco_id(),
					DownloadStatus.WAIT_PAUSE);
			onNewDownLoad();
		}
	}

	private class UnZipTask extends AsyncTask<String, Void, Integer> {

		private Course courseD;
		private Scorm scormD;

		public UnZipTask(Course course, Scorm scorm) {
			courseD = course;
			scormD = scorm;
		}

		@Override
		protected Integer doInBackground(String... params) {
			boolean flag = false;
			try {
				// 解压data.zip
				ZipUtil.unZip(params[0]);
				flag = true;
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the media download for the same course begins. On failure the course
			// becomes WAIT_PAUSE, the zip is deleted, a toast is shown and the next waiting course
			// is tried.
			if (result == 1) {
				// 下载视频文件
				downloadataToVideo(courseD.getCourseware_type(), scormD,
						courseD);
			} else {
				// 解压失败，设置状态并删除数据文件
				dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(),
						DownloadStatus.WAIT_PAUSE);
				String savePath = MyApplication.getDataSavePath(courseD
						.getCourse_no(), scormD.getSco_url().split("/")[0]);
				FileUtil.delete(new File(savePath));
				setViewStatus(scormD.getCourse_sco_id(),
						DownloadStatus.WAIT_PAUSE);
				Toast.makeText(MyApplication.getAppContext() , "下载数据文件出错", Toast.LENGTH_SHORT).show();
				onNewDownLoad();
			}
		}

	}

	/**
	 * Sends the status to each of the five kinds of view registered for the sco id through
	 * DownloadButtonStatus. Any view kind that has no entry is skipped.
	 */
	public void setViewStatus(String sco_id, int status) {
		ImageView _pbBarView = datapbMaps.get(sco_id);
		if (_pbBarView != null) {
			btnStatus.setProgressBar(_pbBarView, status);
		}
		ImageView _ivView = ivMaps.get(sco_id);
		if (_ivView != null) {
			btnStatus.setImageView(_ivView, status);
		}
		TextView _tvView = tvStatus.get(sco_id);
		if (_tvView != null) {
			btnStatus.setTextView(_tvView, status);
		}
		RoundProgressBar pbView = pbMaps.get(sco_id);
		if (pbView != null) {
			btnStatus.setRoundProgressBar(sco_id, pbView, status);
		}

		TextView tv_size = tvMaps.get(sco_id);
		if (tv_size != null) {
			btnStatus.setTextSize(tv_size, status, sco_id);
		}
	}
}
