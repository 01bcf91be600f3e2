// Stands in for the course server (/tm/device/*.do and the courseware under /tm/course/), answering
// from stubs/server/data.json and media/. Tests: int port = new CourseServer().start(0), then
// http.proxyHost=127.0.0.1 and http.proxyPort=port; stop() at the end.
package server;

import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the course server of the app (www.*.example/tm, every host alike): the app reaches it
 * through the JVM's http proxy (http.proxyHost=127.0.0.1, http.proxyPort=port), so the request line is
 * absolute; one handler dispatches on the URI's path and ignores the host. Parameters come from the
 * query string and the form-encoded body. Answers are built from stubs/server/data.json (read by each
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
 *
 * Courseware: /tm/course/<course_no>/<dir>/<file>, dir = the first segment of one of the course's sco_url:
 *   1.mp4 (courseware_type 1, 3), 1_L.mp4 and 1_H.mp4 (type 1 with definition 1): a placeholder, the line
 *         "video <course_no>/<dir>/<file>" repeated (no player here decodes video);
 *   1.pdf (type 2): media/1.pdf;  data.zip (type 3): media/split/* zipped (data.xml lists the parts' PDFs).
 *   "Range: bytes=N-" answers 206 with the rest. Anything else: 404.
 */
public class CourseServer {
	public static final File DIR = new File("stubs/server");

	/** The data, changed in place by the requests (tests may read or change it too). */
	public final JsonObject data;
	/** user id -> clientid of that user's last login */
	final Map<Integer, String> clients = new HashMap<Integer, String>();
	/** data.zip of the split courseware: media/split zipped once */
	private final byte[] dataZip;
	private HttpServer http;
	private ExecutorService pool;
	private int logins;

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
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				p.putAll(params(new String(body, StandardCharsets.UTF_8)));
			Object answer;
			synchronized (this) {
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
			return userCourses(num(p.get("user_id")));
		default:
			return null;
		}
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
