/*
 * Per-user SQLite store for the classroom app, built on xUtils DbUtils. One lazily created
 * instance opens a database file named after the user_id saved in the "config" preferences. It
 * wraps the queries and updates for notices, chat, photos, courses, user and class enrolments,
 * SCORM units, download queues and learning-progress rows. Most methods run one query through the
 * shared dbUtils, print any DbException and fall back to an empty list, null, 0, -1 or false,
 * while the methods that call SQLiteDatabase.execSQL directly let its runtime exceptions reach the
 * caller. Download rows move between numeric status codes through the queue, pause and resume
 * methods, and scorm_sync progress rows are written with a check-then-update-or-insert pattern.
 * getInstance must return a non-null helper, which needs a stored user_id, before any other method
 * can be used.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Assign;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Channel;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Chat;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Class_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.DownCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupList;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.MyMultimedia;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Notice;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.NoticeInfo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Photo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm_Sync;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Class;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 数据库管理
 *
 */
public class MyDbHelper {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed helper; nothing in this class ever sets it back to null, so the helper stays
     * bound to the user_id read when it was first built.
     */
    private volatile static MyDbHelper instance = null;
    /**
     * 数据库名
     */
    private static final String DBNAME = "CloudClassRoom.db";
    /**
     * xUtils dbutils
     */
    private DbUtils dbUtils;

    /**
     * Preferences handle shared by getInstance and the constructor; both read "user_id" from it,
     * and the default "no" is the value that blocks construction.
     */
    private static SharedPreferences sp;

    /**
     * 初始化数据库，实例化对象
     *
     * @param app
     */
    private MyDbHelper(Context app) {
        sp = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id", "no");
        try {
            // The file name is the stored user_id, an underscore and DBNAME, so user 42 opens
            // "42_CloudClassRoom.db" and each user gets a separate file; version 2 and the
            // table-creation callback go to XutilsDbUpdateHelper.build, and if it throws, the
            // trace is printed and dbUtils stays null for every later call.
            dbUtils = XutilsDbUpdateHelper.build(app, user_id + "_"
                    + DBNAME, 2,
                    new XutilsDbUpdateHelper.XutilsCreateTabListener() {
                        @Override
                        public void createTab(DbUtils db) throws Exception {
                            // The callback creates one table per listed bean class; a bean that
                            // needs its table created through this path must have its own
                            // createTable line here.
                            XutilsDbUpdateHelper.createTable(db, Notice.class);
                            XutilsDbUpdateHelper
                                    .createTable(db, User_Course.class);
                            XutilsDbUpdateHelper.createTable(db, Course.class);
                            XutilsDbUpdateHelper.createTable(db, Channel.class);
                            XutilsDbUpdateHelper
                                    .createTable(db, Download_Course.class);
                            XutilsDbUpdateHelper
                                    .createTable(db, Resource.class);
                            XutilsDbUpdateHelper.createTable(db, Chat.class);

                            XutilsDbUpdateHelper
                                    .createTable(db, Class_Course.class);

                            XutilsDbUpdateHelper.createTable(db,
                                    MyMultimedia.class);
                            XutilsDbUpdateHelper.createTable(db, Photo.class);
                            XutilsDbUpdateHelper.createTable(db, Scorm.class);
                            XutilsDbUpdateHelper.createTable(db,
                                    User_Class.class);
                            XutilsDbUpdateHelper.createTable(db,
                                    Download_resource.class);
                            XutilsDbUpdateHelper.createTable(db, Assign.class);
                            XutilsDbUpdateHelper.createTable(db,
                                    Scorm_Sync.class);
                            XutilsDbUpdateHelper.createTable(db,
                                    NoticeInfo.class);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例模式对象
     *
     * @param app
     * @return
     */
    public static MyDbHelper getInstance(Context app) {
        // The unsynchronized check keeps later calls lock-free, and the second check inside the
        // lock stops two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (MyDbHelper.class) {
                if (instance == null) {
                    sp = app.getSharedPreferences("config", Context.MODE_PRIVATE);
                    String user_id = sp.getString("user_id", "no");
                    // Without a stored user_id nothing is built and null is returned; a later
                    // call, made after a user_id has been saved, builds the instance then.
                    if (!user_id.equals("no")) {
                        instance = new MyDbHelper(app);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * 获取DbUtils对象
     *
     * @return
     */
    public DbUtils getDbUtils() {
        // Gives callers the shared DbUtils for queries not wrapped here; it is null when
        // construction failed.
        return dbUtils;
    }

    /**
     * Existence check by notice id; a DbException is printed and reported as false, the same
     * answer as a missing row.
     */
    public boolean isNoticeWith(int id) {
        try {
            Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class)
                    .where("id", "=", id));
            if (mNotice != null) {
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 更新通知的内容与时间
    public void updateNoticeContent(Notice mNotice) {
        String sql = "update notice set content=?,create_time=? where id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        Object[] bindArgs = {mNotice.getContent(), mNotice.getCreate_time(),
                mNotice.getId()};
        // The bind array fills the placeholders in order content, create_time, id; execSQL's
        // SQLException is not caught here, so a failed update reaches the caller.
        db.execSQL(sql, bindArgs);
    }

    public List<Notice> getNoticeList(String uuid) {
        List<Notice> mList = new ArrayList<Notice>();
        try {
            // orderBy with true sorts descending, so the highest notice id comes first; after a
            // DbException the empty list made above is returned.
            mList = dbUtils.findAll(Selector.from(Notice.class)
                    .where("uuid", "=", uuid).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    public String getAvatar(int user_id) {
        // The inner query keeps one row per (user_id, avatar) pair, newest create_time first. The
        // outer query narrows this to the given user, and the first row supplies the avatar. No
        // row or a DbException leaves the empty string.
        String sqlString = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id="
                + user_id;
        String avatar = "";
        try {
            List<Chat> chats = dbUtils.findAll(Chat.class, sqlString);
            if (chats.size() > 0) {
                avatar = chats.get(0).getAvatar();
            }
        } catch (DbException e) {
        }
        return avatar;
    }

    public int getIntNewNotice(String uuid) {
        List<Notice> mList = null;
        try {
            // Counts unread notices for the uuid by loading the matching rows and taking the list
            // size; a DbException leaves mList null and the method returns 0.
            mList = dbUtils.findAll(Selector.from(Notice.class)
                    .where("is_read", "=", "0").and("uuid", "=", uuid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mList != null && mList.size() > 0) {
            return mList.size();
        } else {
            return 0;
        }
    }

    // 查询是否阅读
    public int getIsRead(int id) {
        // Returns the stored is_read value, or 0 when the notice is missing or the query fails, so
        // a caller cannot tell a missing notice from an unread one.
        int Is_Read = 0;
        try {
            Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class)
                    .where("id", "=", id));
            if (mNotice != null) {
                Is_Read = mNotice.getIs_read();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return Is_Read;
    }

    // 更新是否阅读消息
    public void updateIsRead(int id) {
        // Sets is_read to 1 on that one notice; an id with no row changes nothing and raises no
        // error.
        String sql = "update notice set is_read = 1 where id = '" + id + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询是否包含该课程
     */
    public boolean isCourseHave(int id) {
        boolean flag = false;
        try {
            // True for any course row with this id, whatever its deleted value; findCourseById is
            // the lookup that also requires deleted = 0.
            Course mCourse = dbUtils.findFirst(Selector.from(Course.class)
                    .where("id", "=", id));
            if (mCourse != null) {
                flag = true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除课
     */

    public boolean deleteCourseById(int id) {
        boolean flag = false;
        try {
            // 将自动开启事物，并在事物成功后自动提交
            dbUtils.configAllowTransaction(true);
            dbUtils.delete(Course.class,
                    WhereBuilder.b("id", "=", id));
            // flag becomes true as soon as delete returns without a DbException, even when no row
            // had the id.
            flag = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    // 查询mac photo数量
    public int getPhotoSize(String relation_id) {
        try {
            // Loads every photo of the relation and returns the list size; a failed query gives 0.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id));
            if (list != null) {
                return list.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据ID查询该课程
     */
    public Course findCourseById(int id) {
        try {
            // Requires deleted = 0, so a course marked deleted yields null just like a missing
            // one, and only the first match is returned.
            List<Course> list = dbUtils.findAll(Selector.from(Course.class)
                    .where("id", "=", id)
                    .and("deleted", "=", 0));
            if (list != null) {
                if (list.size() > 0) {
                    return list.get(0);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询当前会话中id最大的photo
    public int getMacPhotoId(String relation_id) {
        try {
            // Loads the whole relation sorted by id descending and reads the first id; 0 when the
            // relation has no photos or the query fails.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true));
            if (list != null) {
                if (list.size() > 0) {
                    return list.get(0).getId();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 查询群组列表
    public ArrayList<GroupList> getGroupList() {
        ArrayList<GroupList> list = new ArrayList<GroupList>();
        try {
            // addAll copies the result into a list created here, so a DbException still leaves the
            // caller with an empty list rather than null.
            list.addAll(dbUtils.findAll(Selector.from(GroupList.class)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 查询资料
    public List<Resource> getResource(String relation_id, boolean isonLine) {
        List<Resource> list = new ArrayList<Resource>();
        try {
            // Online mode returns every resource of the relation; offline mode keeps only
            // resources joined to a download_resource row with status 3, newest create_time first,
            // with relation_id passed through escapeSql before it goes inside the quotes.
            if (isonLine) {
                list = dbUtils.findAll(Selector.from(Resource.class).where(
                        "relation_id", "=", relation_id));
            } else {
                String sql = "select resource.* from resource inner join download_resource on download_resource.resource_id=resource.id where download_resource.status = 3 and resource.relation_id = '"
                        + escapeSql(relation_id) + "' order by resource.create_time desc";
                list = dbUtils.findAll(Resource.class, sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询所有课程
     */
    public List<Course> getCourseList() {
        List<Course> list = new ArrayList<Course>();
        try {
            list = dbUtils.findAll(Selector.from(Course.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 查询文档
    public List<Resource> getResources(String category) {
        // Unlike most list queries here, the result starts as null, so a DbException returns null
        // instead of an empty list.
        List<Resource> list = null;
        try {
            list = dbUtils.findAll(Selector.from(Resource.class).where(
                    "category", "=", category));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 查询photo
    public Photo getPhoto(int minID, String relation_id) {
        try {
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id)
                    .where("id", "==", minID));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询Mac后的photo的列表
    public List<Photo> getPhotos(int minID, String relation_id) {
        try {
            // Sorted by id descending and capped by limit(minID), so minID works as a row count
            // rather than an id: minID 20 returns the 20 photos with the highest ids in the
            // relation.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true)
                    .limit(minID));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询是否包含该课程
     */
    public boolean isUserCourseHave(int id, int mUser_CourseID, int mAssign_id) {
        boolean flag = false;
        try {
            // All three of course_id, user_course_id and assign_id must match, so the same course
            // enrolled under another assignment does not count.
            User_Course mUser_Course = dbUtils.findFirst(Selector
                    .from(User_Course.class).where("course_id", "=", id)
                    .and("user_course_id", "=", mUser_CourseID)
                    .and("assign_id", "=", mAssign_id));
            if (mUser_Course != null) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    // 查询聊天记录
    public boolean getChatSize(String relation_id) {
        boolean flag = false;
        try {
            // Loads every chat row of the relation only to report whether at least one exists.
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where(
                    "relation_id", "=", relation_id));
            if (list != null && list.size() > 0) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<Chat> getChats(int minID, String relation_id) {
        try {
            // Same paging as getPhotos: ids descending, at most minID rows, so minID is the number
            // of rows to return.
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true)
                    .limit(minID));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteChat(int id) {
        try {
            // Deletes the chat row with this id regardless of which relation it belongs to.
            dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", id));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    // 查询当前会话中id最大的聊天记录
    public int getMacChatId(String relation_id) {
        int id = 0;
        try {
            // Sorts the relation's chats by id descending and takes the first id; 0 when there are
            // none or the query throws.
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true));
            if (list.size() > 0 && list != null) {
                id = list.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    public boolean getdelchat(int id, String relation_id) {

        boolean flag = false;
        try {
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class)
                    .where("id", "==", id).where("relation_id", "=", relation_id));
            if (list != null && list.size() > 0) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 查询用户课程
     */
    public User_Course findUserCourseById(int course_id) {
        try {
            // Takes the first user_course row for the course in whatever order the query returns,
            // with no filter on type, assignment or class.
            List<User_Course> list = dbUtils.findAll(Selector
                    .from(User_Course.class)
                    .where("course_id", "=", course_id));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询photo赞的数量
     */
    public int getZanCount(int id) {
        int zan_count = 0;
        try {
            // Returns the photo's zan_count, or 0 when the photo is missing or the query fails.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("id", "==", id));
            if (list != null) {
                if (list.size() > 0) {
                    zan_count = list.get(0).getZan_count();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return zan_count;
    }

    /**
     * 赞-取消赞
     */
    public void setzan(int id, int zan, int zan_count) {
        String sql = "update photo set zan=?,zan_count=? where id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        // The caller supplies both new values; nothing is read or incremented here, and the bind
        // order zan, zan_count, id must match the placeholders.
        Object[] bindArgs = {zan, zan_count, id};
        db.execSQL(sql, bindArgs);
    }

    /**
     * 查询所有用户课程
     */
    public List<User_Course> getUserCourseList() {
        List<User_Course> list = new ArrayList<User_Course>();
        try {
            // true in orderBy sorts by id descending, newest enrolment first.
            list = dbUtils.findAll(Selector.from(User_Course.class).orderBy(
                    "id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据课程id删除用户课程
     *
     * @param course_id
     * @return
     */
    public boolean deleteUserCourseById(int course_id) {
        boolean flag = false;
        try {
            // course_id is an int, so the concatenated text is a plain number; any exception from
            // execSQL is caught as Exception, so false means the statement threw.
            String sql = "delete from user_course where course_id=" + course_id;
            dbUtils.getDatabase().execSQL(sql);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询是否包含该课程
     */
    public boolean isClassCourseHave(int id) {
        boolean flag = false;
        try {
            // Looks up class_course by its course_id column, not by the row's own id.
            Class_Course mClass_Course = dbUtils
                    .findFirst(Selector.from(Class_Course.class).where(
                            "course_id", "=", id));
            if (mClass_Course != null) {
                flag = true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询班级用户课程
     */
    public Class_Course findClassCourseById(int course_id) {
        try {
            // First class_course row for the course, or null when none exists or the query throws.
            List<Class_Course> list = dbUtils.findAll(Selector.from(
                    Class_Course.class).where("course_id", "=", course_id));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询所有出班级用户课程
     */
    public List<Class_Course> getClassCourse() {
        List<Class_Course> list = new ArrayList<Class_Course>();
        try {
            // All class enrolments, highest id first; an empty list after a DbException.
            list = dbUtils.findAll(Selector.from(Class_Course.class).orderBy(
                    "id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据课程id删除班级用户课程
     *
     * @param course_id
     * @return
     */
    public boolean deleteClassCourseById(int course_id) {
        boolean flag = false;
        try {
            // Same pattern as deleteUserCourseById: an int course_id in the text, and any
            // exception turns the result into false.
            String sql = "delete from class_course where course_id="
                    + course_id;
            dbUtils.getDatabase().execSQL(sql);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 得到课程
     */

    public List<Course> getCourseList(int type, int typeid, String lecturer) {
        String sqlStr = null;
        List<Course> list = new ArrayList<Course>();

        // The type picks one query; every query selects distinct course rows, and every branch
        // except type 4 adds the deleted = 0 filter in its own clause.
        switch (type) {
            case 1:
                // Types 1 and 2 differ only in course.course_type (0 or 1) and list enrolments
                // whose user_course.status is 0, the most recently elected first.
                sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                        + "where course.course_type = 0 and user_course.status = 0 and course.deleted = 0 order by user_course.elective_time desc";
                break;
            case 2:
                sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                        + "where course.course_type = 1 and user_course.status = 0 and course.deleted = 0 order by user_course.elective_time desc";
                break;
            case 3:
                // Type 3 lists enrolments with status 1 whose complete_year starts with the digits
                // of typeid, since LIKE 'typeid%' is a prefix match.
                sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                        + "where user_course.status = 1 and user_course.complete_year like '"
                        + typeid
                        + "%' and course.deleted = 0 order by course.course_no";
                break;
            case 4:
                // Type 4 lists courses that have at least one SCO with a download_course row,
                // newest download first; distinct collapses the repeats the joins produce when a
                // course has several SCOs.
                sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                        + "inner join scorm on scorm.[course_id] = course.id "
                        + "inner join download_course on "
                        + "download_course.[course_sco_id] = scorm.course_sco_id "
                        + "where course.deleted = 0 order by download_course.[create_time] desc";
                break;
            case 5:
                // Type 5 compares datetime(create_time), which includes a time part, with the bare
                // yyyy-MM-dd string from getBetweenTime(-30) as text, so a course created on the
                // cutoff day itself sorts after that string and is included.
                sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id "
                        + "where channel.channel_id = 1 and course.deleted = 0 and datetime(create_time) > '"
                        + getBetweenTime(-30)
                        + "'ORDER BY channel.sn";
                break;
            case 6:
                // Types 6 and 7 list the courses of channel 2 and channel 3, in channel.sn order.
                sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 2 and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 7:
                sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 3 and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 8:
            case 10:
                // category holds comma-separated ids, and the four tests find typeid in the
                // middle, at the start, at the end, or as the whole value: for 7, '%,7,%' matches
                // "3,7,9", '7,%' matches "7,9", '%,7' matches "3,7" and the bare test matches "7",
                // while "17,3" matches none; the parentheses keep deleted = 0 applied to all four.
                sqlStr = "select distinct course.* from course "
                        + "where (category like '%,"
                        + typeid
                        + ",%' or category like '"
                        + typeid
                        + ",%' or category like '%,"
                        + typeid
                        + "' "
                        + "or category like "
                        + typeid
                        + ") and course.deleted = 0 order by course.course_no";
                break;
            case 9:
                // Type 9 lists courses linked to class typeid through class_course that also have
                // at least one user_course row.
                sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                        + "inner join class_course on class_course.course_id = course.id"
                        + " where class_course.class_id = "
                        + typeid
                        + " and course.deleted = 0 order by course.course_no";
                break;
            case 11:
                // Type 11 is an exact lecturer match; escapeSql doubles any quote in the name so
                // it stays inside the string literal.
                sqlStr = "select distinct course.* from course where lecturer = '"
                        + escapeSql(lecturer) + "'" + " and course.deleted = 0 order by course.course_no";
                break;
        }
        try {
            // A DbException is swallowed without a log, and the empty list made above is returned.
            list = dbUtils.findAll(Course.class, sqlStr);

        } catch (DbException e) {
        }
        return list;

    }

    public String getBetweenTime(int day) {
        // Shifts today's date by day days, negative meaning earlier, and formats it as yyyy-MM-dd;
        // Calendar.add rolls across month and year ends, so -30 can land in an earlier month.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
        calendar.add(Calendar.DAY_OF_MONTH, day);
        String date = dateformat1.format(calendar.getTime());
        return date;
    }

    // 根据完成年份加载课程
    public List<Course> getCourseListYWC(String complete_year) {
        // The same filter as getCourseList type 3, but the prefix comes from a string that is
        // escaped before it is placed in the LIKE pattern.
        String sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                + "where user_course.complete_year like '"
                + escapeSql(complete_year)
                + "%' and user_course.status = 1 and course.deleted = 0 order by course.course_no";
        List<Course> list = new ArrayList<Course>();
        try {
            list = dbUtils.findAll(Course.class, sqlStr);

        } catch (DbException e) {
        }
        return list;

    }

    // 根据时间点加载课程集体
    public List<Course> getCourseListGCJT(String createTime) {
        // Prefix match on create_time text, so a shorter createTime matches a wider range of
        // courses; the value is escaped first.
        String sqlStr = "select distinct course.* from course "
                + "where course.create_time like '" + escapeSql(createTime) + "%' and course.deleted = 0 order by course.course_no";
        List<Course> list = new ArrayList<Course>();
        try {
            list = dbUtils.findAll(Course.class, sqlStr);

        } catch (DbException e) {
        }
        return list;

    }

    public void deleteAllUserCourse() {
        // Sets the transaction flag on the shared DbUtils, then empties user_course with a single
        // statement.
        dbUtils.configAllowTransaction(true);
        String sqlStr = "DELETE FROM user_course";
        try {
            dbUtils.execNonQuery(sqlStr);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteUserCourse() {

        dbUtils.configAllowTransaction(true);

        try {
            // Removes user_course rows of type 0 and then of type 1 in two deletes; rows of any
            // other type, such as the type 2 that getDownCourseListYWC filters out, stay.
            dbUtils.delete(User_Course.class,
                    WhereBuilder.b("type", "=", 0));
            dbUtils.delete(User_Course.class,
                    WhereBuilder.b("type", "=", 1));


        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    // 查询是否有photo
    public boolean getdelPhoto(int id) {
        boolean flag = false;
        try {
            // Existence check by photo id; a failed query reports false.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("id", "==", id));
            if (list != null && list.size() > 0) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void deletePhoto(int id) {
        try {
            dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", id));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void deleteSubjectCourse(int subjectId, final List<Course> courses) {
        // Deletes, in order, every course matching the subject's four category patterns, then each
        // passed course by id, then inserts the passed list, so the stored courses of the subject
        // are replaced by courses.
        String sqlStr = "delete from course "
                + "where category like '%,"
                + subjectId
                + ",%' or category like '"
                + subjectId
                + ",%' or category like '%,"
                + subjectId
                + "' "
                + "or category like "
                + subjectId;

        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.execNonQuery(sqlStr);

            // Deleting by id clears the rows of passed courses even when their stored category no
            // longer matches the subject, so saveAll does not meet an existing row with the same
            // id; an empty list deletes the subject's courses and inserts nothing.
            for (int i = 0; i < courses.size(); i++) {
                dbUtils.delete(Course.class,
                        WhereBuilder.b("id", "=", courses.get(i).getId()));
            }

            dbUtils.saveAll(courses);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public Course getCourseHave(int courseId) {
        Course mCourse = null;
        try {
            // Same lookup as isCourseHave, but it returns the row itself; null when it is missing
            // or the query fails.
            mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id",
                    "=", courseId));
            if (mCourse != null) {
                return mCourse;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Scorm> getScrom(int id, int user_coerse_id) {
        List<Scorm> mList = new ArrayList<Scorm>();
        try {

            // Returns every SCO row of the course; a DbException is swallowed and leaves the empty
            // list.
            mList = dbUtils.findAll(Scorm.class,
                    WhereBuilder.b("course_id", "=", id));
        } catch (DbException e) {
        }
        return mList;
    }

    public void deleteCourse(int id, String course_no) {
        try {
            List<User_Course> mList = dbUtils.findAll(Selector.from(
                    User_Course.class).where("course_id", "=", id));

            // Download rows and files are removed only when no user_course row for this course
            // remains, so a course still enrolled under another user_course_id or assignment keeps
            // its downloads.
            if (mList.size() <= 0) {
                // Matches download_course rows whose course_sco_id begins with the course id and an
                // underscore; for example, id 12 builds the pattern '12\_%', where '\_' is a plain '_'.
                String sql = "delete from download_course where download_course.[course_sco_id] like ? escape '\\'";
                dbUtils.getDatabase().execSQL(sql, new Object[] { id + "\\_%" });
                // After the rows go, the course's folder from
                // MyApplication.getCourseDir(course_no) is deleted from storage.
                FileUtil.delete(new File(MyApplication.getCourseDir(course_no)));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void unelectiveCourse(int id, String course_no, int user_course_id) {
        try {
            // Removes the one enrolment matching both course_id and user_course_id first, so the
            // count taken in deleteCourse sees only what remains.
            dbUtils.delete(User_Course.class,
                    WhereBuilder.b("course_id", "=", id).and("user_course_id", "=", user_course_id));
            deleteCourse(id, course_no);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最新课程上一页 下一页 第一页
     *
     * @param endDate
     * @return
     */
    public List<Course> loadCourseList(String endDate) {
        // Channel 1 courses created after endDate, in channel.sn order; endDate is escaped and
        // compared as text against datetime(create_time), as in getCourseList type 5.
        String sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id "
                + "where channel.channel_id = 1 and datetime(create_time) > '" + escapeSql(endDate) + "' and course.deleted = 0 ORDER BY channel.sn";
        List<Course> list = new ArrayList<Course>();
        try {
            list = dbUtils.findAll(Course.class, sqlStr);

        } catch (DbException e) {
        }
        return list;

    }

    public List<Course> loadNYCourseList(String startDate) {
        // quoteSqlLiteral accepts startDate either raw, so x% becomes 'x%', or already quoted, so
        // 'x%' passes unchanged; any LIKE wildcard has to come from the caller.
        String sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id "
                + "where channel.channel_id = 1 and course.create_time like " + quoteSqlLiteral(startDate) + " and course.deleted = 0 ORDER BY channel.sn";
        List<Course> list = new ArrayList<Course>();
        try {
            list = dbUtils.findAll(Course.class, sqlStr);
        } catch (DbException e) {
        }
        return list;

    }

    public List<Scorm> getChildScrom(String group_id, int user_course_id) {
        List<Scorm> mList = new ArrayList<Scorm>();
        try {
            // All SCO rows sharing the group_id; a DbException is swallowed and leaves the empty
            // list.
            mList = dbUtils.findAll(Scorm.class,
                    WhereBuilder.b("group_id", "=", group_id));
        } catch (DbException e) {
        }
        return mList;
    }


    // 查询资料下载状态
    public int getDownloadStatus(String id) {
        int status = 0;
        try {
            // Status of the resource's download row, or 0 when it has none or the query fails.
            Download_resource mDownload = dbUtils
                    .findFirst(Selector.from(Download_resource.class).where(
                            "resource_id", "==", id));
            if (mDownload != null) {
                status = mDownload.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    // 删除资料下载记录
    public void deleteResource(String id) {
        try {
            // Removes the resource's download record; the resource row itself stays.
            dbUtils.delete(Download_resource.class,
                    WhereBuilder.b("resource_id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteCourseSco(String id) {
        try {
            // Removes the download record of one SCO by its course_sco_id.
            dbUtils.delete(Download_Course.class,
                    WhereBuilder.b("course_sco_id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 保存资料下载记录
    public void saveDownloadResource(Download_resource download) {
        try {
            // save inserts the record as a new row; saveDownloadCourse uses saveOrUpdate instead.
            dbUtils.save(download);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 查询所有等待下载的资料
    public List<Download_resource> getWaitDownload() {
        List<Download_resource> list = null;
        try {
            // Resources whose download status is 2, oldest create_time first; null rather than an
            // empty list when the query fails.
            list = dbUtils.findAll(Selector.from(Download_resource.class)
                    .where("status", "=", "2").orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询所有等待下载的课件
    public List<Download_Course> getWaitDownloadCourse() {
        List<Download_Course> list = null;
        try {
            // SCO downloads with status 1 or 7, oldest create_time first; isWaitDownload checks
            // the same two statuses.
            list = dbUtils.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "1").or("status", "=", "7").orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询所有wait 、 到 正在 下载课件
    public List<Download_Course> getINTODownloadCourse() {
        List<Download_Course> list = null;
        try {
            // SCO downloads with status 1, 2 or 3, oldest create_time first; null when the query
            // fails.
            list = dbUtils.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "2").or("status", "=", "3").or("status", "=", "1").orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 查询正在下载的资料数量
    public int getDownloadingCount() {
        List<Download_resource> list = null;
        try {
            // Counts resources whose download status is 1; 0 when there are none or the query
            // fails.
            list = dbUtils.findAll(Selector.from(Download_resource.class)
                    .where("status", "=", "1"));
            if (list != null) {
                return list.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 查询正在下载的数量
    public int getDownloadingCourseCount() {

        List<Download_Course> clist = null;
        try {
            // Counts SCO downloads with status 2 or 3, the two statuses that onPause moves back to
            // 1.
            clist = dbUtils.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "2").or("status", "=", "3"));
            if (clist != null) {
                return clist.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 找到资料
     */
    public Resource getmResource(String id) {
        Resource mResource = null;
        try {
            mResource = dbUtils.findFirst(Selector.from(Resource.class)
                    .where("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mResource;
    }

    /**
     * 更新下载状态
     */
    public void updateDownloadStatus(String downloadId, int status) {
        // status is an int placed directly in the text, and downloadId is escaped and quoted
        // before it goes in.
        String sql = "update download_resource set status = " + status
                + " where resource_id = '" + escapeSql(downloadId) + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadProgress(String downloadId, int progress) {
        String sql = "update download_resource set progress=? where resource_id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        Object[] bindArgs = {progress, downloadId};
        // The bind order progress, resource_id matches the placeholders; execSQL exceptions are
        // not caught.
        db.execSQL(sql, bindArgs);
    }

    /**
     * 检查这个课程SCO的下载状态
     *
     * @param course_sco_id
     * @return
     */
    public int check_Download_Status(String course_sco_id) {
        Download_Course mDownload_Course = null;
        // -1 marks a missing download row, so a caller can tell it from any stored status;
        // DownloadStatus(String) returns 0 for the same case.
        int status = -1;
        try {
            mDownload_Course = dbUtils.findFirst(Selector.from(
                    Download_Course.class).where("course_sco_id", "=",
                    course_sco_id));
            if (mDownload_Course != null) {
                status = mDownload_Course.getStatus();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    public Download_Course get_Download_Course(String course_sco_id) {
        Download_Course mDownload_Course = null;
        try {
            // Same lookup as check_Download_Status, but it returns the whole row, or null.
            mDownload_Course = dbUtils.findFirst(Selector.from(
                    Download_Course.class).where("course_sco_id", "=",
                    course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mDownload_Course;
    }

    /**
     * 保存或更新下载课件
     *
     * @param download_Course
     */
    public void saveDownloadCourse(Download_Course download_Course) {
        try {
            // saveOrUpdate updates the row when its id already exists and inserts one otherwise.
            dbUtils.saveOrUpdate(download_Course);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * sco_id得到课程
     *
     * @param course_sco_id
     * @return
     */
    public Course getCourseD(String course_sco_id) {
        // Needs user_course, scorm and download_course rows for this course_sco_id; group by
        // course.id keeps one row per course, and the first is returned, null when none or on
        // DbException.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course.id "
                + "inner join scorm on scorm.[course_id] = course.id "
                + "inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id "
                + "where download_course.[course_sco_id] ='"
                + escapeSql(course_sco_id)
                + "' and course.deleted = 0 group by course.id order by course.course_no";

        List<Course> list = new ArrayList<Course>();
        try {

            list = dbUtils.findAll(Course.class, sql);
            return list.size() > 0 ? list.get(0) : null;
        } catch (DbException e) {
            return null;
        }

    }

    /**
     * sco_id得到Scorm
     *
     * @param course_sco_id
     * @return
     */
    public Scorm getScormD(String course_sco_id) {
        // Returns the SCO only when a download_course row exists for it; group by scorm.sco_id
        // keeps one row per SCO.
        String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id "
                + "where download_course.[course_sco_id] ='"
                + escapeSql(course_sco_id)
                + "' group by scorm.sco_id";

        List<Scorm> list = new ArrayList<Scorm>();
        try {

            list = dbUtils.findAll(Scorm.class, sql);
            return list != null && list.size() > 0 ? list.get(0) : null;
        } catch (DbException e) {

            return null;

        }

    }

    /**
     * 更新选课人数
     */
    public void updateCourseElectiveCount(int id, int elective_count) {
        String sql = "update course set elective_count=? where id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        Object[] bindArgs = {elective_count, id};
        // The bind order elective_count, id matches the placeholders; execSQL exceptions are not
        // caught.
        db.execSQL(sql, bindArgs);
    }

    public int getElectiveCount(int id) {
        int elective_count = 0;
        Course mCourse = null;
        try {
            // Returns the course's stored elective_count, or 0 when the course is missing or the
            // query fails.
            mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id",
                    "=", id));
            if (mCourse != null) {
                elective_count = mCourse.getElective_count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return elective_count;
    }

    /**
     * 获取课程ProgressBar的进度
     *
     * @param course_id
     * @param mCourse
     * @param user_course_id
     * @return
     */
    public double getprogressBar(int course_id, DownCourse mCourse, int user_course_id) {
        User_Course mUser_Course = null;
        int time = 0;
        List<Scorm> mList_Scorm = new ArrayList<Scorm>();
        double mBar = 0.0;
        try {
            // Looks up the enrolment by course_id together with the user_course_id carried on
            // mCourse, and the course's SCO list by course_id alone.
            mUser_Course = dbUtils.findFirst(Selector.from(User_Course.class)
                    .where("course_id", "=", course_id)
                    .and("user_course_id", "=", mCourse.getUser_course_id()));
            mList_Scorm = dbUtils.findAll(Selector.from(Scorm.class).where(
                    "course_id", "=", course_id));
            for (int i = 0; i < mList_Scorm.size(); i++) {
                Scorm mScorm = mList_Scorm.get(i);
                // Adds up each SCO's session_time from scorm_sync after integer division by 60:
                // stored values 150 and 90 give 2 + 1 = 3.
                int session_time = getSession_time(user_course_id,
                        mScorm.getCourse_sco_id()) / 60;
                time += session_time;
            }
            // An enrolment with status 1 shows 100 whatever time has been recorded.
            if (mUser_Course != null && mUser_Course.getStatus() == 1) {
                mBar = 100;
            } else {
                try {
                    // Otherwise the value is (time / period + stored progress) * 100, so time 3,
                    // period 30 and progress 0.2 give (0.1 + 0.2) * 100 = 30; a null mUser_Course
                    // throws here, the inner catch swallows it, and mBar stays 0.
                    mBar = ((double) time / (double) mCourse.getPeriod() + mUser_Course
                            .getProgress()) * 100;
                } catch (Exception e) {
                }
                // Caps the bar at 100, since recorded time plus stored progress can pass a full
                // course.
                if (mBar >= 100) {
                    mBar = 100;
                }
            }
            BigDecimal bb = new BigDecimal(mBar);
            // Rounds to one decimal place, half up, so 66.666… becomes 66.7.
            return bb.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (DbException e) {
            e.printStackTrace();
        }
        BigDecimal bb = new BigDecimal(mBar);
        // Reached only after a DbException in the two queries above, before mBar has been changed,
        // so it returns 0.0.
        return bb.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public int getScormTime(String course_sco_id, int user_course_id) {
        Scorm mScorm = null;
        try {
            // Returns the stored lesson_location of this SCO for the enrolment, but only when a
            // Scorm row with that id exists; otherwise 0.
            mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where(
                    "course_sco_id", "==", course_sco_id));
            if (mScorm != null) {
                return getLesson_location(user_course_id,
                        mScorm.getCourse_sco_id());
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setCourseProgress(int course_id, double progress, int user_course_id) {
        String sql = "update user_course set progress=? where course_id=? and user_course_id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        Object[] bindArgs = {progress, course_id, user_course_id};
        // Writes the progress value for one enrolment; the bind order progress, course_id,
        // user_course_id matches the placeholders.
        db.execSQL(sql, bindArgs);
    }

    public boolean isDownloadHave(String course_sco_id) {
        boolean flag = false;
        try {
            // True only when the SCO's download row carries DownloadStatus.DOWNLOAD_COMPLETE; a
            // row in any other status counts as false.
            Download_Course mDownload_Course = dbUtils
                    .findFirst(Selector
                            .from(Download_Course.class)
                            .where("course_sco_id", "=", course_sco_id).and(
                                    "status", "=", DownloadStatus.DOWNLOAD_COMPLETE));
            if (mDownload_Course != null) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public int DownloadStatus(String course_sco_id) {
        try {
            // Returns the stored download status, or 0 when there is no row or the query fails.
            Download_Course mDownload_Course = dbUtils
                    .findFirst(Selector.from(Download_Course.class).where(
                            "course_sco_id", "=", course_sco_id));
            if (mDownload_Course != null) {
                return mDownload_Course.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void updateDownloadCourseStatus(String downloadId, int status) {
        // Same text-building pattern as updateDownloadStatus, applied to download_course by
        // course_sco_id.
        String sql = "update download_course set status = " + status
                + " where course_sco_id = '" + escapeSql(downloadId) + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadCourseProgress(String course_sco_id,
                                             float progress) {

        String sql = "update download_course set progress=? where course_sco_id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        Object[] bindArgs = {progress, course_sco_id};
        // Binds the float progress and the id; execSQL exceptions are not caught.
        db.execSQL(sql, bindArgs);

    }

    // 删除SCO
    public void deleteCourseItem(String course_sco_id) {
        try {
            // Removes the SCO's download row only; the files on storage are untouched, unlike
            // deleteScorm.
            dbUtils.delete(Download_Course.class,
                    WhereBuilder.b("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程ID查询是否有下载课件
     *
     * @param id
     * @return bolean
     */
    public boolean getDownLoad(int id) {
        List<Download_Course> mList = new ArrayList<Download_Course>();
        // True when the course has at least one download_course row with status 5 and the course
        // has deleted = 0.
        String sql = "select download_course.* from download_course "
                + "inner join scorm on scorm.[course_sco_id] = download_course.[course_sco_id] "
                + "inner join course on course.[id] = scorm.[course_id] "
                + "where download_course.[status]=5 and course.[id]='"
                + id
                + "' and course.deleted = 0 group by scorm.sco_id";
        try {
            mList = dbUtils.findAll(Download_Course.class, sql);
            if (mList != null) {
                if (mList.size() > 0) {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isWaitDownload() {
        boolean flag = false;
        try {
            // True when any SCO download has status 1 or 7, the same statuses that
            // getWaitDownloadCourse returns.
            List<Download_Course> list = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "1")
                    .or("status", "=", "7"));
            if (list != null && list.size() > 0) {
                flag = true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean isDownLoading() {
        boolean flag = false;
        try {

            // True when any download_course row has a status other than 5.
            List<Download_Course> clist = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "!=", "5"));
            if (clist != null && clist.size() > 0) {
                flag = true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<Scorm> getScormList(int course_id, int user_course_id) {
        List<Scorm> mList = new ArrayList<Scorm>();
        try {
            // All SCO rows of the course, filtered by course_id only.
            mList = dbUtils.findAll(Selector.from(Scorm.class).where(
                    "course_id", "=", course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 查看课程是否有SCO
     *
     * @param course_id
     * @return true 有SCO ｜ false 无SCO
     */

    public boolean findScorm(int course_id, int user_course_id) {
        List<Scorm> mList;
        try {
            // True when the course has at least one SCO row; a failed query reports false.
            mList = dbUtils.findAll(Selector.from(Scorm.class).where(
                    "course_id", "=", course_id));
            if (mList != null) {
                if (mList.size() > 0) {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<Download_Course> getAllDownloadCourse() {
        List<Download_Course> list = null;
        try {
            // Every download_course row, or null when the query fails.
            list = dbUtils.findAll(Selector.from(Download_Course.class));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDownLoadingCourse() {
        boolean flag = false;
        try {
            // True when any SCO download is in status 1, 2, 3 or 7, the union of the queued and
            // running sets above.
            List<Download_Course> clist = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "3")
                    .or("status", "=", "2").or("status", "=", "1").or("status", "=", "7"));
            if (clist != null && clist.size() > 0) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * sco_id得到课程
     *
     * @param course_sco_id
     * @return
     */
    public Course getCourse(String course_sco_id) {
        // Same joins as getCourseD without grouping, so duplicate course rows are possible, but
        // only the first is returned.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course."
                + "id "
                + "inner join scorm on scorm.[course_id] = course.id "
                + "inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id "
                + "where download_course.[course_sco_id] ='"
                + escapeSql(course_sco_id)
                + "' and course.deleted = 0 order by course.course_no";

        List<Course> list = new ArrayList<Course>();
        try {

            list = dbUtils.findAll(Course.class, sql);
            return list.size() > 0 ? list.get(0) : null;
        } catch (DbException e) {
            return null;
        }

    }

    /**
     * sco_id得到课程
     *
     * @param course_sco_id
     * @return
     */
    public Course getStartCourse(String course_sco_id) {
        // Joins scorm directly without download_course, so it finds the course of a SCO even
        // before any download row exists.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course.id "
                + "inner join scorm on scorm.[course_id] = course.id "
                + "where scorm.[course_sco_id] ='"
                + escapeSql(course_sco_id)
                + "' and course.deleted = 0 order by course.course_no";

        List<Course> list = new ArrayList<Course>();
        try {

            list = dbUtils.findAll(Course.class, sql);
            return list.size() > 0 ? list.get(0) : null;
        } catch (DbException e) {
            return null;
        }

    }

    /**
     * sco_id 得到Scorm
     *
     * @param course_sco_id
     * @return
     */
    public Scorm getCourseScorm(String course_sco_id) {
        // The SCO row with this course_sco_id, or null when there is none or the query throws.
        String sql = "select scorm.* from scorm "
                + "where scorm.[course_sco_id] ='" + escapeSql(course_sco_id) + "'";

        List<Scorm> list = new ArrayList<Scorm>();
        try {

            list = dbUtils.findAll(Scorm.class, sql);
            return list.size() > 0 ? list.get(0) : null;
        } catch (DbException e) {
            return null;
        }

    }

    /**
     * 查询暂停的下载课件
     *
     * @return
     */
    public List<Download_Course> getPauseDownloadCourse() {
        List<Download_Course> list = null;
        try {
            // Downloads in status 4 or 6, oldest create_time first; these are exactly the statuses
            // that PauseDownload writes and startDownload resets.
            list = dbUtils.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "4").or("status", "=", "6")
                    .orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Download_Course GetDownloadPath(String course_sco_id) {

        try {
            // Same lookup as get_Download_Course; null when the row is missing or the query fails.
            Download_Course mDownload_Course = dbUtils
                    .findFirst(Selector.from(Download_Course.class).where(
                            "course_sco_id", "=", course_sco_id));
            if (mDownload_Course != null) {
                return mDownload_Course;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateCourseware_type() {
        // Rewrites courseware_type 6 to 3 on every course row in one statement.
        String sql = "update course set courseware_type= 3 where courseware_type=6";
        dbUtils.getDatabase().execSQL(sql);
    }

    public void onPause() {
        // Moves rows in status 2 or 3 back to 1, the status getWaitDownloadCourse reads, so they
        // are picked up again as queued.
        String sql = "update download_course set status= 1 where status=2 or status = 3";
        dbUtils.getDatabase().execSQL(sql);
    }

    public boolean isDownLoadingAndInit() {
        boolean flag = false;
        try {
            // Same query and result as isDownLoading: true when any row has a status other than 5.
            List<Download_Course> clist = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "!=", "5"));
            if (clist != null && clist.size() > 0) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<Course> getDownloadCourse(int type) {
        String sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id "
                + "inner join scorm on scorm.[course_id] = course.id "
                + "inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id ";

        // type 5 selects courses with status-5 download rows; any other type selects courses with
        // download rows in every other status, newest download first.
        if (type == 5) {
            sql += "where download_course.[status]=5 and course.deleted = 0 order by download_course.[create_time] desc";
        } else {
            sql += "where download_course.[status]<>5 and course.deleted = 0 order by download_course.[create_time] desc";
        }
        List<Course> list = new ArrayList<Course>();
        try {
            list = dbUtils.findAll(Course.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Scorm> getDownloadCourseToScrom(int type, int course_id) {

        // The SCO rows of one course that have both a download row and an enrolment; group by
        // scorm.sco_id keeps one row per SCO, in scorm.id order.
        String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id]=scorm.course_sco_id "
                + "inner join course on course.id=scorm.course_id inner join user_course "
                + "on user_course.course_id=course.id "
                + "where user_course.course_id=scorm.course_id "
                + "and course.id=" + course_id;

        if (type == 5) {
            sql += " and download_course.[status]=5 group by scorm.sco_id order by scorm.id";
        } else {
            sql += " and download_course.[status]<>5 group by scorm.sco_id order by scorm.id";
        }
        List<Scorm> list = new ArrayList<Scorm>();
        try {
            list = dbUtils.findAll(Scorm.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 继续下载全部
     */
    public void startDownload() {
        // Moves 4 and 6 to 1; since PauseDownload writes only 4 and 6, a pause followed by this
        // call returns every row that the pause changed to status 1.
        String sql = "update download_course set status= 1 where status=4 or status=6";
        dbUtils.getDatabase().execSQL(sql);
    }

    /**
     * 暂停下载全部
     */
    public void PauseDownload() {
        String sql = "update download_course set status= 6 where status=1 or status=2";
        // First moves 1 and 2 to 6, then 3 and 7 to 4; neither target status is a source of the
        // other statement, so no row is changed twice.
        dbUtils.getDatabase().execSQL(sql);

        sql = "update download_course set status= 4 where status=3 or status=7";
        dbUtils.getDatabase().execSQL(sql);

    }

    /**
     * 删除一个SCO 里面的所有资源
     */
    public void deleteScorm(Scorm scorm) {
        // getCourseD must run before the delete below, because it joins download_course and would
        // find nothing once that row is gone.
        Course mCourse = getCourseD(scorm.getCourse_sco_id());
        // The folder name is the first path segment of sco_url, so "abc/index.html" gives "abc"; a
        // url with no slash yields the whole string.
        String url = scorm.getSco_url().split("/")[0];
        String path = MyApplication.getCoursePathDir(mCourse.getCourse_no(), url);
        FileUtil.delete(new File(path));
        String sql = "delete from download_course where download_course.[course_sco_id]='"
                + escapeSql(scorm.getCourse_sco_id()) + "'";
        dbUtils.getDatabase().execSQL(sql);
    }

    /**
     * 删除表中的所有数据
     */
    public void deleteAssign() {
        // Empties the assign table with one statement after setting the transaction flag on the
        // shared DbUtils.
        dbUtils.configAllowTransaction(true);
        String sqlStr = "DELETE FROM assign";
        try {
            dbUtils.execNonQuery(sqlStr);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据type 得到DownCourse对象
     *
     * @param type
     * @return
     */

    public List<DownCourse> getDownCourseList(int type, int typeid, String lecturer) {
        String sqlStr = null;
        switch (type) {
            case 1:
                // Types 1 and 2 filter on user_course.type (0 or 1), unlike getCourseList, which
                // filters on course.course_type.
                sqlStr = strsql
                        + strUserSql
                        + " from course inner join user_course on user_course.course_id= course.id "
                        + "where user_course.status = 0 and user_course.type=0 order by user_course.elective_time desc";
                break;
            case 2:
                sqlStr = strsql
                        + strUserSql
                        + " from course inner join user_course on user_course.course_id= course.id "
                        + "where user_course.status = 0 and user_course.type=1 order by user_course.elective_time desc";
                break;
            case 3:
                // Type 3 is a prefix match on complete_year, as in getCourseList, but without the
                // deleted = 0 filter.
                sqlStr = strsql
                        + strUserSql
                        + " from course inner join user_course on user_course.course_id= course.id "
                        + "where user_course.status = 1 and user_course.complete_year like '"
                        + typeid + "%' order by course.course_no";
                break;
            case 4:
                // Type 4 pairs each enrolment with only the SCO rows whose user_course_id matches
                // it, newest download first.
                sqlStr = strsql
                        + " from course inner join user_course on user_course.course_id= course.id "
                        + "inner join scorm on scorm.[course_id] = course.id "
                        + "inner join download_course on "
                        + "download_course.[course_sco_id] = scorm.course_sco_id "
                        + "where user_course.user_course_id=scorm.user_course_id "
                        + "order by download_course.[create_time] desc";
                break;
            case 5:
                // The cutoff here comes from DateUtil.getBetweenTime(-30), not from this class's
                // getBetweenTime.
                sqlStr = strsql
                        + " from course inner join channel on channel.course_id= course.id "
                        + "where channel.channel_id = 1 and datetime(create_time) > '"
                        + DateUtil.getBetweenTime(-30) + "'ORDER BY channel.sn";
                break;
            case 6:
                sqlStr = strsql
                        + " from course inner join channel on channel.course_id= course.id "
                        + "where channel.channel_id = 2 ORDER BY channel.sn";
                break;
            case 7:
                sqlStr = strsql
                        + " from course inner join channel on channel.course_id= course.id "
                        + "where channel.channel_id = 3 ORDER BY channel.sn";
                break;
            case 8:
                // Same four category patterns as getCourseList type 8.
                sqlStr = strsql
                        + " from course "
                        + "where category like '%,"
                        + typeid
                        + ",%' or category like '"
                        + typeid
                        + ",%' or category like '%,"
                        + typeid
                        + "' "
                        + "or category like " + typeid+" order by course.course_no";
                break;
            case 9:
                sqlStr = strsql
                        + " from course inner join user_course on user_course.course_id= course.id "
                        + "inner join class_course on class_course.course_id = course.id"
                        + " where class_course.class_id = " + typeid+" order by course.course_no";
                break;
            case 10:
                sqlStr = strsql
                        + " from course "
                        + "where category like '%,"
                        + typeid
                        + ",%' or category like '"
                        + typeid
                        + ",%' or category like '%,"
                        + typeid
                        + "' "
                        + "or category like " + typeid+" order by course.course_no";
                break;
            case 11:
                sqlStr = strsql
                        + " from course where lecturer = '"
                        + escapeSql(lecturer)
                        + "' order by course.course_no";
                break;
        }
        boolean isUserCourse = false;
        // Only types 1–3 append strUserSql, so only they are read with flag 1; every other type
        // reads with flag 0 and gets -1 and "" for the assignment fields.
        if (type >= 1 && type <= 3) {
            isUserCourse = true;
        }
        return getListCourseList(sqlStr, isUserCourse ? 1 : 0);
    }

    /**
     * 获取未学习课程的列表
     *
     * @return
     */
    public List<DownCourse> getUnstudiedCourseList() {
        List<DownCourse> dClist = new ArrayList<DownCourse>();
        // The assign_id of the first assign row, in the order findAll returns, picks the
        // assignment; an empty table gives an empty list.
        List<Assign> aList = getAssignList();
        int assign_id;
        if (aList.size() > 0) {
            assign_id = aList.get(0).getAssign_id();
            String sqlStr = strsql
                    + strAssignSql
                    + " from course inner join assign on assign.course_id= course.id "
                    + "where assign.assign_id=" + assign_id + " order by course.course_no";
            // Flag -1 reads the two strAssignSql columns and sets user_course_id to -1.
            dClist = getListCourseList(sqlStr, -1);
        }
        return dClist;
    }

    /**
     * 查询所有指派课程
     */
    public List<Assign> getAssignList() {
        List<Assign> list = new ArrayList<Assign>();
        try {
            // Every assign row, with no filter; an empty list after a DbException.
            list = dbUtils.findAll(Assign.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<DownCourse> getDownCourseListYWC(String complete_year) {
        // Completed enrolments whose complete_year starts with the given text, with type 2 rows
        // left out; the value is escaped.
        String sqlStr = strsql
                + strUserSql
                + " from course inner join user_course on user_course.course_id= course.id "
                + "where user_course.complete_year like '" + escapeSql(complete_year)
                + "%' and user_course.status = 1 and user_course.type<>2 order by course.course_no";
        return getListCourseList(sqlStr, 1);
    }

    /**
     * 输出列表
     *
     * @param sql
     * @return
     */
    public List<DownCourse> getListCourseList(String sql, int flag) {
        List<DownCourse> list = new ArrayList<DownCourse>();

        try {

            // The raw cursor is read by column position, so indexes 0–21 must follow strsql's
            // column order and 22–24 must follow strUserSql or strAssignSql.
            Cursor mCursor = dbUtils.execQuery(sql);

            while (mCursor.moveToNext()) {

                DownCourse mCourse = new DownCourse();

                mCourse.setId(mCursor.getInt(0));

                mCourse.setCourse_no(mCursor.getString(1));

                mCourse.setCourse_name(mCursor.getString(2));

                mCourse.setCategory(mCursor.getString(3));

                mCourse.setCourse_introduction(mCursor.getString(4));

                mCourse.setLogo1(mCursor.getString(5));

                mCourse.setLogo2(mCursor.getString(6));

                mCourse.setCourse_type(mCursor.getInt(7));

                mCourse.setCourseware_type(mCursor.getInt(8));

                mCourse.setLecturer(mCursor.getString(9));

                mCourse.setLecturer_avatar(mCursor.getString(10));

                mCourse.setLecturer_introduction(mCursor.getString(11));

                mCourse.setElective_count(mCursor.getInt(12));

                mCourse.setComment_score(mCursor.getDouble(13));

                mCourse.setComment_count(mCursor.getInt(14));

                mCourse.setPeriod(mCursor.getInt(15));

                mCourse.setCredit(mCursor.getDouble(16));

                mCourse.setIs_test(mCursor.getInt(17));

                mCourse.setCreate_time(mCursor.getString(18));

                mCourse.setDeleted(mCursor.getInt(19));

                mCourse.setSn(mCursor.getInt(20));

                // Every DownCourse built here starts with its flag set to false.
                mCourse.setFlag(false);

                mCourse.setDefinition(mCursor.getInt(21));

                // Flag 1 reads three extra columns, flag -1 reads two and forces user_course_id to
                // -1, and any other flag reads nothing past index 21 and fills defaults.
                if (flag == 1) {
                    mCourse.setAssign_id(mCursor.getInt(22));

                    mCourse.setAssign_name(mCursor.getString(23));

                    mCourse.setUser_course_id(mCursor.getInt(24));
                } else if (flag == -1) {
                    mCourse.setAssign_id(mCursor.getInt(22));

                    mCourse.setAssign_name(mCursor.getString(23));

                    mCourse.setUser_course_id(-1);
                } else {
                    mCourse.setAssign_id(-1);

                    mCourse.setAssign_name("");

                    mCourse.setUser_course_id(-1);
                }

                list.add(mCourse);

            }
            // The cursor is closed once every row has been copied into DownCourse objects.
            mCursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 22 course columns, indexes 0–21, whose order getListCourseList relies on; distinct removes
     * repeats the joins produce.
     */
    String strsql = "select distinct course.id, course.course_no, course.course_name, course.category, course.course_introduction, "
            + "course.logo1,course.logo2,course.course_type,course.courseware_type,course.lecturer,"
            + "course.lecturer_avatar,course.lecturer_introduction,course.elective_count,course.comment_score,course.comment_count,"
            + "course.period,course.credit,course.is_test,course.create_time,course.deleted,"
            + "course.sn,course.definition";

    /**
     * ifnull turns missing enrolment data into -1 and '' so that the cursor reads at indexes 22–24
     * always find a value.
     */
    String strUserSql = ", ifnull(user_course.assign_id,-1), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) ";

    /**
     * Two columns, indexes 22–23, read by flag -1; ifnull supplies -1 and '' for missing values.
     */
    String strAssignSql = ", ifnull(assign.assign_id,-1), ifnull(assign.assign_name,'') ";

    /**
     * 得到id号和name
     *
     * @return List<Assign>
     */
    public List<Assign> getAssignNameList() {
        List<Assign> list = new ArrayList<Assign>();

        // group by assign_id keeps one row per assignment, so each id and name appears once.
        String sql = "select * from assign  group by assign_id";

        try {
            list = dbUtils.findAll(Assign.class, sql);
            list.size();
        } catch (DbException e) {
        }
        return list;

    }

    /**
     * 获取未学习课程的列表
     *
     * @return
     */
    public List<DownCourse> getUnstudiedPCCourseList(String assign_name) {
        List<DownCourse> dClist = new ArrayList<DownCourse>();
        // Picks the assignment by name and uses the first matching row's assign_id; no match gives
        // an empty list.
        List<Assign> aList = getAssignList(assign_name);

        int assign_id;
        if (aList.size() > 0) {
            assign_id = aList.get(0).getAssign_id();
            String sqlStr = strsql
                    + strAssignSql
                    + " from course inner join assign on assign.course_id= course.id "
                    + "where assign.assign_id=" + assign_id;
            dClist = getListCourseList(sqlStr, -1);
        }

        return dClist;
    }

    private List<Assign> getAssignList(String assign_name) {

        List<Assign> list = new ArrayList<Assign>();
        try {
            // All assign rows with exactly this assign_name.
            list = dbUtils.findAll(Selector.from(Assign.class)
                    .where("assign_name", "=", assign_name));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据course_id得到user_course 的user_course_id
     *
     * @param id
     * @return int
     */
    public int getUserCourseId(int id) {
        try {
            // The first type 0 enrolment of the course; -1 when there is none.
            List<User_Course> mList = dbUtils.findAll(Selector.from(
                    User_Course.class).where("type", "=", 0)
                    .and("course_id", "=", id));

            if (mList.size() > 0) {
                return mList.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 根据course_id得到user_course 的user_course_id
     *
     * @param id
     * @return int
     */
    public int getOptionalUserCourseId(int id) {
        try {
            // Same as getUserCourseId(int) but for type 1 enrolments; -1 when there is none.
            List<User_Course> mList = dbUtils.findAll(Selector.from(
                    User_Course.class).where("type", "=", 1)
                    .and("course_id", "=", id));

            if (mList.size() > 0) {
                return mList.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 根据course_id得到user_course 的user_course_id
     *
     * @param course_id
     * @return int
     */
    public int getUserCourseId(int course_id, int assign_id) {

        try {
            // Logs both ids under the tag "info" before the lookup.
            Log.i("info", course_id + ":" + assign_id);
            // Requires class_id = 0 as well as matching course and assignment; -1 when nothing
            // matches.
            List<User_Course> mList = dbUtils.findAll(Selector.from(
                    User_Course.class).where("course_id", "=", course_id)
                    .and("assign_id", "=", assign_id)
                    .and("class_id", "=", 0));

            if (mList.size() > 0) {
                return mList.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * @param COURSE_ID
     * @param assign_id
     */
    public void deleteAssignCourse(String COURSE_ID, int assign_id) {
        try {
            // Removes assign rows matching both the course_id text and the assign_id.
            dbUtils.delete(Assign.class,
                    WhereBuilder.b("course_id", "=", COURSE_ID).and("assign_id", "=", assign_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程usercourseId得到当前用户的课程进度
     *
     * @param user_course_id
     * @return double
     */
    public double getprogress(int user_course_id) {
        double progress = 0;
        try {
            // Stored progress of the first enrolment with this user_course_id, or 0.
            User_Course mUser_Course = dbUtils.findFirst(Selector.from(
                    User_Course.class).where("user_course_id", "=", user_course_id));
            if (mUser_Course != null) {
                progress = mUser_Course.getProgress();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return progress;
    }

    public int getUserCourseAssignId(int COURSE_ID, String assign_name) {
        try {
            // assign_id of the first enrolment matching both course and assign_name; -1 when none.
            List<User_Course> mList = dbUtils.findAll(Selector.from(
                    User_Course.class).where("course_id", "=", COURSE_ID)
                    .and("assign_name", "=", assign_name));
            if (mList.size() > 0) {
                return mList.get(0).getAssign_id();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean getAssignName(String assign_name) {
        boolean flag = false;
        try {
            // True when any assign row carries this name.
            List<Assign> list = dbUtils.findAll(Selector.from(Assign.class)
                    .where("assign_name", "=", assign_name));
            if (list != null && list.size() > 0) {
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public int getSession_time(int user_course_id, String course_sco_id) {
        int session_time = 0;
        Scorm_Sync mScorm_Sync = null;
        try {
            // Stored session_time for one SCO and enrolment, or 0 when no row exists;
            // getprogressBar divides this value by 60.
            mScorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("user_course_id", "=", user_course_id)
                    .and("course_sco_id", "=", course_sco_id));
            if (mScorm_Sync != null) {
                session_time = mScorm_Sync.getSession_time();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return session_time;
    }

    public int getLearn_times(int user_course_id, String course_sco_id) {
        int learn_times = 0;
        Scorm_Sync mScorm_Sync = null;
        try {
            // Stored learn_times, or 0 when there is no row; the increment methods add 1 to this.
            mScorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("user_course_id", "=", user_course_id)
                    .and("course_sco_id", "=", course_sco_id));
            if (mScorm_Sync != null) {
                learn_times = mScorm_Sync.getLearn_times();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return learn_times;
    }

    public int getLesson_location(int user_course_id, String course_sco_id) {

        int lesson_location = 0;
        Scorm_Sync mScorm_Sync = null;
        try {
            // Stored lesson_location, or 0 when there is no row or the query fails.
            mScorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("user_course_id", "=", user_course_id)
                    .and("course_sco_id", "=", course_sco_id));
            if (mScorm_Sync != null) {
                lesson_location = mScorm_Sync.getLesson_location();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lesson_location;
    }

    /**
     * 获取所有该上传的信息
     *
     * @return List<Scorm_Sync>
     */
    public List<Scorm_Sync> getScormSync() {
        List<Scorm_Sync> list = new ArrayList<Scorm_Sync>();
        try {
            // Deletes scorm_sync rows whose enrolment no longer exists in user_course, so the rows
            // returned below belong only to current enrolments; the delete runs on every call.
            String sql = "delete from scorm_sync where scorm_sync.user_course_id not in (select user_course_id from user_course)";
            dbUtils.getDatabase().execSQL(sql);
            // Keeps rows with a session_time above 0 that also match the course_sco_id pattern.
            list = dbUtils.findAll(Selector.from(Scorm_Sync.class)
                    .where("session_time", ">", "0")
                    .and("course_sco_id", "like", "%_%"));
            list.size();
        } catch (DbException e) {
        }
        return list;
    }

    /**
     * 获取所有该上传的信息
     *
     * @param course_id,user_course_id
     * @return List<Scorm_Sync>
     */
    public List<Scorm_Sync> getInfo(int course_id, int user_course_id) {
        List<Scorm_Sync> list = new ArrayList<Scorm_Sync>();
        try {
            // Filters on the course_id column that saveScormSync copies from the Scorm row.
            list = dbUtils.findAll(Selector.from(Scorm_Sync.class).where(
                    "session_time", ">", 0)
                    .and("course_id", "=", course_id)
                    .and("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据course_sco_id得到sco_id
     *
     * @param course_sco_id
     * @return String
     */
    public String getScoID(String course_sco_id) {
        Scorm mScorm = null;
        String sco_id = "";
        try {
            // sco_id of the SCO, or "" when the row is missing or the query fails.
            mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where(
                    "course_sco_id", "=", course_sco_id));
            if (mScorm != null) {
                sco_id = mScorm.getSco_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return sco_id;
    }

    /**
     * 是否有学习记录
     *
     * @param course_sco_id，user_course_id
     * @return boolean
     */
    private boolean isHaveScormSync(String course_sco_id, int user_course_id) {
        Scorm_Sync mScorm_Sync = null;
        try {
            // Existence check that every update method below makes before choosing between update
            // and insert.
            mScorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("course_sco_id", "=", course_sco_id)
                    .and("user_course_id", "=", user_course_id));
            if (mScorm_Sync != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存scorm的信息
     */
    private void saveScormSync(int user_course_id, String course_sco_id, String last_learn_time, int learn_times, int lesson_location, int session_time) {
        // Builds a new progress row from the given values; the other fields keep their bean
        // defaults.
        Scorm_Sync mScorm_Sync = new Scorm_Sync();
        mScorm_Sync.setCourse_sco_id(course_sco_id);
        mScorm_Sync.setLast_learn_time(last_learn_time);
        mScorm_Sync.setLearn_times(learn_times);
        mScorm_Sync.setLesson_location(lesson_location);
        mScorm_Sync.setSession_time(session_time);
        mScorm_Sync.setUser_course_id(user_course_id);
        try {
            // course_id is copied from the Scorm row so that course-level queries such as getInfo
            // and setScoTime find this row; with no Scorm row, course_id keeps its default.
            Scorm mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where(
                    "course_sco_id", "=", course_sco_id));
            if (mScorm != null) {
                mScorm_Sync.setCourse_id(mScorm.getCourse_id());
            }
            dbUtils.save(mScorm_Sync);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前的学习次数
     *
     * @param course_sco_id ,current_Study_Times
     */
    public void updateScorm(String course_sco_id, int current_Study_Times, int user_course_id) {
        // Updates learn_times when a row exists for this SCO and enrolment, otherwise inserts a
        // row in which only learn_times is set.
        boolean Is_Have_ScormSync = isHaveScormSync(course_sco_id, user_course_id);
        if (Is_Have_ScormSync) {
            String sql = "update scorm_sync set learn_times= ? where course_sco_id = ? and user_course_id= ?";
            SQLiteDatabase db = dbUtils.getDatabase();
            Object[] bindArgs = {current_Study_Times, course_sco_id, user_course_id};
            db.execSQL(sql, bindArgs);
        } else {
            saveScormSync(user_course_id, course_sco_id, "", current_Study_Times, 0, 0);
        }
    }

    /**
     * 更新当前学习时间
     *
     * @param course_sco_id，study_duration
     */

    public void updateCurrentStudyDuration(String course_sco_id, int study_duration, int user_course_id) {
        // Updates session_time on an existing row, otherwise inserts a row with only session_time
        // set.
        boolean Is_Have_ScormSync = isHaveScormSync(course_sco_id, user_course_id);
        if (Is_Have_ScormSync) {
            String sql = "update scorm_sync set session_time= ? where course_sco_id = ? and user_course_id= ?";
            SQLiteDatabase db = dbUtils.getDatabase();
            Object[] bindArgs = {study_duration, course_sco_id, user_course_id};
            db.execSQL(sql, bindArgs);
        } else {
            saveScormSync(user_course_id, course_sco_id, "", 0, 0, study_duration);
        }
    }


    /**
     * 学习次数加一
     * @param mScorm
     * @param user_course_id
     */
    public void updateLearnTimes(Scorm mScorm, int user_course_id) {
        // Reads the current learn_times and writes it plus one; with no row, getLearn_times
        // returns 0, so the inserted row starts at 1.
        boolean Is_Have_ScormSync = isHaveScormSync(
                mScorm.getCourse_sco_id(), user_course_id);
        if (Is_Have_ScormSync) {
            String sql = "update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?";
            SQLiteDatabase db = dbUtils.getDatabase();
            Object[] bindArgs = {
                    getLearn_times(user_course_id, mScorm.getCourse_sco_id()) + 1, mScorm.getCourse_sco_id(), user_course_id};
            db.execSQL(sql, bindArgs);
        } else {
            saveScormSync(
                    user_course_id,
                    mScorm.getCourse_sco_id(),
                    "",
                    getLearn_times(user_course_id,
                            mScorm.getCourse_sco_id()) + 1, 0, 0);
        }
    }

    /**
     * 更新课程下的session_time
     *
     * @param session_time，course_sco_id ,user_course_id
     */

    public void updateScoSessionTime(int session_time, String course_sco_id, int user_course_id) {
        // Same write as updateCurrentStudyDuration, with the arguments in a different order.
        boolean Is_Have_ScormSync = isHaveScormSync(course_sco_id, user_course_id);
        if (Is_Have_ScormSync) {
            String sql = "update scorm_sync set session_time=? where course_sco_id=? and user_course_id=?";
            SQLiteDatabase db = dbUtils.getDatabase();
            Object[] bindArgs = {session_time, course_sco_id, user_course_id};
            db.execSQL(sql, bindArgs);
        } else {
            saveScormSync(user_course_id, course_sco_id,
                    "", 0, 0,
                    session_time);
        }
    }

    /**
     * 更新学习位置和最后学习时间
     *
     * @param lesson_location，last_learn_time，course_sco_id，user_course_id
     */
    public void updateScormJL(int lesson_location, String last_learn_time, String course_sco_id, int user_course_id) {
        // Writes lesson_location and last_learn_time together in one update, or inserts a row that
        // carries only those two values.
        boolean Is_Have_ScormSync = isHaveScormSync(course_sco_id, user_course_id);
        if (Is_Have_ScormSync) {
            String sql = "update scorm_sync set lesson_location=? , last_learn_time = ? where course_sco_id=? and user_course_id=?";
            SQLiteDatabase db = dbUtils.getDatabase();
            Object[] bindArgs = {lesson_location, last_learn_time, course_sco_id, user_course_id};
            db.execSQL(sql, bindArgs);
        } else {
            saveScormSync(user_course_id, course_sco_id, last_learn_time, 0, lesson_location, 0);
        }
    }

    /**
     * 一个SCO的学习次数加一
     *
     * @param course_sco_id
     */
    public void updateSingleLearnTimes(String course_sco_id, int user_course_id) {
        Scorm mScorm = null;
        try {
            // The Scorm lookup supplies the course_sco_id passed to getLearn_times; the count is
            // then incremented as in updateLearnTimes.
            mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where(
                    "course_sco_id", "==", course_sco_id));

        } catch (DbException e) {
            e.printStackTrace();
        }
        boolean Is_Have_ScormSync = isHaveScormSync(course_sco_id, user_course_id);
        if (Is_Have_ScormSync) {
            String sql = "update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?";
            SQLiteDatabase db = dbUtils.getDatabase();
            Object[] bindArgs = {
                    getLearn_times(user_course_id, mScorm.getCourse_sco_id()) + 1, course_sco_id, user_course_id};
            db.execSQL(sql, bindArgs);
        } else {
            saveScormSync(
                    user_course_id,
                    course_sco_id,
                    "",
                    getLearn_times(user_course_id,
                            mScorm.getCourse_sco_id()) + 1, 0, 0);
        }
    }


    public void setScoTime(int course_id, int user_course_id) {
        // Zeroes learn_times and session_time on every scorm_sync row of the enrolment whose
        // course_id matches; rows saved without a matching Scorm row keep whatever course_id they
        // were given and are not reached.
        String sql = "update scorm_sync set learn_times=0, session_time=0 where course_id=? and user_course_id=?";
        SQLiteDatabase db = dbUtils.getDatabase();
        Object[] bindArgs = {course_id, user_course_id};
        db.execSQL(sql, bindArgs);
    }


    public void updateElectiveScorm(String course_id, int user_course_id) {
    }

    /**
     * 删除该用户课程的所有学习记录
     *
     * @param course_id
     * @param user_course_id
     */
    public void updateScorm(String course_id, int user_course_id) {
        try {
            // The filter uses only user_course_id, so every SCO progress row of that enrolment is
            // removed.
            dbUtils.delete(Scorm_Sync.class,
                    WhereBuilder.b("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程ID查询用户课程类型
     *
     * @param id
     * @return List<User_Course>
     */
    public List<User_Course> getuserCourseTypeList(int id) {
        List<User_Course> list = new ArrayList<User_Course>();
        try {
            // All enrolments of the course, in ascending type order.
            list = dbUtils.findAll(Selector.from(User_Course.class).where(
                    "course_id", "=", id).orderBy("type"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean isNoticeInfoWith(int id) {
        try {
            // Existence check for a notice_info row by id; a failed query reports false.
            NoticeInfo mNoticeInfo = dbUtils.findFirst(Selector.from(
                    NoticeInfo.class).where("id", "=", id));
            if (mNoticeInfo != null) {
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 更新是否阅读消息
    public void updateInfoIsRead(int id) {
        // Sets is_read to 1 on one notice_info row; an unknown id changes nothing.
        String sql = "update notice_info set is_read = 1 where id = '" + id
                + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<NoticeInfo> getNoticeInfo() {
        List<NoticeInfo> list = new ArrayList<NoticeInfo>();
        try {
            // Every notice_info row that is still unread.
            list = dbUtils.findAll(Selector.from(NoticeInfo.class).where(
                    "is_read", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取所有课程ID
     *
     * @return
     */
    public List<Scorm_Sync> getCourseID() {
        // One scorm_sync row per user_course_id among rows with a session_time above 0.
        String sql = "select * from scorm_sync where scorm_sync.session_time >0 group by user_course_id";
        List<Scorm_Sync> list = new ArrayList<Scorm_Sync>();
        try {
            list = dbUtils.findAll(Scorm_Sync.class, sql);
            list.size();
        } catch (DbException e) {
        }
        return list;
    }

    // 转义单引号，使值能安全放入SQL字符串常量中
    private static String escapeSql(String value) {
        // Doubles every single quote so the value stays inside one SQL string literal, turning
        // it's into it''s; String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    // 已是完整的SQL字符串常量则原样使用，否则转义后加单引号
    private static String quoteSqlLiteral(String value) {
        // A null value becomes the SQL keyword NULL rather than a quoted string.
        if (value == null) {
            return "NULL";
        }
        // A value that is already a single-quoted literal whose inner quotes are all doubled
        // passes unchanged, so "'a''b'" stays as given, while "a'b" falls through and becomes
        // "'a''b'".
        if (value.matches("'(?:[^']|'')*'")) {
            return value;
        }
        return "'" + escapeSql(value) + "'";
    }

}
