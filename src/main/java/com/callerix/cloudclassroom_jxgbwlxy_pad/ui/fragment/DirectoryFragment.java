/*
 * Shows one course's sco tree from the local database in an expandable list whose groups stay
 * open, and runs a bar under it that reports the course's stored size and free storage and starts,
 * pauses or deletes its downloads. Each rebuild of the group list keeps only type 1 scos as groups
 * and loads their children. The list is rebuilt before every bulk action and on every refresh. The
 * host activity must be a CourseDetailActivity, whose course, user-course and assignment ids key
 * every query. Refreshes arrive through the handler registered with the application (message 100)
 * or through updateDate, and both redraw the bar from stored download statuses.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_jxgbwlxy_pad.CourseType;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.ELVCourseAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Directory;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CustomExpandableListView;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//目录
public class DirectoryFragment extends BaseFragment
{

	/**
	 * Created in initListData, so it is null until onCreateView has run, and updateDate checks for
	 * that.
	 */
	private ELVCourseAdapter elvAdapter;

	/**
	 * The host activity, cast once in onCreate; it supplies the ids, the courseware type and the
	 * title and height callbacks.
	 */
	private CourseDetailActivity parentActivity;

	/**
	 * Group rows, each a type 1 sco with its children, cleared and refilled in place by every
	 * rebuild rather than replaced.
	 */
	private List<Directory> elist = new ArrayList<Directory>();

	private LinearLayout rl_downLoadCourse;
	private TextView tv_delete;
	private TextView tv_downloaded;
	/**
	 * Free external storage as readable text, set by getFreeSpace and shown in the bar.
	 */
	private String avail;
	/**
	 * Free external storage in bytes.
	 */
	private long availSize;
	/**
	 * Bytes already stored in this course's folder, set by getFreeSpace.
	 */
	private long folderSize;
	private ScrollView mScrollView;

	/**
	 * True while the list's first visible row is position 0, set by the scroll listener.
	 */
	boolean istop = true;
	private LinearLayout ll_scroll;
	private TextView tv_downAll;

	private LayoutInflater mInflater;

	private CustomExpandableListView elvList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		ctx = getActivity();
		parentActivity = (CourseDetailActivity) getActivity();
		app = (MyApplication) ctx.getApplication();
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_directory, null);
		// The application gets this handler until onDestroyView, and a message with what == 100
		// refreshes the list and the size bar.
		app.setHandler(handler);

		elvList = (CustomExpandableListView) view.findViewById(R.id.elv_list);
		rl_downLoadCourse = (LinearLayout) view.findViewById(R.id.rl_downLoadCourse);
		tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		tv_downloaded = (TextView) view.findViewById(R.id.tv_downloaded);
		mScrollView = (ScrollView) view.findViewById(R.id.sco_dir);
		ll_scroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
		tv_downAll = (TextView) view.findViewById(R.id.tv_downAll);

		// Runs after the views are found, because it writes to the bar's text views and the
		// download-all button.
		showDownloadSize();
		List<Scorm> list = dbHelper.getScrom(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID);
		elist.removeAll(elist);
		for (int i = 0; i < list.size(); i++)
		{
			Scorm mScorm = list.get(i);
			Directory directory = new Directory();
			// Scos of any other type are dropped, not added as groups.
			if (mScorm.getType() == 1)
			{
				directory.setmScorm(mScorm);
				List<Scorm> mlist = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), parentActivity.mUser_CourseID);
				directory.setmScorms(mlist);
				elist.add(directory);
			}
		}

		initListData();
		// Lets a downward drag on the list show the activity's title for single-video courses.
		elvList.setOnTouchListener(new TouchListenerImpl());
		elvList.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

				// For example, firstVisibleItem 0 keeps istop true and 3 sets it false.
				if (firstVisibleItem >= 1)
				{
					istop = false;
				}
				else
				{
					istop = true;
				}
			}
		});

		// The press point is recorded and the scroll offset read on each move, and returning false
		// lets the ScrollView keep scrolling as usual.
		mScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			float starty;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int y;
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					starty = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:

					break;
				case MotionEvent.ACTION_MOVE:
					int y1 = (int) event.getY();
					y = v.getScrollY();
					if (y == 0 && y1 - y > 10)
					{
						if (parentActivity.courseware_type == CourseType.SINGLEVIDEO)
						{
						}
					}
					break;

				}
				return false;
			}
		});

		// Measures the content only after layout, because getHeight is 0 until then.
		calculateH();

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Taken back unless another screen's handler has replaced it.
		if (MyApplication.getHandler() == handler)
		{
			app.setHandler(null);
		}
	}

	private void initListData()
	{
		elvAdapter = new ELVCourseAdapter(parentActivity, ctx, this, mInflater, elist, parentActivity.mCourse.getCourse_no(), parentActivity.mUser_CourseID,
				parentActivity.mUser_CourseID, parentActivity.mAssign_id);
		elvList.setAdapter(elvAdapter);
		// Read before any group is expanded, so the flattened count equals the group count; after
		// an expansion it would also count children.
		int groupCount = elvList.getCount();
		for (int parentid = 0; parentid < groupCount; ++parentid)
		{
			elvList.expandGroup(parentid); // ExpandableListView实现全部展开
		}

		elvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Consuming every group click keeps all groups expanded, since the list cannot
				// collapse them.
				return true;
			}
		});
	}

	public void getFreeSpace()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		// Example: 1000 available blocks of 4096 bytes give availSize 4096000, which
		// formatFileSize turns into text.
		availSize = availaBlock * blocSize;
		avail = Formatter.formatFileSize(context, availSize);

		String courseDir = MyApplication.getCourseDir(parentActivity.mCourse.getCourse_no());
		// Measures the whole course folder on disk each call, so the cost grows with the number of
		// stored files.
		folderSize = FileUtil.getFolderSize(new File(courseDir));
	}

	public void showDownloadSize()
	{
		// Refreshes avail and folderSize first so the texts below show current numbers.
		getFreeSpace();

		boolean userCourseHave = dbHelper.isUserCourseHave(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID, parentActivity.mAssign_id);
		// The bar is only for a course that has a user-course row and is not a web course;
		// otherwise it is hidden.
		if (userCourseHave && parentActivity.courseware_type != CourseType.WEBCOURSE)
		{
			visibilityControl();
			tv_downAll.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The button's label is its state: the download-all text means start, any
					// other text means pause.
					if (tv_downAll.getText().equals(getResources().getString(R.string.download_all)))
					{
						onDownLoadAll();
					}
					else
					{
						onPauseAll();
					}
				}
			});
			rl_downLoadCourse.setVisibility(View.VISIBLE);
			// The delete action is offered only when the course is marked as downloaded; otherwise
			// it is grey and not clickable.
			boolean download = dbHelper.getDownLoad(parentActivity.mCourse.getId());
			if (download)
			{
				tv_downloaded.setText("本课程已下载" + FileUtil.getFormatSize(folderSize) + ",可用空间" + avail);
				// When the fragment is not attached, getResources would throw, so colour 0 is used
				// instead.
				tv_delete.setTextColor(isAdded() ? getResources().getColor(R.color.blue1) : 0);
				tv_delete.setClickable(true);
				tv_delete.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage("是否确定删除？").setCancelable(false)
								.setPositiveButton(ctx.getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int id)
									{

										// Pauses playback before the files it may be reading are
										// deleted.
										parentActivity.onVideoPause();
										List<Scorm> listsco = dbHelper.getScormList(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID);

										for (int i = 0; i < listsco.size(); i++)

										{
											// Running transfers for every sco of the course are
											// cancelled and their rows removed before the course
											// folder is removed below.
											HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(listsco.get(i).getCourse_sco_id());
											if (httpHandler != null)
											{

												httpHandler.cancel();
											}
											dbHelper.deleteCourseSco(listsco.get(i).getCourse_sco_id());
										}

										// Lets the download manager react to the cancelled
										// transfers before the course row and folder go.
										downloadManager.onNewDownLoad();
										dbHelper.deleteCourse(parentActivity.mCourse.getId(), parentActivity.mCourse.getCourse_no());
										FileUtil.delete(new File(MyApplication.getCourseDir(parentActivity.mCourse.getCourse_no())));
										// The text is set to zero directly instead of measuring
										// the folder just deleted.
										tv_downloaded.setText("本课程已下载0MB,可用空间" + avail);
										elvAdapter.notifyDataSetChanged();
									}
								}).setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								}).show();
					}
				});
			}
			else
			{
				// Nothing is stored yet, so the size is shown as zero and delete is disabled.
				tv_downloaded.setText("本课程已下载0MB,可用空间" + avail);
				tv_delete.setTextColor(Color.GRAY);
				tv_delete.setClickable(false);
			}
		}
		else
		{
			rl_downLoadCourse.setVisibility(View.GONE);
		}
	}

	public void calculateH()
	{

		// Waits 300 ms so the layout has run and the height is real; the first argument 2 is
		// passed through as given.
		ll_scroll.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				parentActivity.setHeight(2, ll_scroll.getHeight());
			}
		}, 300);

	}

	public void visibilityControl()
	{
		// Rebuilds the groups the same way getElist does, then sets the download-all button from
		// stored statuses.
		elist.removeAll(elist);
		List<Scorm> listsco = dbHelper.getScrom(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID);
		for (int i = 0; i < listsco.size(); i++)
		{
			Scorm mScorm = listsco.get(i);
			Directory directory = new Directory();
			if (mScorm.getType() == 1)
			{
				directory.setmScorm(mScorm);
				List<Scorm> mlist = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), parentActivity.mUser_CourseID);
				directory.setmScorms(mlist);
				elist.add(directory);
			}
		}
		// Hidden unless a scan below finds a sco to start or pause.
		tv_downAll.setVisibility(View.GONE);		
		if (elist.size() > 0)
		{

			outer:
			for (int parent = 0; parent < elist.size(); parent++)
			{
				List<Scorm> listScorms = elist.get(parent).getmScorms();
				if (listScorms != null && listScorms.size() > 0)
				{

					// First pass: any child still to start (-1, PAUSE or WAIT_PAUSE) makes the
					// button start downloads and ends the whole scan.
					for (int child = 0; child < listScorms.size(); child++)
					{
						String coursescoid = listScorms.get(child).getCourse_sco_id();
						int status = dbHelper.check_Download_Status(coursescoid);
						if (status == -1 || status == DownloadStatus.PAUSE || status == DownloadStatus.WAIT_PAUSE)
						{

							tv_downAll.setVisibility(View.VISIBLE);
							tv_downAll.setText(R.string.download_all);
							break outer;
						}
					}
					// Second pass, reached only when nothing in this group needs starting: any
					// active child makes the button pause and ends the scan. Example: group 0 all
					// DOWNLOADING and group 1 PAUSE gives the pause label, since group 0 decides
					// first.
					for (int child = 0; child < listScorms.size(); child++)
					{
						String coursescoid = listScorms.get(child).getCourse_sco_id();
						int status = dbHelper.check_Download_Status(coursescoid);
						if (status == DownloadStatus.NO_DOWNLOAD || status == DownloadStatus.WAIT || status == DownloadStatus.INIT || status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PAUSE_WAIT)
						{

							tv_downAll.setVisibility(View.VISIBLE);
							tv_downAll.setText(R.string.btn_pause_download);
							break outer;
						}
						else
						{
							// Reached for the last child of the last group only when nothing
							// matched, so the button stays hidden.
							if(parent == elist.size() -1 && child == listScorms.size() -1)
								tv_downAll.setVisibility(View.GONE);
						}
					}

					
				}
				else
				{
					// A group with no children is checked by its own sco id.
					String coursescoid = elist.get(parent).getmScorm().getCourse_sco_id();
					int status = dbHelper.check_Download_Status(coursescoid);
					if (status == -1 || status == DownloadStatus.PAUSE || status == DownloadStatus.WAIT_PAUSE)
					{
						tv_downAll.setVisibility(View.VISIBLE);
						tv_downAll.setText(R.string.download_all);
						// Only the inner loop would be left by a plain break here, but this break
						// is directly in the outer loop, so the scan ends.
						break;
					}
					// Unlike the child case, this does not stop the scan, so a later group can
					// still change the label.
					if (status == DownloadStatus.NO_DOWNLOAD || status == DownloadStatus.WAIT || status == DownloadStatus.INIT || status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PAUSE_WAIT)
					{
						tv_downAll.setVisibility(View.VISIBLE);
						tv_downAll.setText(R.string.btn_pause_download);
					}

				}
			}

		}
		// Web courses never show the button, whatever the statuses say.
		if (parentActivity.courseware_type == CourseType.WEBCOURSE)
		{
			tv_downAll.setVisibility(View.GONE);
		}
	}

	// 下载全部
	public void onDownLoadAll()
	{
		// Without a network only a toast is shown; nothing is queued and the label is unchanged.
		if (netWorkUtil.isNetworkAvailable())
		{
			// The label switches to pause at once, before any download is queued.
			tv_downAll.setVisibility(View.VISIBLE);
			tv_downAll.setText(R.string.btn_pause_download);
			elist.removeAll(elist);
			List<Scorm> listsco = dbHelper.getScrom(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID);
			for (int i = 0; i < listsco.size(); i++)
			{
				Scorm mScorm = listsco.get(i);
				Directory directory = new Directory();
				if (mScorm.getType() == 1)
				{
					directory.setmScorm(mScorm);
					List<Scorm> mlist = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), parentActivity.mUser_CourseID);
					directory.setmScorms(mlist);
					elist.add(directory);
				}
			}
			if (elist.size() > 0)
			{

				for (int parent = 0; parent < elist.size(); parent++)
				{
					List<Scorm> listScorms = elist.get(parent).getmScorms();
					if (listScorms != null && listScorms.size() > 0)
					{

						for (int child = 0; child < listScorms.size(); child++)
						{
							String coursescoid = listScorms.get(child).getCourse_sco_id();
							int status = dbHelper.check_Download_Status(coursescoid);
							// Only scos still to start are queued; rows already waiting or
							// downloading are left alone.
							if (status == -1 || status == DownloadStatus.PAUSE || status == DownloadStatus.WAIT_PAUSE)
								downloadManager.downloadCourse(coursescoid);
						}
					}
					else
					{
						String coursescoid = elist.get(parent).getmScorm().getCourse_sco_id();
						int status = dbHelper.check_Download_Status(coursescoid);
						if (status == -1 || status == DownloadStatus.PAUSE || status == DownloadStatus.WAIT_PAUSE)
							downloadManager.downloadCourse(coursescoid);
					}
				}
			}

			elvAdapter.notifyDataSetChanged();
		}
		else
		{
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
		}
	}

	// 暂停全部下载
	protected void onPauseAll()
	{
		// The label is set back to download-all before the transfers are stopped.
		tv_downAll.setVisibility(View.VISIBLE);
		tv_downAll.setText(R.string.download_all);
		getElist();
		if (elist.size() > 0)
		{

			for (int parent = 0; parent < elist.size(); parent++)
			{
				List<Scorm> listScorms = elist.get(parent).getmScorms();
				if (listScorms != null && listScorms.size() > 0)
				{
					for (int child = 0; child < listScorms.size(); child++)
					{
						String coursescoid = listScorms.get(child).getCourse_sco_id();
						int status = dbHelper.check_Download_Status(coursescoid);
						HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(coursescoid);
						// Only scos with a live transfer handler are cancelled and have their
						// status changed.
						if (httpHandler != null)
						{

							httpHandler.cancel();
							switch (status)
							{
							case DownloadStatus.WAIT:
							case DownloadStatus.INIT:
								// Scos not yet started become WAIT_PAUSE, and running ones become
								// PAUSE; any other status stays as stored.
								dbHelper.updateDownloadCourseStatus(coursescoid, DownloadStatus.WAIT_PAUSE);
								break;
							case DownloadStatus.DOWNLOADING:
							case DownloadStatus.PAUSE_WAIT:
								dbHelper.updateDownloadCourseStatus(coursescoid, DownloadStatus.PAUSE);
								break;
							default:

								break;
							}
						}

						// Called once for each child sco, whether or not it had a transfer to
						// cancel.
						downloadManager.onNewDownLoad();
					}
				}
				else
				{
					String coursescoid = elist.get(parent).getmScorm().getCourse_sco_id();
					int status = dbHelper.check_Download_Status(coursescoid);
					HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(coursescoid);
					if (httpHandler != null)
					{

						httpHandler.cancel();
						switch (status)
						{
						case DownloadStatus.WAIT:
						case DownloadStatus.INIT:
							dbHelper.updateDownloadCourseStatus(coursescoid, DownloadStatus.WAIT_PAUSE);
							break;
						case DownloadStatus.DOWNLOADING:
						case DownloadStatus.PAUSE_WAIT:
							dbHelper.updateDownloadCourseStatus(coursescoid, DownloadStatus.PAUSE);
							break;
						default:

						}
					}
					downloadManager.onNewDownLoad();
				}
			}
		}
		elvAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the groups and reloads them from the database: each type 1 sco becomes a group
	 * holding its child scos.
	 */
	public void getElist()
	{
		elist.removeAll(elist);
		List<Scorm> listsco = dbHelper.getScrom(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID);
		for (int i = 0; i < listsco.size(); i++)
		{
			Scorm mScorm = listsco.get(i);
			Directory directory = new Directory();
			if (mScorm.getType() == 1)
			{
				directory.setmScorm(mScorm);
				List<Scorm> mlist = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), parentActivity.mUser_CourseID);
				directory.setmScorms(mlist);
				elist.add(directory);
			}
		}
	}

	/**
	 * Message 100 reloads the groups and redraws the bar; every other message is ignored.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 100:
				setAdapterNotify();
				showDownloadSize();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reloads the groups and hands the rebuilt list to the adapter together with the user-course
	 * id.
	 */
	public void setAdapterNotify()
	{
		getElist();
		elvAdapter.setList(elist, parentActivity.mUser_CourseID);
	}

	/**
	 * Does nothing before the adapter exists. groupPosition selects the action: -1 refreshes and
	 * sets the bar, -2 refreshes and remeasures, and 0 or more refreshes and passes the position
	 * to the adapter; other negatives do nothing.
	 */
	public void updateDate(boolean sure, int groupPosition, int childPosition)
	{

		if (elvAdapter != null)
		{
			if (groupPosition == -1)
			{
				setAdapterNotify();
				elvAdapter.notifyDataSetChanged();
				showDownloadSize();
				// Overrides the visibility just set by showDownloadSize: when sure is false the
				// bar shows zero bytes unless this is a web course, and in every other case it is
				// hidden.
				if (!sure && parentActivity.courseware_type != CourseType.WEBCOURSE)
				{
					rl_downLoadCourse.setVisibility(View.VISIBLE);
					tv_downloaded.setText("本课程已下载0MB,可用空间" + avail);
				}
				else if (sure)
				{
					rl_downLoadCourse.setVisibility(View.GONE);
				}
				else
				{
					rl_downLoadCourse.setVisibility(View.GONE);
				}
				calculateH();
			}
			else if (groupPosition == -2)
			{
				setAdapterNotify();
				elvAdapter.notifyDataSetChanged();
				calculateH();
			}
			else if (groupPosition > -1)
			{
				setAdapterNotify();
				elvAdapter.onsetPosition(groupPosition, childPosition);
			}
		}
	}

	/**
	 * Shows the activity's title when a single-video course's list is dragged while scrolled to
	 * the top.
	 */
	private class TouchListenerImpl implements View.OnTouchListener
	{

		float starty;

		public boolean onTouch(View v, MotionEvent e)
		{
			int y;
			switch (e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				starty = (int) e.getY();
				break;
			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_MOVE:
				int y1 = (int) e.getY();
				y = v.getScrollY();
				// e.getY() is relative to the list, so with scrollY 0 a move at y 42 passes (42 -
				// 0 > 10) and one at y 8 does not.
				if (y == 0 && y1 - y > 10)
				{
					if (parentActivity.courseware_type == CourseType.SINGLEVIDEO)
					{
						parentActivity.showTitle();
					}
				}
				break;
			}
			// Returning false leaves the event to the list, so scrolling and clicks still work.
			return false;
		}
	}
}
