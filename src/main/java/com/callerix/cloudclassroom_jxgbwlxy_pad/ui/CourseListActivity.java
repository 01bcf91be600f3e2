/*
 * Shows one category of courses, chosen by the int "type" extra, and keeps a per-user JSON cache
 * and a local database in step with the server. putValue picks a POST endpoint and a cache file
 * for the type, and DownloadJson saves the response to that file. getFileJson then parses the file
 * into database rows, and getViewData fills the adapter from the file or, for type 12, from the
 * database by year. For type 5 a period strip and a year/month picker send new requests through
 * DownloadNewOrHotJson and setLoadNewData. The url, coursePath and courseList fields are shared by
 * every request and callback, so each request must set url and coursePath before it downloads.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.DateAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.MonthDateAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Channel;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.CourseBean;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.ActionSheet;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.DelSlideListView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.OnDeleteListioner;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the delete, action sheet, cancel and click listener interfaces, but only the View
 * click callback has a body. The other callbacks are empty, or return false in the case of
 * isCandelete.
 */
public class CourseListActivity extends BaseActivity implements OnDeleteListioner,
        ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * File that each download writes to and each reader parses afterwards; every picker overwrites
     * it before downloading, so the callbacks read whichever path was set last.
     */
    private String coursePath;
    private String url;
    /**
     * Category code from the "type" extra; it selects the endpoint in putValue, the parser in
     * getFileJson and the display branch in getViewData.
     */
    private int courseType;
    private ImageView iv_back;
    private TextView tv_title;
    private DelSlideListView mListView;
    private CourseListAdapter adapter;
    /**
     * The adapter's data; some paths replace the reference and others append to it, and every path
     * passes it to adapter.setList afterwards.
     */
    private List<Course> courseList;
    private LinearLayout hsv_content;
    private HorizontalScrollView hsv_view;
    /**
     * Sent as the teacher_id parameter for type 11 and used as part of that type's cache file
     * name.
     */
    private int teacher_id;
    /**
     * Sent as the subject_id parameter for types 8, 10 and 12 and used in their shared cache file
     * name.
     */
    private int subject_id;
    private ImageView iv_null;
    private ImageView iv_date;
    private HorizontalListViewdate hl_rq;
    private HorizontalListViewdate hl_year;
    private HorizontalListViewdate hl_month;
    private DateAdapter periods_dateAdapter;
    /**
     * True while the year/month picker is shown instead of the period strip; flipped by the
     * btn_select click.
     */
    private boolean isYearsHiden = false;
    private RelativeLayout rl_date;
    /**
     * Month labels the month strip currently shows; the month click listener indexes it by the
     * clicked position.
     */
    private String[] months;
    /**
     * Index into the years array of the chosen year, read by the month click listener to build the
     * year-month string.
     */
    protected int selectYear;
    /**
     * Container for the date pickers; made visible only for type 5.
     */
    private View include_new;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById() looks up views, and every later step uses
        // those views.
        setContentView(R.layout.fragment_course);
        findViewById();
        // Missing extras default to 0, and type 0 matches no case in putValue, so url and
        // coursePath stay null for it.
        courseType = getIntent().getIntExtra("type", 0);
        subject_id = getIntent().getIntExtra("subject_id", 0);
        teacher_id = getIntent().getIntExtra("teacher_id", 0);
        String name = getIntent().getStringExtra("name");

        tv_title.setText(name);
        // Runs after the title text is set; it only fixes a minimum width from the two icon
        // widths.
        setTitleWidth();

        courseList = new ArrayList<>();
        // The adapter gets the same list object that courseList holds here.
        adapter = new CourseListAdapter(ctx, courseList, courseType);
        mListView.setAdapter(adapter);
        mListView.setDeleteListioner(this);
        adapter.setOnDeleteListioner(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Course item = (Course) adapter.getItem(arg2);
                Intent intent = new Intent(ctx, CourseDetailActivity.class);
                // The detail screen always gets assign_id 0, user_course_id -1 and courseType 1,
                // whatever this list's type is.
                intent.putExtra("course_id", item.getId());
                intent.putExtra("assign_id", 0);
                intent.putExtra("user_course_id", -1);
                intent.putExtra("courseType", 1);
                ctx.startActivity(intent);
            }
        });
        // Runs last, because its callbacks fill courseList and the adapter that were just created.
        putValue();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws rows from the current list when the screen becomes visible again, for example
        // after returning from the detail screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Private no-argument overload that binds every view field and wires the back and date buttons
     * to onClick(View).
     */
    private void findViewById() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_null = (ImageView) findViewById(R.id.iv_null);
        include_new = findViewById(R.id.include_new);
        mListView = (DelSlideListView) findViewById(R.id.delListView);
        hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
        hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
        iv_date = (ImageView) findViewById(R.id.btn_select);
        hl_rq = (HorizontalListViewdate) findViewById(R.id.times_riqi);
        hl_year = (HorizontalListViewdate) findViewById(R.id.times_year);
        hl_month = (HorizontalListViewdate) findViewById(R.id.times_month);
        rl_date = (RelativeLayout) findViewById(R.id.times_date);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_date.setOnClickListener(this);

    }

    private void setTitleWidth() {
        // An UNSPECIFIED spec lets each icon report its natural width before any layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        iv_back.measure(w, h);
        int width = iv_back.getMeasuredWidth();
        iv_null.measure(w, h);
        int tv_width = iv_null.getMeasuredWidth();
        // The title may fill the screen width minus both icons, e.g. 1280 - 80 - 80 = 1120 pixels.
        tv_title.setMinWidth(MyApplication.getWidth() - width - tv_width);
    }

    private void putValue() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        // Each handled type sets its own cache file name, so different categories and ids do not
        // overwrite each other's JSON.
        switch (courseType) {
            case 5://最新课程
                // Type 5 starts with the 30-day window, and its cache file name carries the day
                // count so each period has its own file.
                include_new.setVisibility(View.VISIBLE);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", "30");
                coursePath = MyApplication.getUserJsonDir() + "/30_newcourse.json";
                url = "http://www.courses.example/tm/device/channel!newCourse.do";
                // Attaches the period strip; the year/month picker is built only when btn_select
                // is pressed.
                DatePicker();
                break;
            case 6://推荐课程
                coursePath = MyApplication.getUserJsonDir() + "/hostcourse.json";
                url = "http://www.courses.example/tm/device/channel!hot.do";
                break;
            case 7://测试课程
                params.addBodyParameter("channel_id", "3");
                coursePath = MyApplication.getUserJsonDir() + "/testcourse.json";
                url = "http://www.courses.example/tm/device/channel!course.do";
                break;
            case 8://系列课程
            // Types 8 and 10 use the same endpoint, parameter and cache file name pattern, so a
            // given subject id shares one file between them.
            case 10://专题课程
                params.addBodyParameter("subject_id", subject_id + "");
                coursePath = MyApplication.getUserJsonDir() + "/" + subject_id + "course.json";
                url = "http://www.courses.example/tm/device/course!list.do";
                break;
            case 11:// 讲课教师课程
                params.addBodyParameter("teacher_id", teacher_id + "");
                coursePath = MyApplication.getUserJsonDir() + "/" + teacher_id + "teacher.json";
                url = "http://www.courses.example/tm/device/teacher!course.do";
                break;
            case 12:// 国策解读课程
                // Type 12 uses the same file name as types 8 and 10 for the same subject id.
                params.addBodyParameter("subject_id", subject_id + "");
                coursePath = MyApplication.getUserJsonDir() + "/" + subject_id + "course.json";
                url = "http://www.courses.example/tm/device/course!list.do";
                break;
        }
        DownloadJson(params);
    }

    private void DownloadJson(RequestParams params) {

        // With no network the download is skipped and getViewData shows whatever was cached from
        // an earlier run.
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            netWorkUtil.getHttp().download(
                    HttpRequest.HttpMethod.POST,
                    url,
                    coursePath,
                    params,
                    false,
                    new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            dialog_loading.dismiss();
                            // On success the fresh file is first written into the database and
                            // then displayed.
                            getFileJson();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            dialog_loading.dismiss();
                            // On failure nothing is parsed, and the existing cache file, if any,
                            // is displayed.
                            getViewData();
                        }
                    });
        } else {
            getViewData();
        }
    }

    protected void getFileJson() {
        String json = FileUtil.ReadTxtFile(coursePath);
        // A file that is not valid JSON skips the parsers, but getViewData still runs below and
        // then shows its own empty or cached result.
        if (FileUtil.isJson(json)) {
            Gson gson = new Gson();
            // Each category has its own parser, and the parsers only write to the database. Type
            // 12 shares the normal parser with types 8 and 10, and type 6 shares one with type 5.
            switch (courseType) {
                case 7:
                    //测试课程
                    parserHotJson(gson, json);
                    break;
                case 8://系列课程
                case 10://专题课程
                case 12:// 国策解读课程
                    parseNormalJson(gson, json);
                    break;
                case 11:// 讲课教师课程
                    parserTeacherJson(gson, json);
                    break;
                case 5://最新课程
                case 6://推荐课程
                    //最新课程或推荐课程
                    parserNewAndrecommendJson(gson, json);
                    break;
            }
        }
        getViewData();
    }

    /**
     * 从本地json显示课程列表
     */
    private void getViewData() {
        // The database helper runs before any branch builds the list, including the type 12 branch
        // that reads from the database.
        dbHelper.updateCourseware_type();
        Gson gson = new Gson();
        switch (courseType) {
            case 5://最新课程
            case 6: {//推荐课程
                String jsonPath = FileUtil.ReadTxtFile(coursePath);
                // Types 5 and 6 need the file to exist, be non-empty and be valid JSON; otherwise
                // the list is replaced by an empty one.
                if (FileUtil.fileIsExists(coursePath) && !TextUtils.isEmpty(jsonPath)
                        && FileUtil.isJson(jsonPath)) {
                    CourseBean newJson = gson.fromJson(jsonPath, CourseBean.class);
                    List<Course> newORhotcourse = new ArrayList<Course>();
                    if (newJson != null && newJson.getStatus() == 1)
                        newORhotcourse = newJson.getCourse();
                    // This appends to the current courseList instead of replacing it, so entries
                    // already in the list stay and the new ones follow them.
                    courseList.addAll(newORhotcourse);
                    adapter.setList(courseList);
                } else {
                    courseList = new ArrayList<Course>();
                    adapter.setList(courseList);
                }
                break;
            }
            case 7://测试课程
            case 8://系列课程
            case 9: {
                String jsonPath = FileUtil.ReadTxtFile(coursePath);
                if (FileUtil.fileIsExists(coursePath) && !TextUtils.isEmpty(jsonPath)
                        && FileUtil.isJson(jsonPath)) {
                    CourseBean newJson = gson.fromJson(jsonPath, CourseBean.class);
                    // If status is not 1, courseList keeps whatever it held before and the adapter
                    // is reset with it.
                    if (newJson != null && newJson.getStatus() == 1)
                        courseList = newJson.getCourse();
                    adapter.setList(courseList);
                    mListView.setSelection(0);
                } else {
                    courseList = new ArrayList<Course>();
                    adapter.setList(courseList);
                }
                break;
            }
            case 10: {//专题课程
                int posi = 0;
                // The course to scroll to defaults to id 1; the loop keeps the last matching
                // index. For ids [4, 7, 9] and courseid 9, posi is 2; with no match it stays 0.
                int courseID = getIntent().getIntExtra("courseid", 1);
                String jsonPath = FileUtil.ReadTxtFile(coursePath);
                // Unlike the other branches, this one does not test for an empty string before the
                // JSON check.
                if (FileUtil.fileIsExists(coursePath) && FileUtil.isJson(jsonPath)) {
                    CourseBean newJson = gson.fromJson(jsonPath, CourseBean.class);
                    if (newJson != null && newJson.getStatus() == 1)
                        courseList = newJson.getCourse();
                    for (int i = 0; i < courseList.size(); i++) {
                        int id = courseList.get(i).getId();
                        if (id == courseID) {
                            posi = i;
                        }
                    }
                    adapter.setList(courseList);
                    mListView.setSelection(posi);
                } else {
                    courseList = new ArrayList<Course>();
                    adapter.setList(courseList);
                }
                break;
            }
            case 11: {// 讲课教师课程
                String jsonPath = FileUtil.ReadTxtFile(coursePath);
                if (FileUtil.fileIsExists(coursePath) && !TextUtils.isEmpty(jsonPath)
                        && FileUtil.isJson(jsonPath)) {
                    CourseBean newJson = gson.fromJson(jsonPath, CourseBean.class);
                    if (newJson != null && newJson.getStatus() == 1)
                        courseList = newJson.getCourse();
                    adapter.setList(courseList);
                    mListView.setSelection(0);
                } else {
                    courseList = new ArrayList<Course>();
                    adapter.setList(courseList);
                }
                break;
            }
            case 12:// 国策解读课程
                // Type 12 does not read the cache file here; it shows the year tabs and loads each
                // year's list from the database.
                hsv_view.setVisibility(View.VISIBLE);
                getGCJTYear();
                break;
        }
    }

    /**
     * 推荐课程或最新课程
     */
    private void parserNewAndrecommendJson(Gson gson, String json) {
        CourseBean new_hot_bean = gson.fromJson(json, CourseBean.class);
        // Only status 1 responses are stored. Each course first has its stored row deleted by id,
        // so saveAll inserts fresh rows instead of duplicates.
        if (new_hot_bean.getStatus() == 1) {
            List<Course> course = new_hot_bean.getCourse();
            dbUtil.configAllowTransaction(true);
            try {
                for (int i = 0; i < course.size(); i++) {
                    // Courseware type 6 is stored as 3; the channel and teacher parsers do the
                    // same mapping.
                    if (course.get(i).getCourseware_type() == 6)
                        course.get(i).setCourseware_type(3);
                    dbUtil.delete(Course.class, WhereBuilder.b("id", "=",
                            course.get(i).getId()));
                }
                dbUtil.saveAll(course);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 频道课程解析
     */
    private void parserHotJson(Gson gson, String json) {
        CourseBean fromJson = gson.fromJson(json, CourseBean.class);
        if (fromJson.getStatus() == 1) {
            List<Course> course = fromJson.getCourse();
            List<Channel> ChannelList = new ArrayList<Channel>();
            for (int i = 0; i < course.size(); i++) {
                Channel channel = new Channel();
                // The channel id is derived from the type, so type 7 gives 7 - 4 = 3, the same
                // channel_id that putValue sends for type 7.
                channel.setChannel_id(courseType - 4);
                channel.setCourse_id(course.get(i).getId());
                // Each link row copies the course's sn together with the channel and course ids.
                channel.setSn(course.get(i).getSn());
                ChannelList.add(channel);
                if (course.get(i).getCourseware_type() == 6)
                    course.get(i).setCourseware_type(3);
                dbHelper.deleteCourseById(course.get(i).getId());
            }
            try {
                dbUtil.configAllowTransaction(true);
                // All link rows of this channel are removed before the new ones are saved, so the
                // channel holds exactly the latest downloaded courses.
                dbUtil.delete(Channel.class, WhereBuilder.b("channel_id", "=", courseType - 4));
                dbUtil.saveAll(ChannelList);
                dbUtil.saveOrUpdateAll(course);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 系列课程解析
     */
    private void parseNormalJson(Gson gson, String json) {
        CourseBean subjectCourse = gson.fromJson(json, CourseBean.class);
        if (subjectCourse.getStatus() == 1) {
            List<Course> course = subjectCourse.getCourse();
            // The subject id and the newly parsed courses go to the database helper together;
            // nothing else is written here.
            dbHelper.deleteSubjectCourse(subject_id, course);
        }
    }

    /**
     * 讲课教师课程解析
     */
    private void parserTeacherJson(Gson gson, String json) {
        CourseBean teacherCourse = gson.fromJson(json, CourseBean.class);
        if (teacherCourse.getStatus() == 1) {
            List<Course> course = teacherCourse.getCourse();
            try {
                dbUtil.configAllowTransaction(true);
                for (int i = 0; i < course.size(); i++) {
                    // Same mapping and delete-then-save order as the new/recommended parser, so
                    // repeated downloads do not duplicate course rows.
                    if (course.get(i).getCourseware_type() == 6)
                        course.get(i).setCourseware_type(3);
                    dbUtil.delete(Course.class, WhereBuilder.b("id", "=", course.get(i).getId()));
                }
                dbUtil.saveAll(course);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 国策解读时间
     */
    private void getGCJTYear() {
        // Keeps every tab view so a click can reset all of them before highlighting the chosen
        // one.
        final List<View> view_list = new ArrayList<View>();
        final String[] years = DateUtil.Arr_YearsDate();
        for (int i = 0; i < years.length; i++) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.item_ywcdate,
                    null);
            final TextView tv = (TextView) view.findViewById(R.id.tv);
            final View line = view.findViewById(R.id.line);
            // The first tab gets a fixed label instead of its year value; every other tab shows
            // years[i] followed by the year suffix.
            if (i == 0) {
                tv.setText("本年度");
            } else
                tv.setText(years[i] + "年");
            tv.setGravity(Gravity.CENTER);
            view_list.add(view);
            // Each tab is a quarter of the screen wide, e.g. 1280 / 4 = 320 pixels.
            hsv_content.addView(view, MyApplication.getWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            // The index is copied into a final local so the click listener can capture it.
            final int j = i;
            // Every tab starts unselected; only tab 0 is then highlighted, and its year's courses
            // are loaded from the database at once.
            tv.setTextAppearance(ctx, R.style.Variable_date_black);
            line.setVisibility(View.GONE);
            if (i == 0) {
                tv.setTextAppearance(ctx, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
                courseList = dbHelper.getCourseListGCJT(years[0]);
                adapter.setList(courseList);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Scrolls to (j - 1) times a fifth of the screen, rounded. With a 1280 width
                    // and j = 3 that is 2 * 256 = 512. For j = 0 the offset is negative, and
                    // HorizontalScrollView clamps it to 0.
                    hsv_view.smoothScrollTo(
                            (j - 1)
                                    * (int) (MyApplication.getWidth() / 5 + 0.5F), 0);
                    for (View views : view_list) {
                        TextView tv = (TextView) views.findViewById(R.id.tv);
                        View line = views.findViewById(R.id.line);
                        tv.setTextAppearance(ctx, R.style.Variable_date_black);
                        line.setVisibility(View.GONE);
                    }
                    // tv and line here are the clicked tab's own views, captured when the tab was
                    // built.
                    tv.setTextAppearance(ctx, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);
                    // Each click reloads the list from the database for that tab's year string.
                    courseList = dbHelper.getCourseListGCJT(years[j]);
                    adapter.setList(courseList);
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(int whichButton) {

    }

    @Override
    public boolean isCandelete(int position) {
        // Returns false for every position.
        return false;
    }

    @Override
    public void onDelete(int ID) {

    }

    @Override
    public void onBack() {

    }

    private void DatePicker() {
        // The labels are matched by index to the days array in the click listener below.
        final String[] periods = {"30天", "60天", "90天", "半年", "一年"};
        periods_dateAdapter = new DateAdapter(this, periods);
        hl_rq.setAdapter(periods_dateAdapter);
        hl_rq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hl_rq.setSelection(position);
                periods_dateAdapter.notifyDataSetInvalidated();
                periods_dateAdapter.setSelectPosition(position);
                periods_dateAdapter.notifyDataSetChanged();
                // Day counts for the five labels: half a year is taken as 182 days and a year as
                // 365.
                int[] days = {30, 60, 90, 182, 365};
                String date = "";
                // The loop sets date only when i equals position, so the result is days[position];
                // for example position 2 gives "90".
                for (int i = 0; i < 5; i++) {
                    if (i == position) {
                        date = days[position] + "";
                    }
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", date);
                // Each period has its own cache file, e.g. "90_newcourse.json" for position 2.
                coursePath = MyApplication.getUserJsonDir() + "/" + date + "_newcourse.json";
                url = "http://www.courses.example/tm/device/channel!newCourse.do";
                // This path goes through DownloadNewOrHotJson, which only displays the file and
                // does not write the courses to the database.
                DownloadNewOrHotJson(params);
            }
        });
    }

    /**
     * Runs each time the year/month mode is opened. It rebuilds both adapters, selects the first
     * year and month, downloads that month at once with type "2", and then installs the click
     * listeners.
     */
    public void MonthlyPicker() {
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to get the calendar month.
        final int month = cal.get(Calendar.MONTH) + 1;
        final String[] years = DateUtil.Arr_YearsDate();
        final String[] cal_month = DateUtil.Arr_MonthDate();
        months = new String[month];
        // The array allocated on the line above is replaced by the one from DateUtil.
        months = cal_month;
        final MonthDateAdapter month_dateAdapter = new MonthDateAdapter(this, months);
        hl_month.setAdapter(month_dateAdapter);
        hl_month.setSelection(0);
        month_dateAdapter.setSelectPosition(0);
        final DateAdapter year_dateAdapter = new DateAdapter(this, years);
        hl_year.setAdapter(year_dateAdapter);
        year_dateAdapter.setSelectPosition(0);
        selectYear = 0;
        year_dateAdapter.notifyDataSetChanged();
        // The first request pairs the current calendar year with months[0], and the same string
        // names the cache file.
        String select_date = year + "-" + months[0];
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("date", select_date);
        coursePath = MyApplication.getUserJsonDir() + "/" + select_date + "_newcourse.json";
        url = "http://www.courses.example/tm/device/channel!newCourse.do";
        DownloadNewOrHotJson(params);
        hl_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hl_year.setSelection(position);
                year_dateAdapter.notifyDataSetInvalidated();
                // Stored so a later month click builds its date from the year picked here.
                selectYear = position;
                String select_date;
                year_dateAdapter.setSelectPosition(position);
                year_dateAdapter.notifyDataSetChanged();
                // Year 0 uses DateUtil's months; any other year lists all twelve months from
                // December down to January, and the month strip is reset to its first entry.
                if (position == 0) {
                    months = cal_month;
                    month_dateAdapter.refresh(months, 0);
                    month_dateAdapter.setSelectPosition(0);
                    month_dateAdapter.notifyDataSetInvalidated();
                    select_date = years[0] + "-" + months[0];
                } else {
                    months = new String[]{"12", "11", "10", "09", "08", "07", "06", "05", "04", "03", "02", "01"};
                    month_dateAdapter.refresh(months, 0);
                    month_dateAdapter.setSelectPosition(0);
                    month_dateAdapter.notifyDataSetInvalidated();
                    select_date = years[position] + "-" + months[0];
                }

                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", select_date);
                coursePath = MyApplication.getUserJsonDir() + "/" + select_date + "_newcourse.json";
                url = "http://www.courses.example/tm/device/channel!newCourse.do";
                DownloadNewOrHotJson(params);
            }
        });
        hl_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hl_month.setSelection(position);
                month_dateAdapter.notifyDataSetInvalidated();
                month_dateAdapter.setSelectPosition(position);
                month_dateAdapter.notifyDataSetChanged();
                // Combines the stored year index with the clicked month, both from arrays the year
                // listener may have just replaced.
                String select_date = years[selectYear] + "-" + months[position];
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", select_date);
                coursePath = MyApplication.getUserJsonDir() + "/" + select_date + "_newcourse.json";
                url = "http://www.courses.example/tm/device/channel!newCourse.do";
                DownloadNewOrHotJson(params);
            }
        });

    }

    /**
     * Success, failure and no network all lead to setLoadNewData. After a failed or skipped
     * download it shows the period's older cache file, or an empty list if there is none.
     */
    private void DownloadNewOrHotJson(RequestParams params) {
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            netWorkUtil.getHttp().download(
                    HttpRequest.HttpMethod.POST,
                    url,
                    coursePath,
                    params,
                    false,
                    new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            dialog_loading.dismiss();
                            setLoadNewData();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            dialog_loading.dismiss();
                            setLoadNewData();
                        }
                    });
        } else {
            setLoadNewData();
        }
    }

    /**
     * Always replaces courseList with a new list. A missing file, bad JSON or a status other than
     * 1 all give an empty list, and the list scrolls to the top only when it has rows.
     */
    public void setLoadNewData() {
        String json = FileUtil.ReadTxtFile(coursePath);
        if (FileUtil.fileIsExists(coursePath) && FileUtil.isJson(json)) {
            Gson gson = new Gson();
            CourseBean newJson = gson.fromJson(json, CourseBean.class);
            List<Course> newORhotcourse = new ArrayList<Course>();
            if (newJson != null && newJson.getStatus() == 1)
                newORhotcourse = newJson.getCourse();
            courseList = new ArrayList<Course>();
            courseList.addAll(newORhotcourse);
            adapter.setList(courseList);
            if (courseList.size() > 0)
                mListView.setSelection(0);
        } else {
            courseList = new ArrayList<Course>();
            adapter.setList(courseList);
            // The list was just emptied, so this selection never runs in this branch.
            if (courseList.size() > 0)
                mListView.setSelection(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_select://时间选择
                // Leaving year/month mode resets the period strip to its first entry and reloads
                // the 30-day list. Entering it hides the strip and calls MonthlyPicker, which
                // loads the current month.
                if (isYearsHiden) {
                    isYearsHiden = false;
                    iv_date.setImageResource(R.drawable.botton_qijian);
                    rl_date.setVisibility(View.GONE);
                    hl_rq.setVisibility(View.VISIBLE);
                    hl_rq.setSelection(0);
                    // periods_dateAdapter is created only in DatePicker, which putValue calls for
                    // type 5.
                    periods_dateAdapter.setSelectPosition(0);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", user_id);
                    params.addBodyParameter("type", "1");
                    params.addBodyParameter("date", "30");
                    coursePath = MyApplication.getUserJsonDir() + "/30_newcourse.json";
                    url = "http://www.courses.example/tm/device/channel!newCourse.do";
                    DownloadNewOrHotJson(params);
                } else {
                    isYearsHiden = true;
                    iv_date.setImageResource(R.drawable.botton_nianyue);
                    rl_date.setVisibility(View.VISIBLE);
                    hl_rq.setVisibility(View.GONE);
                    MonthlyPicker();
                }
                break;
        }
    }

}
