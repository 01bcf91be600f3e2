package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.CourseServer;

/** throwaway: b5's screens to PNGs */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class B5ShotTest {
	private final CourseServer server = new CourseServer();

	@Before
	public void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
		Encrypt.saveUserInfo(app, "{status:1,system_uuid:'jxgbwlxy',is_class_teacher:'1',user:{id:1001,realname:'张三',uuid:'u1001',status:1}}");
		String dir = MyApplication.getUserJsonDir();
		write(dir + "/user_class.json", "{status:1,user_class:[{id:7,uuid:'c7',class_name:'2024年春季处级干部进修班',status:0},{id:8,uuid:'c8',class_name:'2023年秋季培训班',status:1}]}");
		write(dir + "/c7_group.json", "{status:1,group:[{id:71,uuid:'g71',name:'第一小组'},{id:72,uuid:'g72',name:'第二小组'}]}");
		write(dir + "/c7_photo.json", "{status:1,photo:[{id:1,user_id:1001,url:'/upload/photo/a.jpg',zan:0,zan_count:3},{id:2,user_id:1002,url:'/upload/photo/b.jpg',zan:1,zan_count:5}]}");
		write(dir + "/course.json", "{status:1,schedule:[{course_date:'2024年03月05日',course_time:'09:00-11:30',course_name:'开班式',teacher:'陈明',address:'一号楼'},{course_date:'2024年03月05日',course_time:'14:00-16:30',course_name:'党史专题',teacher:'赵强',address:'二号楼'},{course_date:'2099年03月06日',course_time:'09:00-11:30',course_name:'公文写作',teacher:'刘芳',address:'一号楼'}]}");
		write(dir + "/c7_user.json", "{status:1,user:[{realname:'张三',sex:'男',folk:'汉族',email:'zs@example.com',mobile:'13800000001',avatar:''},{realname:'李四',sex:'女',folk:'汉族',email:'ls@example.com',mobile:'13800000002',avatar:''}]}");
		write(dir + "/c7_resource.json", "{status:1,resource:[{id:'r1',name:'开班须知',url:'/upload/res/a.pdf',create_time:'2024-03-01'}]}");
		write(dir + "/Hchat.json", "{status:1,chat:[{id:1,user_id:1002,realname:'李四',content:'大家好',create_time:'2024-03-05 09:00:00'},{id:2,user_id:1001,realname:'张三',content:'你好',create_time:'2024-03-05 09:01:00'}],del:[]}");
		com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper db = com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.getInstance(app);
		com.callerix.cloudclassroom_jxgbwlxy_pad.util.Parse parse = new com.callerix.cloudclassroom_jxgbwlxy_pad.util.Parse(app);
		System.out.println("photos " + parse.getPhotos(dir + "/c7_photo.json", "c7", db).size());
		System.out.println("res " + parse.getResource(dir + "/c7_resource.json", "c7", db).size());
		parse.ParserChats(dir + "/Hchat.json", db, "c7");
	}

	@After
	public void stop() throws Exception {
		server.stop();
		Field instance = com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void write(String path, String json) throws Exception {
		Files.write(new File(path).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private static void idle() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/b5_" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Intent classIntent(Class<?> c) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("position", 1).putExtra("class_id", "7").putExtra("name", "2024年春季处级干部进修班").putExtra("uuid", "c7");
		Bundle bun = new Bundle();
		bun.putInt("group_id", 7);
		bun.putString("uuid", "c7");
		bun.putString("name", "同学名单");
		i.putExtra("bun", bun);
		return i;
	}

	@Test
	public void shots() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		
		((android.support.v4.app.FragmentTabHost) main.findViewById(com.callerix.cloudclassroom_jxgbwlxy_pad.R.id.tabhost)).setCurrentTab(3);
		shot(main, "class");
		shot(Robolectric.buildActivity(ClassDetailActivity.class, classIntent(ClassDetailActivity.class)).setup().get(), "detail");
		shot(Robolectric.buildActivity(TeachSchdeulActivity.class, classIntent(TeachSchdeulActivity.class)).setup().get(), "schedule");
		shot(Robolectric.buildActivity(GroupListActivity.class, classIntent(GroupListActivity.class)).setup().get(), "group");
		shot(Robolectric.buildActivity(TeachResActivity.class, classIntent(TeachResActivity.class)).setup().get(), "res");
		shot(Robolectric.buildActivity(ChatActivity.class, classIntent(ChatActivity.class)).setup().get(), "chat");
		shot(Robolectric.buildActivity(PhotoViewActivity.class, classIntent(PhotoViewActivity.class)).setup().get(), "photo");
	}
}
