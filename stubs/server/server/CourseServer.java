// Stands in for the course server (/tm/device/*.do and the courseware under /tm/course/), answering
// from stubs/server/data.json and media/. Tests: int port = new CourseServer().start(0), then
// http.proxyHost=127.0.0.1 and http.proxyPort=port; stop() at the end.
package server;

import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the course server of the app (www.*.example/tm, every host alike): the app reaches it
 * through the JVM's http proxy (http.proxyHost=127.0.0.1, http.proxyPort=port), so the request line is
 * absolute; one handler dispatches on the URI's path and ignores the host. Parameters come from the
 * query string and the form-encoded or multipart body. Answers are built from stubs/server/data.json (read by each
 * new server; paths are relative to the project root, Maven's working directory) and the request;
 * changes live in memory for the server's life.
 *
 * Path (/tm/device/...)  Params               Answer
 * login.do               username, password   {status, message, weakPwd, tips, system_uuid, is_class_teacher,
 *                        (DesUtil-encrypted)   user:{id, status, message, uuid, realname, avatar, mobile, clientid}}
 *                                             status 0 + message: unknown name or wrong password (no user block).
 *                                             A disabled user (data status 0): status 1, user.status 0, user.message.
 *                                             Right password, user enabled: a new clientid; the user counts as online.
 * user_status.do         user_id              {status:"1"|"0" (0: unknown or disabled), message,
 *                                              clientid (that of the user's last login; absent if none)}
 * version_check.do       version, device      text "1:<message>" when the device's newest version in data is
 *                                             higher than version (dotted numbers), else "0"
 * stat.do                -                    {courseCount:"<courses not deleted>", onlineCount:"<users logged in>"}
 * info!pop.do            -                    {status:1, info:[{id, title, create_time}]}   (data "info")
 * user_course!all.do     user_id              {status:1, course:[the enrolled courses, data fields + elective_count],
 *                                              user_course:[{user_course_id, course_id, assign_id, assign_name, class_id,
 *                                              type (0 required, 1 elective), status (1 done), complete_year,
 *                                              elective_time, progress (0-1)}], assign:[{assign_id, assign_name, course_id}
 *                                              of the user's batches]}; unknown user: {status:0, message}
 * teacher_class.do       user_id              {status:1, user_class:[{id, uuid, class_name, status (0 open, 1 ended)}]}:
 *                                             the classes whose teacher_id is the user (data "clazz")
 * user_class.do          user_id              the same for the classes whose members hold the user
 * clazz.do               user_id              {status:1, clazz:[...]}: every class
 * clazz!schedule.do      class_id             {status:1, schedule:[{course_date ("yyyy年MM月dd日"), course_time, course_name,
 *                                             teacher, address}]}   (data "schedule" of the class)
 * clazz!user.do          class_id             {status:1, user:[{realname, sex, folk, email, mobile, avatar}]}: the class's
 *                                             members (data "users" + "profile")
 * group!list.do          class_id             {status:1, group:[{id, uuid, name}]}: the class's study groups (data "groups")
 * group!user.do          group_id             {status:1, user:[...]} as clazz!user.do, the group's members
 * resource.do            relation_id          {status:1, resource:[{id, name, category, url, create_time}]} of the class uuid
 * chat.do                relation_id, id,     {status:1, chat:[{id, user_id, realname, avatar, content, create_time}]: the
 *                        count                 newest count messages of the class uuid with an id above id,
 *                                              del:[ids of its messages deleted on the server (data deleted 1)]}
 * chat!submit.do         relation_id, user_id, adds the message (next id, the time now), then answers as chat.do with
 *                        content, id           every message after id; unknown user: {status:0}
 * photo.do               relation_id, user_id {status:1, photo:[{id, user_id, url, zan (1: the user liked it), zan_count}]}
 * photo!delete.do        photo_id, user_id,   text "1" when the class uuid has the photo and the user posted it (it is
 *                        uuid                  removed), else "0"
 * user_course.do         user_id              the same as user_course!all.do
 * course!assign.do       user_id              {status:1, course:[courses of the user's required enrolments not yet
 *                                              completed, + elective_count], assign:[{assign_id, assign_name, course_id}
 *                                              of those enrolments]}; unknown user: {status:0, message}
 * user_record.do         user_id, year        {status:1, required_period, elective_period, class_course_period}: the
 *                                              periods of the user's courses completed in that year (complete_year),
 *                                              as class (class_id set), required (type 0) or elective hours
 * course!unelective.do   user_id, course_id   removes the user's running elective enrolment of the course:
 *                                              {status:1, message, elective_count (the course's new count)};
 *                                              none: {status:0, message}
 *
 * recommend.do           user_id, device      {status:1, recommend_big:[{type (1 course, 2 subject, 3 link), param (course or subject
 *                                             id), category_name (the subject's name), logo2, url}] (data "banner"),
 *                                             recommend_small:[{category_name (the channel's name), course:[{course_id,
 *                                             course_name, logo2}] (its first 5)}] per data "channels",
 *                                             recommend_teacher:{category_name, teacher:[{id, teacher_name, teacher_type, avatar}]}}
 * category.do            user_id              {status:1, category_group:[{category:[{id, name}]}]}   (data "categories"; id 0 micro)
 * subject.do             user_id, category_id {status:1, subject:[{id, name, logo2, create_time, type (2 micro), course_count,
 *                                             total_period (minutes: 60 per course period)}]}: the category's subjects
 * subject!microcourse.do user_id              the same for every subject of type 2
 * course!list.do         user_id, subject_id  {status:1, course:[courses + elective_count]}: those whose category (a list of
 *                                             subject ids) holds subject_id
 * channel!newCourse.do   user_id, type, date  the same, newest first: type 1 created in the last <date> days, type 2 in the
 *                                             month <date> (yyyy-MM)
 * channel!hot.do         user_id              the same, most elected first (channel 2)
 * channel!course.do      user_id, channel_id  the same: channel 1 newest, 2 hot, other ids the courses of data "channel" by sn
 * teacher!course.do      user_id, teacher_id  the same: the courses whose lecturer is the teacher's name
 * search.do              user_id, keyword     the same: the courses whose course_name or lecturer holds the keyword
 * teacher.do             -                    {status:1, teacher:[{id, teacher_name, teacher_type (院内, 大讲堂, 院外), avatar}]}
 * notice.do              user_id              {status:1, notice:[{id, uuid, content, create_time}]}: those to everyone
 *                                             (uuid = system_uuid) and to the user (the user's uuid); unknown user: status 0
 * change_password!getSms.do  login_name, mobile: a new 6-digit code for that name and mobile, kept in smsCodes (the
 *                                             SMS gateway is outside): {status:1, message}; unknown name or not the
 *                                             user's mobile: {status:0, message}
 * change_password!updatePwd.do  login_name, mobile, code, new_password (plain): with the code sent to that name and
 *                                             mobile the password changes (weakPwd: it breaks the tips rule) and the code
 *                                             is spent: {status:1, message}; else {status:0, message}
 * discuss!list.do        user_id              {status:1, thread:[{id, title, realname, create_time, reply_count}]} newest
 *                                             first (data "discuss"); unknown user: {status:0, message}
 * discuss!thread.do      id                   {status:1, title, realname, create_time, content, reply:[{realname, content,
 *                                             create_time}]}; unknown id: {status:0, message}
 * pdf.do                 name (query)         {status:"1", url} of that document (data "pdf"), else {status:"0"}
 * study_sync.do          user_id, course_id,  data: [{course_sco_id, session_time (s), learn_times, lesson_location,
 *                        user_course_id, uuid, last_learn_time}]: added to the user's row of that course and item in
 *                        data                  data "study_record" (times summed, place and time replaced): text "1";
 *                                              unknown user: "0"
 * upload_avatar.do       multipart: user_id, {status:1, avatar:"/avatar/<user_id>_<n>.jpg"}: the image is stored, becomes the
 *                        image (a file)        user's avatar and is served at /tm<avatar>; unknown user or not an image: {status:0}
 * reset_password.do      login_name,          text "1" when that login name's user has that realname (the password goes
 *                        user_name             back to the one the user had before the server first changed it), else "0"
 * course.do              user_id, course_id   {status:1, course:[the course + elective_count], scorm:[its chapters
 *                                             (type 1, group_id "") and items (group_id = the chapter's course_sco_id)]};
 *                                             unknown user or course: {status:0, message}
 * course!elective.do     user_id, course_id   adds an elective enrolment (type 1, assign 0, the next user_course_id):
 *                                             {status:1, message, elective_count, user_course:{user_course_id, course_id,
 *                                             assign_id, class_id, type, status, complete_year, elective_time, progress}};
 *                                             unknown user or course, or already enrolled: {status:0, message}
 * course_note.do         user_id, course_id   text: the user's note on the course (data "course_note"), "" if none
 * course_note!save.do    user_id, course_id,  text "1": the note replaces the user's note on a course the user is
 *                        note                  enrolled in; "0" otherwise
 * App: /tm/app/CloudClassRoom_Pad.apk: media/CloudClassRoom_Pad.apk (the app's package, version 1.1, unsigned).
 * Avatars: /tm/avatar/<file> (stored by upload_avatar.do): the uploaded bytes.
 * Logos: /tm/logo/... (a logo2 or avatar path of the data): a plain 160x120 PNG in a colour of its own.
 * Courseware: /tm/course/<course_no>/<dir>/<file>, dir = the first segment of one of the course's sco_url:
 *   1.mp4 (courseware_type 1, 3), 1_L.mp4 and 1_H.mp4 (type 1 with definition 1): a placeholder, the line
 *         "video <course_no>/<dir>/<file>" repeated (no player here decodes video);
 *   1.pdf (type 2): media/1.pdf;  data.zip (type 3): media/split/* zipped (data.xml lists the parts' PDFs);
 *   the item's page (its sco_url, type 5): a plain HTML page headed with the item's name.
 * Class files: /tm/<url> of a resource or a data "pdf" document: media/1.pdf; of a photo: a plain JPEG in the photo's colour, 640x480,
 *   or 160x120 for its thumbnail (the file name prefixed "s_").
 *   "Range: bytes=N-" answers 206 with the rest. Anything else: 404.
 */
public class CourseServer {
	public static final File DIR = new File("stubs/server");

	/** The data, changed in place by the requests (tests may read or change it too). */
	public final JsonObject data;
	/** The /tm/device/ paths asked so far, in order (tests may read it). */
	public final List<String> asked = new CopyOnWriteArrayList<String>();
	/** user id -> clientid of that user's last login */
	final Map<Integer, String> clients = new HashMap<Integer, String>();
	/** data.zip of the split courseware: media/split zipped once */
	private final byte[] dataZip;
	private HttpServer http;
	private ExecutorService pool;
	private int logins;
	/** the avatars uploaded: path -> image bytes */
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	/** the files of the multipart request being answered: field name -> bytes */
	private Map<String, byte[]> files;
	/** "login_name mobile" -> the SMS code last sent there (tests read it: the gateway is outside) */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** user id -> the password the user had before the server first changed it (reset_password.do puts it back) */
	private final Map<Integer, JsonElement> firstPasswords = new HashMap<Integer, JsonElement>();

	public CourseServer() {
		try (Reader r = new InputStreamReader(new FileInputStream(new File(DIR, "data.json")), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (File file : new File(DIR, "media/split").listFiles()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(Files.readAllBytes(file.toPath()));
					zip.closeEntry();
				}
			}
			dataZip = out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Listens on 127.0.0.1:port (0: any free port) and returns the bound port. */
	public int start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = new CourseServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("course server on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex);
			if (path.startsWith("/tm/course/")) {
				byte[] file = courseware(path.substring("/tm/course/".length()).split("/"));
				if (file == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					sendRange(ex, file);
				return;
			}
			if (path.startsWith("/tm/logo/")) {
				byte[] png = logo(path.substring(3));
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			if (path.equals("/tm/app/CloudClassRoom_Pad.apk")) {
				send(ex, 200, "application/vnd.android.package-archive",
						Files.readAllBytes(new File(DIR, "media/CloudClassRoom_Pad.apk").toPath()));
				return;
			}
			if (path.startsWith("/tm/avatar/")) {
				byte[] image = avatars.get(path.substring(3));
				send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
				return;
			}
			if (path.startsWith("/tm/upload/")) {
				byte[] file = upload(path.substring(3));
				if (file == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					sendRange(ex, file);
				return;
			}
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				p.putAll(params(new String(body, StandardCharsets.UTF_8)));
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
			Object answer;
			asked.add(path.substring(path.lastIndexOf('/') + 1));
			synchronized (this) {
				this.files = files;
				answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
			}
			if (answer == null)
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, answer instanceof JsonElement ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8",
						answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** The answer of a /tm/device/ path (a JsonObject or a String), null for an unknown one. */
	private Object answer(String name, Map<String, String> p) throws Exception {
		switch (name) {
		case "login.do":
			return login(p.get("username"), p.get("password"));
		case "user_status.do": {
			JsonObject u = byId(array("users"), "id", num(p.get("user_id")));
			JsonObject o = new JsonObject();
			boolean on = u != null && u.get("status").getAsInt() == 1;
			o.addProperty("status", on ? "1" : "0");
			o.addProperty("message", u == null ? "用户不存在" : on ? "" : u.get("message").getAsString());
			if (u != null && clients.containsKey(u.get("id").getAsInt()))
				o.addProperty("clientid", clients.get(u.get("id").getAsInt()));
			return o;
		}
		case "version_check.do": {
			JsonObject newest = null;
			for (JsonElement e : array("versions")) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("device").getAsString().equals(p.get("device"))
						&& (newest == null || compare(v.get("version").getAsString(), newest.get("version").getAsString()) > 0))
					newest = v;
			}
			if (newest != null && compare(newest.get("version").getAsString(), String.valueOf(p.get("version"))) > 0)
				return "1:" + newest.get("message").getAsString();
			return "0";
		}
		case "stat.do": {
			int courses = 0;
			for (JsonElement e : array("courses"))
				if (e.getAsJsonObject().get("deleted").getAsInt() == 0)
					courses++;
			JsonObject o = new JsonObject();
			o.addProperty("courseCount", String.valueOf(courses));
			o.addProperty("onlineCount", String.valueOf(clients.size()));
			return o;
		}
		case "info!pop.do": {
			JsonObject o = ok();
			o.add("info", array("info"));
			return o;
		}
		case "user_course!all.do":
		case "user_course.do":
			return userCourses(num(p.get("user_id")));
		case "course!assign.do":
			return assigned(num(p.get("user_id")));
		case "user_record.do":
			return record(num(p.get("user_id")), String.valueOf(p.get("year")));
		case "course!unelective.do":
			return unelective(num(p.get("user_id")), num(p.get("course_id")));
		case "teacher_class.do":
		case "user_class.do":
		case "clazz.do":
			return classes(name, num(p.get("user_id")));
		case "clazz!schedule.do":
			return list("schedule", "class_id", p.get("class_id"), "schedule", "course_date", "course_time", "course_name",
					"teacher", "address");
		case "clazz!user.do":
			return members("clazz", p.get("class_id"));
		case "group!list.do":
			return list("groups", "class_id", p.get("class_id"), "group", "id", "uuid", "name");
		case "group!user.do":
			return members("groups", p.get("group_id"));
		case "resource.do":
			return list("resource", "relation_id", p.get("relation_id"), "resource", "id", "name", "category", "url",
					"create_time");
		case "chat.do":
			return chats(p.get("relation_id"), num(p.get("id")), num(p.get("count")));
		case "chat!submit.do": {
			if (byId(array("users"), "id", num(p.get("user_id"))) == null)
				return new JsonObject();
			int id = 0;
			for (JsonElement e : array("chat"))
				id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			JsonObject c = new JsonObject();
			c.addProperty("id", id + 1);
			c.addProperty("relation_id", p.get("relation_id"));
			c.addProperty("user_id", num(p.get("user_id")));
			c.addProperty("content", p.get("content"));
			c.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			c.addProperty("deleted", 0);
			array("chat").add(c);
			return chats(p.get("relation_id"), num(p.get("id")), Integer.MAX_VALUE);
		}
		case "photo.do": {
			JsonArray photos = new JsonArray();
			for (JsonElement e : array("photo")) {
				JsonObject ph = e.getAsJsonObject(), o = new JsonObject();
				if (!ph.get("relation_id").getAsString().equals(p.get("relation_id")))
					continue;
				for (String k : new String[] { "id", "user_id", "url" })
					o.add(k, ph.get(k));
				JsonArray zan = ph.getAsJsonArray("zan_users");
				o.addProperty("zan", zan.contains(new JsonPrimitive(num(p.get("user_id")))) ? 1 : 0);
				o.addProperty("zan_count", zan.size());
				photos.add(o);
			}
			JsonObject o = ok();
			o.add("photo", photos);
			return o;
		}
		case "photo!delete.do": {
			JsonArray photos = array("photo");
			for (int i = 0; i < photos.size(); i++) {
				JsonObject ph = photos.get(i).getAsJsonObject();
				if (ph.get("id").getAsInt() == num(p.get("photo_id")) && ph.get("user_id").getAsInt() == num(p.get("user_id"))
						&& ph.get("relation_id").getAsString().equals(p.get("uuid"))) {
					photos.remove(i);
					return "1";
				}
			}
			return "0";
		}
		case "recommend.do":
			return recommend();
		case "category.do": {
			JsonObject group = new JsonObject(), o = ok();
			group.add("category", array("categories"));
			JsonArray groups = new JsonArray();
			groups.add(group);
			o.add("category_group", groups);
			return o;
		}
		case "subject.do":
		case "subject!microcourse.do":
			return subjects(name.equals("subject.do") ? String.valueOf(p.get("category_id")) : null);
		case "course!list.do":
			return courses(c -> inSubject(c, String.valueOf(p.get("subject_id"))), null);
		case "channel!newCourse.do":
			return newCourses(p.get("type"), String.valueOf(p.get("date")));
		case "channel!hot.do":
			return channel(2);
		case "channel!course.do":
			return channel(num(p.get("channel_id")));
		case "teacher!course.do": {
			JsonObject t = byId(array("teachers"), "id", num(p.get("teacher_id")));
			return courses(c -> t != null && c.get("lecturer").equals(t.get("teacher_name")), null);
		}
		case "search.do": {
			String k = p.getOrDefault("keyword", "").trim();
			return courses(c -> !k.isEmpty()
					&& (c.get("course_name").getAsString().contains(k) || c.get("lecturer").getAsString().contains(k)), null);
		}
		case "teacher.do": {
			JsonObject o = ok();
			o.add("teacher", array("teachers"));
			return o;
		}
		case "notice.do":
			return notices(num(p.get("user_id")));
		case "upload_avatar.do":
			return avatar(byId(array("users"), "id", num(p.get("user_id"))), files.get("image"));
		case "reset_password.do":
			return resetPassword(byId(array("users"), "login_name", p.get("login_name")), p.get("user_name"));
		case "change_password!getSms.do":
			return sms(byId(array("users"), "login_name", p.get("login_name")), p.get("login_name") + " " + p.get("mobile"),
					p.get("mobile"));
		case "change_password!updatePwd.do":
			return updatePwd(byId(array("users"), "login_name", p.get("login_name")), p.get("login_name") + " " + p.get("mobile"),
					p.get("code"), p.get("new_password"));
		case "discuss!list.do":
			return threads(num(p.get("user_id")));
		case "discuss!thread.do":
			return thread(num(p.get("id")));
		case "pdf.do": {
			JsonObject doc = byId(array("pdf"), "name", p.get("name")), o = new JsonObject();
			o.addProperty("status", doc == null ? "0" : "1");
			if (doc != null)
				o.add("url", doc.get("url"));
			return o;
		}
		case "course.do":
			return courseDetail(num(p.get("user_id")), num(p.get("course_id")));
		case "course!elective.do":
			return elective(num(p.get("user_id")), num(p.get("course_id")));
		case "course_note.do": {
			JsonObject n = note(num(p.get("user_id")), num(p.get("course_id")));
			return n == null ? "" : n.get("note").getAsString();
		}
		case "course_note!save.do": {
			if (enrolment(num(p.get("user_id")), num(p.get("course_id"))) == null)
				return "0";
			JsonObject n = note(num(p.get("user_id")), num(p.get("course_id")));
			if (n == null) {
				array("course_note").add(n = new JsonObject());
				n.addProperty("user_id", num(p.get("user_id")));
				n.addProperty("course_id", num(p.get("course_id")));
			}
			n.addProperty("note", String.valueOf(p.get("note")));
			return "1";
		}
		case "study_sync.do":
			return studySync(num(p.get("user_id")), num(p.get("course_id")), p.get("data"));
		default:
			return null;
		}
	}

	private static JsonObject answer(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	/** change_password!getSms.do: a new code for the user's own mobile, kept under key. */
	private JsonObject sms(JsonObject u, String key, String mobile) {
		if (u == null)
			return answer(0, "用户名不存在");
		if (!u.get("mobile").getAsString().equals(mobile))
			return answer(0, "手机号与该账号绑定的不一致");
		smsCodes.put(key, String.format("%06d", new Random().nextInt(1000000)));
		return answer(1, "验证码已发送至" + mobile);
	}

	/** change_password!updatePwd.do: the code sent under key changes the password; the code is spent. */
	private JsonObject updatePwd(JsonObject u, String key, String code, String password) {
		if (u == null || code == null || !code.equals(smsCodes.get(key)))
			return answer(0, "验证码错误");
		smsCodes.remove(key);
		firstPasswords.putIfAbsent(u.get("id").getAsInt(), u.get("password"));
		u.addProperty("password", password);
		u.addProperty("weakPwd", password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*") ? 0 : 1);
		return answer(1, "密码修改成功");
	}

	/** discuss!list.do: every thread, newest first, with its poster's name and reply count. */
	private JsonObject threads(int userId) {
		if (byId(array("users"), "id", userId) == null)
			return noUser();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array("discuss")) {
			JsonObject t = e.getAsJsonObject(), o = new JsonObject();
			for (String k : new String[] { "id", "title", "create_time" })
				o.add(k, t.get(k));
			o.add("realname", byId(array("users"), "id", t.get("user_id").getAsInt()).get("realname"));
			o.addProperty("reply_count", t.getAsJsonArray("reply").size());
			list.add(o);
		}
		list.sort(NEWEST);
		JsonArray thread = new JsonArray();
		list.forEach(thread::add);
		JsonObject o = ok();
		o.add("thread", thread);
		return o;
	}

	/** discuss!thread.do: a thread with its replies, each with its poster's name. */
	private JsonObject thread(int id) {
		JsonObject t = byId(array("discuss"), "id", id);
		if (t == null)
			return answer(0, "帖子不存在");
		JsonObject o = ok();
		for (String k : new String[] { "title", "create_time", "content" })
			o.add(k, t.get(k));
		o.add("realname", byId(array("users"), "id", t.get("user_id").getAsInt()).get("realname"));
		JsonArray reply = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("reply")) {
			JsonObject r = e.getAsJsonObject().deepCopy();
			r.add("realname", byId(array("users"), "id", r.remove("user_id").getAsInt()).get("realname"));
			reply.add(r);
		}
		o.add("reply", reply);
		return o;
	}

	/** course.do: the course with its chapters and items. */
	private JsonObject courseDetail(int userId, int courseId) {
		if (byId(array("users"), "id", userId) == null)
			return noUser();
		JsonObject c = byId(array("courses"), "id", courseId);
		if (c == null || c.get("deleted").getAsInt() == 1)
			return answer(0, "课程不存在");
		JsonArray course = new JsonArray(), scorm = new JsonArray();
		course.add(course(courseId));
		for (JsonElement e : array("scorm"))
			if (e.getAsJsonObject().get("course_id").getAsInt() == courseId)
				scorm.add(e);
		JsonObject o = ok();
		o.add("course", course);
		o.add("scorm", scorm);
		return o;
	}

	/** course!elective.do: enrols the user in the course as an elective. */
	private JsonObject elective(int userId, int courseId) {
		if (byId(array("users"), "id", userId) == null)
			return noUser();
		if (byId(array("courses"), "id", courseId) == null)
			return answer(0, "课程不存在");
		if (enrolment(userId, courseId) != null)
			return answer(0, "您已选修这门课程");
		int id = 0;
		for (JsonElement e : array("user_course"))
			id = Math.max(id, e.getAsJsonObject().get("user_course_id").getAsInt());
		JsonObject uc = new JsonObject();
		uc.addProperty("user_course_id", id + 1);
		uc.addProperty("user_id", userId);
		uc.addProperty("course_id", courseId);
		uc.addProperty("assign_id", 0);
		uc.addProperty("class_id", 0);
		uc.addProperty("type", 1);
		uc.addProperty("status", 0);
		uc.addProperty("complete_year", "");
		uc.addProperty("elective_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		uc.addProperty("progress", 0);
		array("user_course").add(uc);
		JsonObject o = answer(1, "选课成功"), row = uc.deepCopy();
		row.remove("user_id");
		o.add("elective_count", course(courseId).get("elective_count"));
		o.add("user_course", row);
		return o;
	}

	/** The user's enrolment of the course, null if none. */
	private JsonObject enrolment(int userId, int courseId) {
		for (JsonElement e : array("user_course")) {
			JsonObject uc = e.getAsJsonObject();
			if (uc.get("user_id").getAsInt() == userId && uc.get("course_id").getAsInt() == courseId)
				return uc;
		}
		return null;
	}

	/** The user's note on the course (data "course_note"), null if none. */
	private JsonObject note(int userId, int courseId) {
		for (JsonElement e : array("course_note")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("user_id").getAsInt() == userId && n.get("course_id").getAsInt() == courseId)
				return n;
		}
		return null;
	}

	/** study_sync.do: adds each item's record to the user's row of that course and item in data "study_record". */
	private String studySync(int userId, int courseId, String records) {
		if (byId(array("users"), "id", userId) == null)
			return "0";
		for (JsonElement e : JsonParser.parseString(records).getAsJsonArray()) {
			JsonObject r = e.getAsJsonObject(), row = null;
			for (JsonElement s : array("study_record")) {
				JsonObject o = s.getAsJsonObject();
				if (o.get("user_id").getAsInt() == userId && o.get("course_id").getAsInt() == courseId
						&& o.get("course_sco_id").equals(r.get("course_sco_id")))
					row = o;
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("user_id", userId);
				row.addProperty("course_id", courseId);
				row.add("course_sco_id", r.get("course_sco_id"));
				row.addProperty("session_time", 0);
				row.addProperty("learn_times", 0);
				array("study_record").add(row);
			}
			for (String k : new String[] { "session_time", "learn_times" })
				row.addProperty(k, row.get(k).getAsInt() + (r.has(k) ? r.get(k).getAsInt() : 0));
			for (String k : new String[] { "lesson_location", "last_learn_time" })
				if (r.has(k))
					row.add(k, r.get(k));
		}
		return "1";
	}

	/** upload_avatar.do: stores the image as the user's avatar, served at /tm + its path. */
	private JsonObject avatar(JsonObject u, byte[] image) throws Exception {
		if (u == null || image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
			JsonObject o = new JsonObject();
			o.addProperty("status", 0);
			return o;
		}
		String path = "/avatar/" + u.get("id").getAsInt() + "_" + (avatars.size() + 1) + ".jpg";
		avatars.put(path, image);
		u.addProperty("avatar", path);
		JsonObject o = ok();
		o.addProperty("avatar", path);
		return o;
	}

	/** reset_password.do: the user's password back to the one before the server first changed it, when the real name matches. */
	private String resetPassword(JsonObject u, String realname) {
		if (u == null || !u.get("realname").getAsString().equals(realname))
			return "0";
		u.add("password", firstPasswords.getOrDefault(u.get("id").getAsInt(), u.get("password")));
		return "1";
	}

	/** recommend.do: the banners, the first five courses of each channel, the teachers. */
	private JsonObject recommend() {
		JsonArray big = new JsonArray(), small = new JsonArray();
		for (JsonElement e : array("banner")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			if (b.get("type").getAsInt() == 2)
				b.add("category_name", byId(array("subjects"), "id", b.get("param").getAsString()).get("name"));
			big.add(b);
		}
		for (JsonElement e : array("channels")) {
			JsonObject ch = e.getAsJsonObject(), row = new JsonObject();
			JsonArray tiles = new JsonArray();
			for (JsonElement c : channel(ch.get("channel_id").getAsInt()).getAsJsonArray("course")) {
				JsonObject tile = new JsonObject();
				tile.add("course_id", c.getAsJsonObject().get("id"));
				tile.add("course_name", c.getAsJsonObject().get("course_name"));
				tile.add("logo2", c.getAsJsonObject().get("logo2"));
				if (tiles.size() < 5)
					tiles.add(tile);
			}
			row.add("category_name", ch.get("name"));
			row.add("course", tiles);
			small.add(row);
		}
		JsonObject teachers = new JsonObject(), o = ok();
		teachers.addProperty("category_name", "名师风采");
		teachers.add("teacher", array("teachers"));
		o.add("recommend_big", big);
		o.add("recommend_small", small);
		o.add("recommend_teacher", teachers);
		return o;
	}

	/** The courses not deleted (with their elective counts) that keep passes, in that order (null: the data's). */
	private JsonObject courses(Predicate<JsonObject> keep, Comparator<JsonObject> order) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array("courses")) {
			JsonObject c = course(e.getAsJsonObject().get("id").getAsInt());
			if (c.get("deleted").getAsInt() == 0 && keep.test(c))
				list.add(c);
		}
		if (order != null)
			list.sort(order);
		JsonArray course = new JsonArray();
		list.forEach(course::add);
		JsonObject o = ok();
		o.add("course", course);
		return o;
	}

	private static boolean inSubject(JsonObject course, String subjectId) {
		return Arrays.asList(course.get("category").getAsString().split(",")).contains(subjectId);
	}

	private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject c) -> c.get("create_time").getAsString())
			.reversed();

	/** Channel 1: the newest courses; 2: the most elected; others: the courses data "channel" lists, by sn. */
	private JsonObject channel(int id) {
		if (id == 1)
			return courses(c -> true, NEWEST);
		if (id == 2)
			return courses(c -> true, Comparator.comparing((JsonObject c) -> -c.get("elective_count").getAsInt()));
		Map<Integer, Integer> sn = new HashMap<Integer, Integer>();
		for (JsonElement e : array("channel"))
			if (e.getAsJsonObject().get("channel_id").getAsInt() == id)
				sn.put(e.getAsJsonObject().get("course_id").getAsInt(), e.getAsJsonObject().get("sn").getAsInt());
		return courses(c -> sn.containsKey(c.get("id").getAsInt()), Comparator.comparing((JsonObject c) -> sn.get(c.get("id").getAsInt())));
	}

	/** channel!newCourse.do: type 1 the courses of the last date days, type 2 those of the month date (yyyy-MM). */
	private JsonObject newCourses(String type, String date) {
		String from = "1".equals(type) ? LocalDate.now().minusDays(num(date)).toString() : null;
		return courses(c -> from != null ? c.get("create_time").getAsString().compareTo(from) >= 0
				: c.get("create_time").getAsString().startsWith(date + "-"), NEWEST);
	}

	/** The subjects of the category (null: every micro-course subject) with their course count and minutes. */
	private JsonObject subjects(String categoryId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array("subjects")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			if (categoryId == null ? s.get("type").getAsInt() != 2 : !s.get("category_id").getAsString().equals(categoryId))
				continue;
			int minutes = 0;
			JsonArray courses = courses(c -> inSubject(c, s.get("id").getAsString()), null).getAsJsonArray("course");
			for (JsonElement c : courses)
				minutes += c.getAsJsonObject().get("period").getAsInt() * 60;
			s.addProperty("course_count", courses.size());
			s.addProperty("total_period", minutes);
			list.add(s);
		}
		JsonObject o = ok();
		o.add("subject", list);
		return o;
	}

	/** notice.do: the notices to everyone (the system uuid) and to the user (the user's uuid). */
	private JsonObject notices(int userId) {
		JsonObject u = byId(array("users"), "id", userId);
		if (u == null)
			return noUser();
		JsonArray list = new JsonArray();
		for (JsonElement e : array("notice")) {
			JsonElement to = e.getAsJsonObject().get("uuid");
			if (to.equals(data.get("system_uuid")) || to.equals(u.get("uuid")))
				list.add(e);
		}
		JsonObject o = ok();
		o.add("notice", list);
		return o;
	}

	/** A plain PNG in a colour of its own for a logo2 or avatar path that the data hands out, else null. */
	private byte[] logo(String path) throws Exception {
		if (!data.toString().contains("\"" + path + "\""))
			return null;
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.45f, 0.85f));
		g.fillRect(0, 0, 160, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** course!assign.do: the batch rows and courses of the user's required enrolments not completed. */
	private JsonObject assigned(int userId) {
		if (byId(array("users"), "id", userId) == null)
			return noUser();
		JsonArray courses = new JsonArray(), assigns = new JsonArray();
		for (JsonElement e : array("user_course")) {
			JsonObject uc = e.getAsJsonObject();
			if (uc.get("user_id").getAsInt() != userId || uc.get("type").getAsInt() != 0 || uc.get("status").getAsInt() != 0)
				continue;
			for (JsonElement a : array("assign"))
				if (a.getAsJsonObject().get("assign_id").equals(uc.get("assign_id"))
						&& a.getAsJsonObject().get("course_id").equals(uc.get("course_id"))) {
					assigns.add(a);
					courses.add(course(uc.get("course_id").getAsInt()));
				}
		}
		JsonObject o = ok();
		o.add("course", courses);
		o.add("assign", assigns);
		return o;
	}

	/** user_record.do: the periods of the courses the user completed in the year, by kind. */
	private JsonObject record(int userId, String year) {
		if (byId(array("users"), "id", userId) == null)
			return noUser();
		double required = 0, elective = 0, clazz = 0;
		for (JsonElement e : array("user_course")) {
			JsonObject uc = e.getAsJsonObject();
			if (uc.get("user_id").getAsInt() != userId || uc.get("status").getAsInt() != 1
					|| !uc.get("complete_year").getAsString().equals(year))
				continue;
			double period = byId(array("courses"), "id", uc.get("course_id").getAsInt()).get("period").getAsDouble();
			if (uc.get("class_id").getAsInt() != 0)
				clazz += period;
			else if (uc.get("type").getAsInt() == 0)
				required += period;
			else
				elective += period;
		}
		JsonObject o = ok();
		o.addProperty("required_period", required);
		o.addProperty("elective_period", elective);
		o.addProperty("class_course_period", clazz);
		return o;
	}

	/** course!unelective.do: drops the user's running elective enrolment of the course. */
	private JsonObject unelective(int userId, int courseId) {
		for (Iterator<JsonElement> it = array("user_course").iterator(); it.hasNext();) {
			JsonObject uc = it.next().getAsJsonObject();
			if (uc.get("user_id").getAsInt() == userId && uc.get("course_id").getAsInt() == courseId
					&& uc.get("type").getAsInt() == 1 && uc.get("status").getAsInt() == 0) {
				it.remove();
				JsonObject o = ok();
				o.addProperty("message", "退选成功");
				o.add("elective_count", course(courseId).get("elective_count"));
				return o;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("message", "您没有选修这门课程");
		return o;
	}

	private static JsonObject noUser() {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("message", "用户不存在");
		return o;
	}

	private JsonObject login(String name, String password) {
		JsonObject u = byId(array("users"), "login_name", name);
		String plain;
		try {
			plain = DesUtil.decrypt(password);
		} catch (Exception e) {
			plain = null;
		}
		JsonObject o = new JsonObject();
		if (u == null || !u.get("password").getAsString().equals(plain)) {
			o.addProperty("status", 0);
			o.addProperty("message", u == null ? "用户名不存在" : "密码错误");
			return o;
		}
		int id = u.get("id").getAsInt();
		JsonObject user = new JsonObject();
		for (String k : new String[] { "id", "status", "message", "uuid", "realname", "avatar", "mobile" })
			user.add(k, u.get(k));
		if (u.get("status").getAsInt() == 1) {
			clients.put(id, "client" + id + "_" + (++logins));
			user.addProperty("clientid", clients.get(id));
		}
		o.addProperty("status", 1);
		o.addProperty("message", "登录成功");
		o.add("weakPwd", u.get("weakPwd"));
		o.add("tips", data.get("tips"));
		o.add("system_uuid", data.get("system_uuid"));
		o.add("is_class_teacher", u.get("is_class_teacher"));
		o.add("user", user);
		return o;
	}

	private JsonObject userCourses(int userId) {
		if (byId(array("users"), "id", userId) == null) {
			JsonObject o = new JsonObject();
			o.addProperty("status", 0);
			o.addProperty("message", "用户不存在");
			return o;
		}
		JsonArray courses = new JsonArray(), rows = new JsonArray(), assigns = new JsonArray();
		for (JsonElement e : array("user_course")) {
			JsonObject uc = e.getAsJsonObject().deepCopy();
			if (uc.remove("user_id").getAsInt() != userId)
				continue;
			int courseId = uc.get("course_id").getAsInt(), assignId = uc.get("assign_id").getAsInt();
			JsonObject course = course(courseId);
			if (!courses.contains(course))
				courses.add(course);
			for (JsonElement a : array("assign")) {
				JsonObject as = a.getAsJsonObject();
				if (as.get("assign_id").getAsInt() != assignId)
					continue;
				uc.add("assign_name", as.get("assign_name"));
				if (!assigns.contains(as))
					assigns.add(as);
			}
			rows.add(uc);
		}
		JsonObject o = ok();
		o.add("course", courses);
		o.add("user_course", rows);
		o.add("assign", assigns);
		return o;
	}

	/** The classes of teacher_class.do (the user is their teacher), user_class.do (a member) or clazz.do (all). */
	private JsonObject classes(String path, int userId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array("clazz")) {
			JsonObject c = e.getAsJsonObject(), o = new JsonObject();
			if (path.equals("teacher_class.do") && c.get("teacher_id").getAsInt() != userId
					|| path.equals("user_class.do") && !c.getAsJsonArray("members").contains(new JsonPrimitive(userId)))
				continue;
			for (String k : new String[] { "id", "uuid", "class_name", "status" })
				o.add(k, c.get(k));
			list.add(o);
		}
		JsonObject o = ok();
		o.add(path.equals("clazz.do") ? "clazz" : "user_class", list);
		return o;
	}

	/** {status:1, name:[the fields of the rows of the data array whose key is value]} */
	private JsonObject list(String array, String key, String value, String name, String... fields) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array(array)) {
			JsonObject row = e.getAsJsonObject(), o = new JsonObject();
			if (!row.get(key).getAsString().equals(value))
				continue;
			for (String k : fields)
				o.add(k, row.get(k));
			list.add(o);
		}
		JsonObject o = ok();
		o.add(name, list);
		return o;
	}

	/** The members of the class or group with that id, as {status:1, user:[{realname, sex, folk, email, mobile, avatar}]}. */
	private JsonObject members(String array, String id) {
		JsonObject row = byId(array(array), "id", num(id));
		JsonArray list = new JsonArray();
		for (JsonElement m : row == null ? new JsonArray() : row.getAsJsonArray("members")) {
			JsonObject u = byId(array("users"), "id", m.getAsInt()), pr = byId(array("profile"), "user_id", m.getAsInt());
			JsonObject o = new JsonObject();
			for (String k : new String[] { "realname", "mobile", "avatar" })
				o.add(k, u.get(k));
			for (String k : new String[] { "sex", "folk", "email" })
				o.add(k, pr.get(k));
			list.add(o);
		}
		JsonObject o = ok();
		o.add("user", list);
		return o;
	}

	/** chat.do: the newest count messages of the class after id, with its messages deleted on the server. */
	private JsonObject chats(String relation, int after, int count) {
		JsonArray list = new JsonArray(), del = new JsonArray();
		for (JsonElement e : array("chat")) {
			JsonObject c = e.getAsJsonObject();
			if (!c.get("relation_id").getAsString().equals(relation))
				continue;
			if (c.get("deleted").getAsInt() == 1) {
				del.add(c.get("id"));
			} else if (c.get("id").getAsInt() > after) {
				JsonObject u = byId(array("users"), "id", c.get("user_id").getAsInt()), o = new JsonObject();
				for (String k : new String[] { "id", "user_id", "content", "create_time" })
					o.add(k, c.get(k));
				o.add("realname", u.get("realname"));
				o.add("avatar", u.get("avatar"));
				list.add(o);
			}
		}
		while (list.size() > Math.max(count, 0))
			list.remove(0);
		JsonObject o = ok();
		o.add("chat", list);
		o.add("del", del);
		return o;
	}

	/** A class file by its url (see the table above), null when no resource or photo has it. */
	private byte[] upload(String url) throws Exception {
		if (byId(array("resource"), "url", url) != null || byId(array("pdf"), "url", url) != null)
			return Files.readAllBytes(new File(DIR, "media/1.pdf").toPath());
		boolean thumb = url.contains("/s_");
		JsonObject photo = byId(array("photo"), "url", url.replace("/s_", "/"));
		if (photo == null)
			return null;
		BufferedImage img = new BufferedImage(thumb ? 160 : 640, thumb ? 120 : 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(photo.get("color").getAsString(), 16)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The course row with its elective count (the elective enrolments in user_course). */
	JsonObject course(int id) {
		JsonObject c = byId(array("courses"), "id", id).deepCopy();
		int electives = 0;
		for (JsonElement e : array("user_course")) {
			JsonObject uc = e.getAsJsonObject();
			if (uc.get("course_id").getAsInt() == id && uc.get("type").getAsInt() == 1)
				electives++;
		}
		c.addProperty("elective_count", electives);
		return c;
	}

	/** The bytes of a courseware file, null when the course, the item folder or the file is not there. */
	private byte[] courseware(String[] part) throws Exception {
		if (part.length != 3)
			return null;
		JsonObject c = byId(array("courses"), "course_no", part[0]);
		if (c == null)
			return null;
		boolean item = false;
		for (JsonElement e : array("scorm")) {
			JsonObject s = e.getAsJsonObject();
			item |= s.get("course_id").equals(c.get("id")) && s.get("sco_url").getAsString().split("/")[0].equals(part[1])
					&& !part[1].isEmpty();
		}
		if (!item)
			return null;
		int type = c.get("courseware_type").getAsInt();
		boolean hd = type == 1 && c.get("definition").getAsInt() == 1;
		String f = part[2];
		if (f.equals("1.mp4") && (type == 1 || type == 3) || (f.equals("1_L.mp4") || f.equals("1_H.mp4")) && hd) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 1000; i++)
				b.append("video ").append(part[0]).append('/').append(part[1]).append('/').append(f).append('\n');
			return b.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (f.equals("1.pdf") && type == 2)
			return Files.readAllBytes(new File(DIR, "media/1.pdf").toPath());
		if (f.equals("data.zip") && type == 3)
			return dataZip;
		for (JsonElement e : array("scorm")) {
			JsonObject s = e.getAsJsonObject();
			if (type == 5 && s.get("course_id").equals(c.get("id")) && s.get("sco_url").getAsString().equals(part[1] + "/" + f))
				return ("<html><body><h1>" + s.get("sco_name").getAsString() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	private void sendRange(HttpExchange ex, byte[] file) throws Exception {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-\\d*"))
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from == 0 || from > file.length) {
			send(ex, 200, "application/octet-stream", file);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		byte[] rest = new byte[file.length - from];
		System.arraycopy(file, from, rest, 0, rest.length);
		send(ex, 206, "application/octet-stream", rest);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	private static byte[] readAll(HttpExchange ex) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The parts of a multipart/form-data body: text fields into p, files (by field name) into files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find())
				continue;
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename="))
				files.put(name.group(1), value);
			else
				p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> params(String s) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return p;
	}

	/** Compares dotted version numbers ("1.10" > "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	JsonArray array(String name) {
		return data.getAsJsonArray(name);
	}

	/** The first row of the array whose field key equals value (a number or a string), else null. */
	static JsonObject byId(JsonArray rows, String key, Object value) {
		for (JsonElement e : rows) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && String.valueOf(value).equals(v.getAsString()))
				return e.getAsJsonObject();
		}
		return null;
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		return o;
	}
}
