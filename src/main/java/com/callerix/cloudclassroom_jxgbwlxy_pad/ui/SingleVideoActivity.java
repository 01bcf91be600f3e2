/*
 * Plays the video sections (Scorm records) of one course in a VideoView, using a downloaded file
 * when the database lists one and otherwise a remote MP4 URL built from the course base URL, the
 * course number, the first path segment of the section URL and a quality suffix. onCreate reads
 * the section, course and user-course id from the intent and calls PlayVideo. PlayVideo saves the
 * previous section's resume point, resolves the URL, starts playback and restarts a one-second
 * TimerTask. That task posts message 987 to the main-thread handler, which refreshes the seek bar
 * and time label, and it stores the growing session time itself. Completion, the play button and
 * the network messages route through nextSpeech, setPlayVideo, videoStart and isNet, which check
 * the network type before playing, while indexScoID, oldid and seekbar_video carry the current
 * section and the saved position between them.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.PopupListAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Directory;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm_Sync;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.CustomDialogUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CustomDialog;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CustomDialog.Builder;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleVideoActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener {

    private VideoView mVideoView;
    private SeekBar sbar;
    private RelativeLayout mediaControler, rl_full_title;
    private LinearLayout ll_video_cache, ll_resolution;
    /**
     * Last playback position in seconds, copied from the player on each 987 tick; saved as the
     * resume point when leaving a section or stopping, reset to 0 on completion, and used by a
     * quality switch to seek back.
     */
    private int scromcurrent_time = 0;
    /**
     * Both in seconds; duration stays 0 until a 987 tick has read a prepared player, and onStop
     * saves progress only when it is non-zero.
     */
    private int duration = 0, current_time = 0;
    private TextView tv_title, tv_resolution;
    private TextView tv_time;
    private ImageView iv_back, iv_allcourse, iv_play;
    private Course mCourse;
    private RadioGroup radioGroup;
    private RadioButton rb01, rb02, rb03;
    /**
     * videoURL is the URL or local path last given to setVideoURI by PlayVideo; isNet and message
     * 998 treat it as streamed when it contains course_url. oldid equals indexScoID after
     * PlayVideo and differs only when setPlayVideo has moved indexScoID to a section that was not
     * played.
     */
    private String videoURL, oldid;
    private String indexScoID;
    /**
     * Per-section study seconds loaded from the database in PlayVideo and incremented by one on
     * every timer tick while the video plays.
     */
    private int session_time;
    private Scorm mScorm;
    private SharedPreferences.Editor editor;
    /**
     * Stored resume point, in seconds, of the section being opened; PlayVideo multiplies it by
     * 1000 for seekTo.
     */
    private int ScoCurrentTime;
    /**
     * onStop cancels this Timer, and a cancelled Timer refuses new tasks, so onRestart makes a new
     * one before updateProgress schedules on it.
     */
    private Timer timer;
    private TimerTask videoProgressTask;
    public PopupWindow popupWindow;
    private int screenWidth, screenHeight;
    /**
     * True while the playlist popup is open; it stops showMediaControler from queueing the
     * auto-hide, and the dismiss listener clears it.
     */
    private boolean flag;
    /**
     * Player position in milliseconds saved by videoPause and onPause; set to -1 once it has been
     * used to seek back.
     */
    private int seekbar_video;
    /**
     * Intent flag; onPause uploads unsynced study records only when it is true.
     */
    private boolean DownloadType;
    private PopupListAdapter elvAdapter;
    /**
     * -1 when the intent lacks it; it is passed to every database query for this course's
     * sections.
     */
    private int user_course_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video);
        // The screen size is kept to size the playlist popup later.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        screenHeight = dpMetrics.heightPixels;
        // Views must be found before initVideoView, which installs listeners on sbar and
        // mVideoView.
        findView();
        initVideoView();
        mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
        mCourse = (Course) getIntent().getSerializableExtra("course");
        user_course_id = getIntent().getIntExtra("user_course_id", -1);
        DownloadType = getIntent().getBooleanExtra("DownloadType", false);
        tv_title.setText(mScorm.getSco_name());
        // The radio listener is installed and the editor obtained before PlayVideo, because
        // PlayVideo checks a quality button, which can fire this listener, and the listener writes
        // through the editor.
        radioGroupCheckedChange();
        editor = sp.edit();
        PlayVideo(mScorm);
        // NetworkStateService sends 998/999 to this handler
        MyApplication.setStudyhandler(handler);
    }

    private void findView() {
        mVideoView = (VideoView) findViewById(R.id.mvideo);
        rl_full_title = (RelativeLayout) findViewById(R.id.rl_full_title);
        mediaControler = (RelativeLayout) findViewById(R.id.rlController);
        ll_video_cache = (LinearLayout) findViewById(R.id.ll_video_cache);
        ll_resolution = (LinearLayout) findViewById(R.id.ll_resolution);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_allcourse = (ImageView) findViewById(R.id.iv_allcourse);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_current_time);
        tv_resolution = (TextView) findViewById(R.id.tv_resolution);
        sbar = (SeekBar) findViewById(R.id.sb_video_progress);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb01 = (RadioButton) findViewById(R.id.rb01);
        rb02 = (RadioButton) findViewById(R.id.rb02);
        rb03 = (RadioButton) findViewById(R.id.rb03);

        iv_back.setOnClickListener(this);
        tv_resolution.setOnClickListener(this);
        ll_resolution.setOnClickListener(this);
        iv_allcourse.setOnClickListener(this);
        iv_play.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        // Returning to a playing video seeks back to the position saved when the activity was
        // left.
        super.onRestart();
        if (mVideoView.isPlaying()) {
            if (seekbar_video != -1) {
                mVideoView.seekTo(seekbar_video);
                seekbar_video = -1;
            }
        }
        setVideoStatus();
        // The old Timer was cancelled in onStop, so the progress task needs a new one.
        timer = new Timer();
        updateProgress(mScorm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                // The same button pauses while playing and otherwise starts playback.
                if (mVideoView.isPlaying()) {
                    videoPause();
                    return;
                }
                // Network type 1 plays at once, type 2 asks for confirmation first, and any other
                // value goes to videoStart, which then checks for a downloaded copy.
                if (netWorkUtil.isMPNetwork() == 1) {
                    videoStart();
                } else if (netWorkUtil.isMPNetwork() == 2) {
                    Builder builder = new CustomDialog.Builder(context);
                    builder.setTitle(R.string.Customdialog_title);
                    builder.setMessage(R.string.Customdialog_play);
                    builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            videoStart();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    videoStart();
                }
                break;
            case R.id.tv_resolution:
                // The quality label opens the choice panel and a tap on the panel closes it.
                ll_resolution.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_resolution:
                ll_resolution.setVisibility(View.GONE);
                break;
            case R.id.iv_allcourse:
                // 播放窗口的视频列表
                View view = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
                // The popup takes two fifths of the width and the height between the control and
                // title bars; for example a 1280x800 screen with bars of 80 and 60 gives 1280/5*2
                // = 512 by 660.
                popupWindow = new PopupWindow(view, screenWidth / 5 * 2, screenHeight - mediaControler.getHeight() - rl_full_title.getHeight(),
                        false);
                ExpandableListView list = (ExpandableListView) view.findViewById(R.id.pop_list);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.PopuAnimation);
                popupWindow.setOnDismissListener(new poponDismissListener());
                popupWindow.showAsDropDown(iv_allcourse);
                // Any touch inside the popup dismisses it; returning false still lets the list
                // rows receive the touch.
                popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                        return false;
                    }
                });

                // Groups are the type-1 records, each holding its child records; nextSpeech builds
                // the same structure, so the list order matches the order of automatic advancing.
                ArrayList<Directory> elist = new ArrayList<Directory>();
                List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), user_course_id);
                for (int i = 0; i < listsco.size(); i++) {
                    Scorm mScorm = listsco.get(i);
                    Directory directory = new Directory();
                    if (mScorm.getType() == 1) {
                        directory.setmScorm(mScorm);
                        List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), user_course_id);
                        directory.setmScorms(childScrom);
                        elist.add(directory);
                    }
                }
                elvAdapter = new PopupListAdapter(this, ctx, mInflater, elist, indexScoID);
                list.setAdapter(elvAdapter);

                // Before any group is expanded the list's count equals the number of groups, so
                // every group gets expanded.
                int groupCount = list.getCount();
                for (int m = 0; m < groupCount; m++) {
                    list.expandGroup(m);
                }
                // Selects the row of the current section, whether it is a group or a child.
                for (int i = 0; i < elist.size(); i++) {
                    Scorm getmScorm = elist.get(i).getmScorm();
                    if (getmScorm.getCourse_sco_id().equals(indexScoID)) {
                        list.setSelectedGroup(i);
                    }
                    List<Scorm> mChildScorms = elist.get(i).getmScorms();
                    for (int j = 0; j < mChildScorms.size(); j++) {
                        if (mChildScorms.get(j).getCourse_sco_id().equals(indexScoID)) {
                            list.setSelectedChild(i, j, true);
                        }
                    }
                }
                // Returning true consumes group clicks, so groups cannot be collapsed.
                list.setOnGroupClickListener(new OnGroupClickListener() {

                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
                // With flag set, showMediaControler keeps both bars visible and queues no hide
                // while the popup is open.
                if (popupWindow != null && popupWindow.isShowing()) {
                    flag = true;
                    showMediaControler();
                }
                break;
            default:
                break;
        }

    }

    private void showMediaControler() {
        mediaControler.setVisibility(View.VISIBLE);
        rl_full_title.setVisibility(View.VISIBLE);
        // Any pending hide is removed so the 5-second countdown restarts from this call; when flag
        // is true no new hide is queued and the bars stay up.
        if (handler.hasMessages(789)) {
            handler.removeMessages(789);
        }
        if (!flag) {
            handler.sendEmptyMessageDelayed(789, 5000);
        }
    }

    public void radioGroupCheckedChange() {
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id leaves the URL empty.
                String url = "";
                switch (checkedId) {
                    case R.id.rb01:
                        tv_resolution.setText(rb01.getText().toString());
                        ll_resolution.setVisibility(View.GONE);
                        // The choice is saved under "key" as 1, 2 or 3; PlayVideo reads it back
                        // with 2 as the default.
                        editor.putInt("key", 1);
                        editor.commit();
                        // For example course_url "base/", course number "C7" and sco_url
                        // "unit3/index.html" give "base/C7/unit3/1_L.mp4"; the other two buttons
                        // differ only in the suffix.
                        url = mCourse.course_url + mCourse.getCourse_no() + "/" + mScorm.getSco_url().split("/")[0] + "/1_L.mp4";
                        break;
                    case R.id.rb02:
                        tv_resolution.setText(rb02.getText().toString());
                        ll_resolution.setVisibility(View.GONE);
                        editor.putInt("key", 2);
                        editor.commit();
                        url = mCourse.course_url + mCourse.getCourse_no() + "/" + mScorm.getSco_url().split("/")[0] + "/1.mp4";
                        break;
                    case R.id.rb03:
                        tv_resolution.setText(rb03.getText().toString());
                        ll_resolution.setVisibility(View.GONE);
                        editor.putInt("key", 3);
                        editor.commit();
                        url = mCourse.course_url + mCourse.getCourse_no() + "/" + mScorm.getSco_url().split("/")[0] + "/1_H.mp4";
                        break;
                }
                // The loading panel stays visible until onPrepared hides it.
                ll_video_cache.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(Uri.parse(url));
                // The last known position in seconds is converted to milliseconds so a quality
                // change resumes where it was.
                mVideoView.seekTo(scromcurrent_time * 1000);
            }
        });
    }

    /**
     * Keeps the play button icon in step with the player: pause while playing, play otherwise;
     * called after each state change and on every 987 tick.
     */
    public void setVideoStatus() {
        if (mVideoView.isPlaying()) {
            if (!iv_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_pause_blue))) {
                iv_play.setImageResource(R.drawable.btn_pause_blue);
            }
        } else {
            if (!iv_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_play_blue))) {
                iv_play.setImageResource(R.drawable.btn_play_blue);
            }
        }
    }

    /**
     * Runs for message 999. When a streamed video is playing it pauses and asks: the positive
     * button sets the mark to 1, resumes, and restarts queued downloads if any wait; the negative
     * button sets the mark to 1, cancels each running download handler and records those downloads
     * as PAUSE. Otherwise the shared download dialog is shown.
     */
    public void isNet() {
        if (mVideoView.isPlaying() && videoURL.contains(mCourse.course_url)) {
            videoPause();
            Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_play);
            builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.setMark(1);
                    videoStart();
                    boolean waitDownload = dbHelper.isWaitDownload();
                    if (waitDownload) {
                        downloadManager.onNewDownLoad();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.setMark(1);
                    List<Download_Course> list = dbHelper.getINTODownloadCourse();
                    for (int i = 0; i < list.size(); i++) {
                        String course_sco_id = list.get(i).getCourse_sco_id();
                        HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
                        if (httpHandler != null) {
                            httpHandler.cancel();
                        }
                        dbHelper.updateDownloadCourseStatus(course_sco_id, DownloadStatus.PAUSE);
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            CustomDialogUtil.PopDownDialog(context, dbHelper, downloadManager);
        }

    }

    public void videoPause() {
        // The position is saved in milliseconds before pausing so that videoStart or onRestart can
        // seek back to it.
        seekbar_video = mVideoView.getCurrentPosition();
        mVideoView.pause();
        setVideoStatus();
    }

    public void videoStart() {
        // Equal ids mean the loaded section is still the current one, so it is simply resumed.
        if (oldid.equals(indexScoID)) {
            boolean downloadHave = dbHelper.isDownloadHave(indexScoID);
            // A streamed section is not resumed when the network type is neither 1 nor 2; a toast
            // explains why.
            if (!downloadHave && (netWorkUtil.isMPNetwork() != 1 && netWorkUtil.isMPNetwork() != 2)) {
                UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
                return;
            } else {
                mVideoView.start();
                // Seeks after start so that the saved position is applied to the running player,
                // then clears it.
                if (seekbar_video != -1) {
                    mVideoView.seekTo(seekbar_video);
                    seekbar_video = -1;
                }
            }
            setVideoStatus();
        } else {
            // indexScoID was moved ahead without playing; it is reset to the section actually
            // loaded, and nextSpeech advances from there again.
            indexScoID = oldid;
            nextSpeech();
            setVideoStatus();
        }
    }

    public void PlayVideo(final Scorm mScorm) {
        // The field is replaced because the quality listener builds its URL from mScorm.
        this.mScorm = mScorm;
        ll_video_cache.setVisibility(View.VISIBLE);
        // On the first call indexScoID is still empty and nothing is saved; when changing
        // sections, the old section gets scromcurrent_time as its resume point and its learn count
        // is updated.
        if (!TextUtils.isEmpty(indexScoID)) {
            if (!mScorm.getCourse_sco_id().equals(indexScoID)) {
                dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, user_course_id);
                dbHelper.updateSingleLearnTimes(indexScoID, user_course_id);
            }
        }
        // The quality chooser appears only for a streamed section of a course whose definition is
        // not 0; buttons are checked only when the definition is 1.
        boolean downloadHave = dbHelper.isDownloadHave(mScorm.getCourse_sco_id());
        if (!downloadHave && mCourse.getDefinition() != 0) {
            tv_resolution.setVisibility(View.VISIBLE);
            int key = sp.getInt("key", 2);
            if (mCourse.getDefinition() == 1) {
                if (key == 1) {
                    tv_resolution.setText(rb01.getText().toString());
                    // Checking a button can fire the quality listener, which sets its own URI; the
                    // setVideoURI further down replaces it.
                    rb01.setChecked(true);
                } else if (key == 2) {
                    tv_resolution.setText(rb02.getText().toString());
                    rb02.setChecked(true);
                } else if (key == 3) {
                    tv_resolution.setText(rb03.getText().toString());
                    rb03.setChecked(true);
                }
            }
        } else {
            tv_resolution.setVisibility(View.GONE);
        }
        // indexScoID and oldid are set together, so videoStart treats this section as the loaded
        // one.
        indexScoID = mScorm.getCourse_sco_id();
        oldid = indexScoID;
        ScoCurrentTime = dbHelper.getScormTime(indexScoID, user_course_id);
        dbHelper.updateLearnTimes(mScorm, user_course_id);
        session_time = dbHelper.getSession_time(user_course_id, mScorm.getCourse_sco_id());
        // Example: definition 1 with key 3 gives ".../unit3/1_H.mp4"; key 1 gives 1_L.mp4, any
        // other key gives 1.mp4, and any other definition always gives 1.mp4.
        String url = mCourse.course_url + mCourse.getCourse_no() + "/" + mScorm.getSco_url().split("/")[0];
        int key = sp.getInt("key", 2);
        if (mCourse.getDefinition() == 1) {
            if (key == 1) {
                url += ("/1_L.mp4");
            } else if (key == 3) {
                url += ("/1_H.mp4");
            } else {
                url += ("/1.mp4");
            }
        } else {
            url += ("/1.mp4");
        }
        // A download record with a path replaces the remote URL with the local file.
        downloadHave = dbHelper.isDownloadHave(mScorm.getCourse_sco_id());
        if (downloadHave) {
            Download_Course DownloadPath = dbHelper.GetDownloadPath(mScorm.getCourse_sco_id());
            if (DownloadPath != null) {
                url = DownloadPath.getPath();
            }
        }
        videoURL = url;
        tv_title.setText(mScorm.getSco_name());
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
        // Resumes from the stored point, for example 95 s becomes seekTo(95000).
        mVideoView.seekTo(ScoCurrentTime * 1000);
        if (!downloadHave && mCourse.getDefinition() != 0) {
            tv_resolution.setVisibility(View.VISIBLE);
        } else {
            tv_resolution.setVisibility(View.GONE);
        }
        // Message 500 schedules hiding the control bars after 5 seconds.
        handler.sendEmptyMessage(500);
        iv_play.setImageResource(R.drawable.btn_pause_blue);
        updateProgress(mScorm);
    }

    private void updateProgress(final Scorm mScorm) {
        // The previous task is cancelled so that only one task posts 987 and counts session time
        // at a time.
        if (videoProgressTask != null) {
            videoProgressTask.cancel();
        }
        videoProgressTask = new TimerTask() {
            // Runs on the Timer's thread; the view updates are handed to the main-thread handler
            // through 987, while the session-time database write happens on this thread.
            public void run() {
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        handler.sendEmptyMessage(987);
                        session_time = session_time + 1;
                        dbHelper.updateScoSessionTime(session_time, indexScoID, user_course_id);
                    }
                }
            }
        };
        // First run at once, then every 1000 ms, so session_time counts seconds of playback.
        timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls from the 987 tick have fromUser false, so
        // they cause no seek. Progress is in seconds because the maximum is set to the duration in
        // seconds.
        if (fromUser) {
            mVideoView.seekTo(progress * 1000);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void initVideoView() {
        timer = new Timer();
        sbar.setOnSeekBarChangeListener(this);
        mVideoView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the video shows the bars; returning false lets the view keep handling
                // the touch.
                showMediaControler();
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                ll_video_cache.setVisibility(View.GONE);
                setVideoStatus();
            }
        });

        mVideoView.setOnCompletionListener(new OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // Zeroing first makes PlayVideo store 0 as the finished section's resume point, so
                // it starts again from the beginning next time.
                scromcurrent_time = 0;
                nextSpeech();
            }
        });
    }

    /**
     * Advances from indexScoID in group/child order. A current group moves to the next group. A
     * child moves to its next sibling, or else to the first child of the next group (to that group
     * if it has none). At the very end only the play icon is restored, and an id that is not found
     * changes nothing.
     */
    public void nextSpeech() {
        // The playlist popup is closed before switching sections.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ArrayList<Directory> elist = new ArrayList<Directory>();
        List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), user_course_id);
        for (int i = 0; i < listsco.size(); i++) {
            Scorm mScorm = listsco.get(i);
            Directory directory = new Directory();
            if (mScorm.getType() == 1) {
                directory.setmScorm(mScorm);
                List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), user_course_id);
                directory.setmScorms(childScrom);
                elist.add(directory);
            }
        }
        // With no groups nothing changes.
        if (elist.size() > 0) {
            for (int i = 0; i < elist.size(); i++) {
                if (indexScoID.equals(elist.get(i).getmScorm().getCourse_sco_id())) {
                    if (i == (elist.size() - 1)) {
                        iv_play.setImageResource(R.drawable.btn_play_blue);
                        return;
                    }
                    // The current group is not the last one, so the next group plays.
                    setPlayVideo(elist.get(i + 1).getmScorm());
                    return;
                }

                List<Scorm> childmScorms = elist.get(i).getmScorms();
                for (int j = 0; j < childmScorms.size(); j++) {
                    if (indexScoID.equals(childmScorms.get(j).getCourse_sco_id())) {
                        if (j != (childmScorms.size() - 1)) {
                            setPlayVideo(childmScorms.get(j + 1));
                        } else if (j == (childmScorms.size() - 1) && i == (elist.size() - 1)) {

                            iv_play.setImageResource(R.drawable.btn_play_blue);
                            return;
                        } else if (j == (childmScorms.size() - 1) && i != (elist.size() - 1)) {

                            // A next group without children is played itself, as its playlist row does.
                            List<Scorm> nextScorms = elist.get(i + 1).getmScorms();
                            setPlayVideo(nextScorms.isEmpty() ? elist.get(i + 1).getmScorm() : nextScorms.get(0));
                            return;
                        }
                        // After a sibling was played the search stops here.
                        return;
                    }

                }
            }
        }
    }

    /**
     * Plays a chosen section according to the network type, and indexScoID is set to it whenever
     * it plays.
     */
    private void setPlayVideo(final Scorm scorm) {
        if (netWorkUtil.isMPNetwork() == 1) {
            PlayVideo(scorm);
            indexScoID = scorm.getCourse_sco_id();
        } else if (netWorkUtil.isMPNetwork() == 2) {
            Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_play);
            builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PlayVideo(scorm);
                    indexScoID = scorm.getCourse_sco_id();
                    dialog.dismiss();
                }

            });
            builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // With any other network type only downloaded sections play. Otherwise the section is
            // made current and nextSpeech runs again, so sections without a download are passed
            // over one by one; for example from A, with only C of A, B, C downloaded, B is skipped
            // and C plays.
            boolean downloadHave = dbHelper.isDownloadHave(scorm.getCourse_sco_id());
            if (downloadHave) {
                PlayVideo(scorm);
                indexScoID = scorm.getCourse_sco_id();
            } else {
                indexScoID = scorm.getCourse_sco_id();
                nextSpeech();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the per-second task; onRestart creates a new Timer and task.
        if (timer != null) {
            timer.cancel();
        }
        if (videoProgressTask != null) {
            videoProgressTask.cancel();
        }
        // The resume point is saved only for courseware type 1 and only after a tick has read a
        // non-zero duration.
        if (mCourse != null && mCourse.getCourseware_type() == 1 && duration != 0) {
            dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, user_course_id);
            dbHelper.updateSingleLearnTimes(indexScoID, user_course_id);
        }
        // Also saves the current position in seekbar_video.
        videoPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is kept in milliseconds for onRestart.
        seekbar_video = mVideoView.getCurrentPosition();
        // Records are uploaded only when the network is available, DownloadType is set and
        // unsynced rows exist; the upload runs in an AsyncTask.
        if (netWorkUtil.isNetworkAvailable() && DownloadType) {
            List<Scorm_Sync> unsyncedRecords = dbHelper.getScormSync();
            if (unsyncedRecords.size() > 0) {
                new syncLearningRecordTask().execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built during activity construction, this Handler runs its messages on the main thread, so
     * the timer task and other callers reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 987:
                    // Milliseconds become whole seconds by integer division, for example 95400 ms
                    // gives 95.
                    duration = (mVideoView.getDuration() / 1000);
                    current_time = (mVideoView.getCurrentPosition() / 1000);
                    scromcurrent_time = current_time;
                    int max = sbar.getMax();
                    sbar.setProgress(current_time);
                    // The maximum changes when a new duration is read, for example from 0 before
                    // the video is prepared to 3725 after.
                    if (max != duration) {
                        sbar.setMax(duration);
                    }
                    // Minutes are not taken mod 60, so hours count in them: 3725 s shows as 62:05.
                    int min = duration / 60;
                    int s = duration % 60;
                    int current_min = current_time / 60;
                    int current_s = current_time % 60;
                    // For example current 95 s and duration 3725 s show "01:35/62:05".
                    tv_time.setText(String.format("%02d:%02d", current_min, current_s) + "/" + String.format("%02d:%02d", min, s));
                    setVideoStatus();
                    break;
                case 500:
                    // A fresh Timer is made for each message; it posts 789 after 5000 ms, then ends.
                    final Timer singleController = new Timer();
                    singleController.schedule(new TimerTask() {
                        public void run() {
                            handler.sendEmptyMessage(789);
                            singleController.cancel();
                        }
                    }, 5000);
                    break;
                case 789:
                    // The bars stay visible while the popup is open; otherwise both are hidden.
                    if (popupWindow != null && popupWindow.isShowing()) {
                    } else {
                        if (mediaControler != null) {
                            mediaControler.setVisibility(View.GONE);
                            rl_full_title.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 998:
                    // Streamed playback pauses; a local file keeps playing.
                    if (mVideoView.isPlaying() && videoURL.contains(mCourse.course_url)) {
                        videoPause();
                    }
                    break;
                case 999:
                    isNet();
                    break;
            }
        }
    };

    /**
     * Clears flag and hides the bars at once through message 789 when the popup closes.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        public void onDismiss() {
            flag = false;
            handler.sendEmptyMessage(789);
        }
    }

    private class syncLearningRecordTask extends AsyncTask<String, Integer, String> {
        String studyRecord = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uploads the stored study records on the background thread, using the uuid and
            // user_id held by the base activity.
            netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);
            return studyRecord;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
