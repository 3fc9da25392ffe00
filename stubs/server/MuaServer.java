/*
 * Stand-in for the app's server (ServerUrls.urls[0]), which cannot be reached from here: a small
 * working replacement on the JDK's own HTTP server, bound to 127.0.0.1 on a free port. It serves
 * the app/... calls as the app sends them (GET query or POST form) and answers in the JSON the
 * app parses: {"response_header":{"statusCode":..,"msg":..},"response":..}. Schools, colleges and
 * grades come from its data file (stubs/server/data.json); users, codes and the rest live in
 * memory. The verification codes it "texts" are kept in codes, where a test reads them in place
 * of the SMS gateway.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MuaServer {
	/** The setting that ServerUrls reads its base address from. */
	public static final String URL_SETTING = "mua.server.url";

	private static MuaServer instance;

	final JSONObject data;
	final HttpServer http;
	/** Registered users by phone. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** The last code issued for each phone: what the SMS gateway would have texted. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Per information ("type/id"): its comments, newest first. */
	public final Map<String, List<JSONObject>> comments = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Per information: each user's vote, 1 praise or 0 stamp. */
	public final Map<String, Map<String, Integer>> votes = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** Per information: how often it was read. */
	public final Map<String, Integer> readings = new ConcurrentHashMap<String, Integer>();
	/** Per user id: the user's collections, newest first. */
	public final Map<String, List<JSONObject>> collections = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Per user id: the ids of the materials in the user's bag, oldest first. */
	public final Map<String, List<String>> bags = new ConcurrentHashMap<String, List<String>>();
	/** Feedback as sent: userId, content, universityId and feedbackType each. */
	public final List<Map<String, String>> feedback = new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();
	/** Material search results by their resultId: the ids found and the user who searched. */
	private final Map<String, List<String>> searches = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, String> searchUsers = new ConcurrentHashMap<String, String>();
	/** Uploaded photos by user id, as sent. */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	/** How long each 4 KB of a material's file takes to send, in ms; 0 sends at once. */
	public volatile int chunkDelay;
	/** Web pages the data links to, by their path under page/: a title and a text each. */
	final Map<String, String[]> pages = new HashMap<String, String[]>();
	final String files;
	public final String base;
	private final Random random = new Random();
	private int nextUserId = 1000;

	/** Starts the server once per process and points the app at it. */
	public static synchronized MuaServer start() throws IOException, JSONException {
		if (instance == null) {
			instance = new MuaServer(System.getProperty("mua.server.data", "stubs/server/data.json"));
			System.setProperty(URL_SETTING, instance.base);
		}
		return instance;
	}

	MuaServer(String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
		files = Paths.get(dataFile).resolveSibling("files").toString();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/datacenter/";
		http.createContext("/datacenter/app/", this::handle);
		http.createContext("/datacenter/files/", this::file);
		http.createContext("/datacenter/material/", this::file);
		http.createContext("/datacenter/photo/", this::file);
		http.createContext("/datacenter/page/", this::page);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		indexPages();
		http.start();
	}

	private void indexPages() throws JSONException {
		JSONArray materials = data.getJSONArray("materials");
		for (int i = 0; i < materials.length(); i++) {
			JSONObject m = materials.getJSONObject(i);
			pages.put("material/" + m.getString("id"), new String[] { m.getString("name"), m.getString("desc") });
		}
		for (JSONObject item : news(null)) {
			pages.put("news/" + item.getString("id"), new String[] { item.getString("title"), item.getString("content") });
		}
		JSONObject home = data.getJSONObject("home");
		for (Iterator<String> it = home.keys(); it.hasNext();) {
			String school = it.next();
			JSONObject h = home.getJSONObject(school);
			JSONArray top = h.getJSONArray("top");
			for (int i = 0; i < top.length(); i++) {
				JSONObject t = top.getJSONObject(i);
				pages.put("top/" + t.getString("id"), new String[] { t.getString("title"), t.getString("description") });
			}
			JSONArray functions = h.getJSONArray("functions");
			for (int i = 0; i < functions.length(); i++) {
				JSONObject f = functions.getJSONObject(i);
				pages.put("fun/" + f.getString("id"), new String[] { f.getString("name"), f.getString("body") });
			}
			JSONArray calendar = h.getJSONObject("calendar").getJSONArray("list");
			for (int i = 0; i < calendar.length(); i++) {
				JSONObject c = calendar.getJSONObject(i);
				pages.put("cal/" + school + "/" + i, new String[] { c.getString("title"), c.getString("body") });
			}
		}
	}

	/** A page of the data as HTML. */
	private void page(HttpExchange exchange) throws IOException {
		String[] page = pages.get(exchange.getRequestURI().getPath().substring("/datacenter/page/".length()));
		if (page == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = ("<html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h1>" + page[0]
				+ "</h1><p>" + page[1] + "</p></body></html>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * A file of the files folder, or under material/ a material's file; a "Range: bytes=from-to"
	 * header gets that part (206).
	 */
	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] all;
		try {
			all = path.startsWith("/datacenter/material/") ? materialFile(path.substring("/datacenter/material/".length()))
					: path.startsWith("/datacenter/photo/") ? photos.get(path.substring("/datacenter/photo/".length()))
					: Files.readAllBytes(new java.io.File(files, path.substring("/datacenter/files/".length())).toPath());
		} catch (Exception e) {
			all = null;
		}
		if (all == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int from = 0;
		int to = all.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0].trim());
			if (ends.length > 1 && ends[1].trim().length() > 0) {
				to = Math.min(to, Integer.parseInt(ends[1].trim()));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		int length = Math.max(0, to - from + 1);
		exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
		try {
			for (int at = from; at < from + length; at += 4096) {
				exchange.getResponseBody().write(all, at, Math.min(4096, from + length - at));
				exchange.getResponseBody().flush();
				if (chunkDelay > 0 && path.startsWith("/datacenter/material/")) {
					Thread.sleep(chunkDelay);
				}
			}
		} catch (IOException | InterruptedException e) {
			// The app closed the connection: a paused or stopped download.
		}
		exchange.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring("/datacenter/app/".length());
		byte[] body;
		try {
			Map<String, String> p = params(exchange);
			body = answer(call, p).toString().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The query's and the form's parameters, decoded as UTF-8. Of a multipart form the text parts
	 * are parameters; a file part's bytes are kept under its name as ISO-8859-1 text.
	 */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), p);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(readAll(exchange.getRequestBody()), "UTF-8"), p);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			byte[] body = readAll(exchange.getRequestBody());
			String text = new String(body, "ISO-8859-1");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			for (int at = text.indexOf(boundary); at >= 0;) {
				int next = text.indexOf(boundary, at + boundary.length());
				int headEnd = text.indexOf("\r\n\r\n", at);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = text.substring(at, headEnd);
				int nameAt = head.indexOf("name=\"") + 6;
				String name = head.substring(nameAt, head.indexOf('"', nameAt));
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				p.put(name, new String(content, head.contains("filename=") ? "ISO-8859-1" : "UTF-8"));
				at = next;
			}
		}
		return p;
	}


	private static void decode(String query, Map<String, String> p) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static JSONObject reply(int statusCode, Object response) throws JSONException {
		JSONObject header = new JSONObject().put("statusCode", statusCode).put("msg", "");
		JSONObject json = new JSONObject().put("response_header", header);
		if (response != null) {
			json.put("response", response);
		}
		return json;
	}

	public JSONObject answer(String call, Map<String, String> p) throws JSONException, IOException {
		switch (call) {
		case "AppGetCampusInfoByParent":
			return "1".equals(p.get("type")) ? reply(801, new JSONObject().put("universityList", schoolsByCity()))
					: reply(801, new JSONObject().put("academyList", colleges(p.get("parent"))));
		case "GetRegisterGrade":
			return reply(801, new JSONObject().put("curYear", Calendar.getInstance().get(Calendar.YEAR))
					.put("showNum", data.getInt("showNum")));
		case "AppGetRegisterValidateCode":
			if (users.containsKey(p.get("phone"))) {
				return reply(603, null);
			}
			return sendCode(p.get("phone"));
		case "AppGetPasswordValidateCode":
			if (!users.containsKey(p.get("phone"))) {
				return reply(607, null);
			}
			return sendCode(p.get("phone"));
		case "AppValidateCodeAndRegisterUser":
			return register(p);
		case "AppValidateCodeAndSetPassword":
			return resetPassword(p);
		case "AppHandleUserLogin":
			return login(p);
		case "AppEditUserInformation":
			return editUser(p);
		case "AppGetLocalCampusNews":
			if (school(p.get("universityId"), null) == null) {
				return reply(802, null);
			}
			return newsPage(news(p.get("universityId")), p);
		case "AppGetAllCampusNews":
			return newsPage(news(""), p);
		case "AppGetInformationComment":
			return commentPage(p);
		case "AppCountInformationComment":
			return reply(801, new JSONObject().put("infoCommentNumber", list(comments, key(p)).size()));
		case "AppGetInformationLike":
			return reply(801, new JSONObject().put("likeNumber", count(votes(key(p)), 1)).put("unlikeNumber", count(votes(key(p)), 0)));
		case "AppGetInformationCollection":
			Integer vote = votes(key(p)).get(String.valueOf(p.get("userId")));
			return reply(801, new JSONObject().put("isCollected", collection(p.get("userId"), key(p)) != null)
					.put("isLike", Integer.valueOf(1).equals(vote)).put("isUnlike", Integer.valueOf(0).equals(vote)));
		case "AppAddInformationLike":
			return vote(p);
		case "AppUpdateReadingCounter":
			readings.merge(p.get("readingType") + "/" + p.get("readingId"), 1, Integer::sum);
			return reply(101, null);
		case "AppAddInformationComment":
			return addComment(p);
		case "AppAddInformationCollection":
			return collect(p);
		case "AppDeleteInformationCollection":
			JSONObject record = collection(p.get("userId"), key(p));
			if (record == null) {
				return reply(302, null);
			}
			list(collections, p.get("userId")).remove(record);
			return reply(301, null);
		case "AppSearchDownloadMaterial":
			return search(p);
		case "AppNextDownloadMaterialPage":
			List<String> found = searches.get(String.valueOf(p.get("resultId")));
			return found == null ? reply(802, null) : materialPage(found, p.get("resultId"), searchUsers.get(p.get("resultId")), p);
		case "AppGetDetailDownloadMaterial":
			JSONObject material = material(p.get("materialId"));
			return material == null ? reply(802, null) : reply(801, shown(material, p.get("userId"), null));
		case "AppGetDownloadMaterialPath":
			JSONArray paths = new JSONArray();
			JSONArray ids = new JSONArray(p.get("materialId"));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject m = material(ids.getString(i));
				if (m == null) {
					return reply(802, null);
				}
				paths.put(new JSONObject().put("bookPath", base + "material/" + m.getString("id")).put("bookSize", m.getInt("size")));
			}
			return reply(801, paths);
		case "AppAddUserBookbag":
			if (user(p.get("userId")) == null || material(p.get("materialId")) == null) {
				return reply(802, null);
			}
			List<String> bag = list(bags, p.get("userId"));
			if (bag.contains(p.get("materialId"))) {
				return reply(103, null);
			}
			bag.add(p.get("materialId"));
			return reply(101, null);
		case "AppGetUserBookbag":
			List<String> inBag = list(bags, p.get("userId"));
			JSONArray books = new JSONArray();
			for (String id : page(inBag, p)) {
				JSONObject m = material(id);
				books.put(new JSONObject().put("fileType", m.getString("fileType")).put("id", "b" + id).put("materialId", id)
						.put("materialName", m.getString("name")).put("materialSize", String.valueOf(m.getInt("size")))
						.put("materialType", m.getString("type")));
			}
			JSONObject bagHead = new JSONObject().put("curPage", Integer.parseInt(p.get("curPage")))
					.put("pageSize", Integer.parseInt(p.get("pageSize"))).put("hasBook", hasMore(inBag, p));
			return reply(801, new JSONObject().put("head", bagHead).put("bookList", books));
		case "AppDeleteUserBookbag":
			JSONArray removed = new JSONArray(p.get("bookbagList"));
			for (int i = 0; i < removed.length(); i++) {
				JSONObject entry = removed.getJSONObject(i);
				list(bags, entry.getString("userId")).remove(entry.getString("materialId"));
			}
			return reply(301, null);
		case "AppGetDownloadMaterialPaths":
			StringBuilder web = new StringBuilder();
			JSONArray wanted = new JSONArray(p.get("materialIds"));
			for (int i = 0; i < wanted.length(); i++) {
				JSONObject m = material(wanted.getString(i));
				if (m != null) {
					web.append(web.length() > 0 ? "\n" : "").append(m.getString("name")).append(' ')
							.append(base).append("material/").append(m.getString("id"));
				}
			}
			return web.length() == 0 ? reply(802, null) : reply(801, new JSONObject().put("materialPathsWeb", web.toString()));
		case "AppAddUserDownloadLog":
			JSONArray logged = new JSONArray(p.get("materialId"));
			for (int i = 0; i < logged.length(); i++) {
				JSONObject m = material(logged.getString(i));
				if (m != null) {
					m.put("downloads", m.getInt("downloads") + 1);
				}
			}
			return reply(101, null);
		case "AppAddUserFeedback":
			if (p.get("content") == null || p.get("content").trim().length() == 0) {
				return reply(802, null);
			}
			feedback.add(p);
			return reply(101, null);
		case "AppEditUserSingleInformation":
			JSONObject edited = user(p.get("userId"));
			if (edited == null || !"realName".equals(p.get("informationType")) || p.get("informationValue") == null) {
				return reply(802, null);
			}
			edited.put("realName", p.get("informationValue"));
			return reply(801, null);
		case "UploadPhoto":
			JSONObject owner = user(p.get("userId"));
			byte[] photo = p.get("photo") == null ? null : p.get("photo").getBytes("ISO-8859-1");
			if (owner == null || photo == null || photo.length == 0) {
				return reply(802, null);
			}
			photos.put(owner.getString("id") + ".jpg", photo);
			owner.put("photo", base + "photo/" + owner.getString("id") + ".jpg");
			return reply(801, new JSONObject().put("photo", owner.getString("photo")));
		case "AppGetUserCollection":
			List<JSONObject> collected = list(collections, p.get("userId"));
			JSONArray entries = new JSONArray();
			for (JSONObject entry : page(collected, p)) {
				entries.put(entry);
			}
			JSONObject collectHead = new JSONObject().put("curPage", Integer.parseInt(p.get("curPage")))
					.put("pageSize", Integer.parseInt(p.get("pageSize"))).put("hasCollection", hasMore(collected, p));
			return reply(801, new JSONObject().put("head", collectHead).put("collectionList", entries));
		case "AppGetCampusLogo":
		case "AppGetCampusTopArticle":
		case "AppGetCampusFunctionLink":
		case "AppGetCampusCalendar":
			return home(call, p.get("universityId"));
		default:
			return reply(404, null);
		}
	}

	/** The news of a school, or with "" the college news of all schools, or with null all of them. */
	List<JSONObject> news(String school) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONObject news = data.getJSONObject("news");
		List<JSONArray> lists = new ArrayList<JSONArray>();
		if (school == null || school.length() == 0) {
			lists.add(news.getJSONArray("all"));
		}
		for (Iterator<String> it = news.getJSONObject("local").keys(); it.hasNext();) {
			String id = it.next();
			if (school == null || school.equals(id)) {
				lists.add(news.getJSONObject("local").getJSONArray(id));
			}
		}
		for (JSONArray list : lists) {
			for (int i = 0; i < list.length(); i++) {
				items.add(list.getJSONObject(i));
			}
		}
		return items;
	}

	/** The page curPage (from 1) of pageSize items; empty past the end. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize"));
		int from = Math.min(all.size(), (Integer.parseInt(p.get("curPage")) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static boolean hasMore(List<?> all, Map<String, String> p) {
		return Integer.parseInt(p.get("curPage")) * Integer.parseInt(p.get("pageSize")) < all.size();
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private JSONObject newsPage(List<JSONObject> all, Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject item : page(all, p)) {
			list.put(new JSONObject().put("id", item.getString("id")).put("newsTime", item.getString("time"))
					.put("newsFrom", item.getString("from")).put("newsPicture", base + "files/" + item.getString("picture"))
					.put("newsContent", item.getString("content")).put("newsType", "campusNews")
					.put("newsUrl", base + "page/news/" + item.getString("id")).put("newsTitle", item.getString("title")));
		}
		JSONObject head = new JSONObject().put("curPage", Integer.parseInt(p.get("curPage"))).put("pageSize", Integer.parseInt(p.get("pageSize")))
				.put("hasMoreNews", hasMore(all, p)).put("hasNews", !all.isEmpty()).put("updateTime", now());
		return reply(801, new JSONObject().put("head", head).put("contentList", list));
	}

	/** The information a call names: "type/id". */
	static String key(Map<String, String> p) {
		return p.get("informationType") + "/" + p.get("informationId");
	}

	static <T> List<T> list(Map<String, List<T>> lists, String key) {
		return lists.computeIfAbsent(String.valueOf(key), k -> new java.util.concurrent.CopyOnWriteArrayList<T>());
	}

	private Map<String, Integer> votes(String key) {
		return votes.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Integer>());
	}

	private static int count(Map<String, Integer> votes, int flag) {
		int n = 0;
		for (int v : votes.values()) {
			if (v == flag) {
				n++;
			}
		}
		return n;
	}

	/** 103 when the user has voted on it already. */
	private JSONObject vote(Map<String, String> p) throws JSONException {
		if (user(p.get("userId")) == null) {
			return reply(704, null);
		}
		Integer before = votes(key(p)).putIfAbsent(p.get("userId"), Integer.parseInt(p.get("likeFlag")));
		return reply(before == null ? 101 : 103, null);
	}

	private JSONObject commentPage(Map<String, String> p) throws JSONException {
		List<JSONObject> all = list(comments, key(p));
		JSONArray list = new JSONArray();
		for (JSONObject comment : page(all, p)) {
			list.put(comment);
		}
		JSONObject head = new JSONObject().put("curPage", Integer.parseInt(p.get("curPage"))).put("pageSize", Integer.parseInt(p.get("pageSize")))
				.put("updateTime", now().replace(" ", "")).put("hasComment", hasMore(all, p));
		return reply(801, new JSONObject().put("head", head).put("commentList", list));
	}

	private JSONObject addComment(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("userId"));
		String text = p.get("comment");
		if (user == null || text == null || text.trim().length() == 0) {
			return reply(704, null);
		}
		String name = user.getString("realName").length() > 0 ? user.getString("realName") : user.getString("phone");
		List<JSONObject> all = list(comments, key(p));
		all.add(0, new JSONObject().put("id", String.valueOf(all.size() + 1)).put("informationId", p.get("informationId"))
				.put("comment", text).put("commentTime", now()).put("userId", user.getString("id"))
				.put("userName", name).put("userPhoto", user.getString("photo")));
		return reply(101, null);
	}

	/** The user's collection record of this information, or null. */
	public JSONObject collection(String userId, String key) throws JSONException {
		for (JSONObject record : list(collections, userId)) {
			if (key.equals(record.getString("collectionType") + "/" + record.getString("collectionId"))) {
				return record;
			}
		}
		return null;
	}

	private JSONObject collect(Map<String, String> p) throws JSONException {
		if (user(p.get("userId")) == null) {
			return reply(704, null);
		}
		String[] info = info(p.get("informationType"), p.get("informationId"));
		if (info == null) {
			return reply(404, null);
		}
		if (collection(p.get("userId"), key(p)) == null) {
			list(collections, p.get("userId")).add(0, new JSONObject().put("id", p.get("informationId"))
					.put("collectionType", p.get("informationType")).put("collectionTitle", info[0])
					.put("collectionIntro", "").put("collectionId", p.get("informationId")).put("collectionLink", info[1])
					.put("collectionTime", now()).put("remark", ""));
		}
		return reply(101, null);
	}

	/** The material with this id, or null. */
	public JSONObject material(String id) throws JSONException {
		JSONArray all = data.getJSONArray("materials");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A material's file: its name over and over, size bytes long. */
	public byte[] materialFile(String id) throws JSONException, IOException {
		JSONObject m = material(id);
		if (m == null) {
			return null;
		}
		byte[] line = (m.getString("name") + "\n").getBytes("UTF-8");
		byte[] file = new byte[m.getInt("size")];
		for (int i = 0; i < file.length; i++) {
			file[i] = line[i % line.length];
		}
		return file;
	}

	/** A material as the app reads it; highlight, when given, is marked in bookName_hl. */
	private JSONObject shown(JSONObject m, String userId, String highlight) throws JSONException {
		String name = m.getString("name");
		return new JSONObject().put("id", m.getString("id")).put("bookType", m.getString("type"))
				.put("updateTime", m.getString("time")).put("bookName", name).put("bookDesc", m.getString("desc"))
				.put("bookPath", base + "material/" + m.getString("id")).put("bookSize", String.valueOf(m.getInt("size")))
				.put("bookName_hl", highlight == null ? name : name.replace(highlight, "<font color='red'>" + highlight + "</font>"))
				.put("downloadCounter", String.valueOf(m.getInt("downloads"))).put("averageStar", m.getString("star"))
				.put("downloadScore", m.getString("score")).put("shareUrl", base + "page/material/" + m.getString("id"))
				.put("fileType", m.getString("fileType")).put("userBaged", list(bags, userId).contains(m.getString("id")));
	}

	/** Materials whose name or description holds every word of the query, as a new result. */
	private JSONObject search(Map<String, String> p) throws JSONException {
		String query = String.valueOf(p.get("queryStr")).trim();
		List<String> found = new ArrayList<String>();
		JSONArray all = data.getJSONArray("materials");
		for (int i = 0; i < all.length() && query.length() > 0; i++) {
			JSONObject m = all.getJSONObject(i);
			boolean match = true;
			for (String word : query.split("\\s+")) {
				match &= m.getString("name").contains(word) || m.getString("desc").contains(word);
			}
			if (match) {
				found.add(m.getString("id"));
			}
		}
		String resultId = "r" + searches.size();
		searches.put(resultId, found);
		searchUsers.put(resultId, String.valueOf(p.get("userId")));
		Map<String, String> first = new HashMap<String, String>();
		first.put("curPage", "1");
		first.put("pageSize", "10");
		first.put("queryStr", query);
		return materialPage(found, resultId, p.get("userId"), first);
	}

	private JSONObject materialPage(List<String> found, String resultId, String userId, Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : page(found, p)) {
			list.put(shown(material(id), userId, p.get("queryStr")));
		}
		JSONObject head = new JSONObject().put("curPage", Integer.parseInt(p.get("curPage"))).put("pageSize", Integer.parseInt(p.get("pageSize")))
				.put("hasMoreResult", hasMore(found, p)).put("hasResult", !found.isEmpty()).put("resultId", resultId);
		return reply(801, new JSONObject().put("head", head).put("list", list));
	}

	/** The title and link of a news item, top article or material; null when there is none. */
	String[] info(String type, String id) throws JSONException {
		if ("studyMaterial".equals(type)) {
			JSONObject m = material(id);
			// A collected material is opened by its id.
			return m == null ? null : new String[] { m.getString("name"), id };
		}
		String page = "campusTop".equals(type) ? "top/" + id : "news/" + id;
		String[] found = pages.get(page);
		return found == null ? null : new String[] { found[0], base + "page/" + page };
	}

	/** The home page's parts for a school: logo, top articles, function links, calendar. */
	private JSONObject home(String call, String school) throws JSONException {
		JSONObject h = data.getJSONObject("home").optJSONObject(school);
		if (h == null) {
			return reply(802, null);
		}
		JSONObject response = new JSONObject();
		switch (call) {
		case "AppGetCampusLogo":
			response.put("exist", h.has("logo")).put("logo", base + "files/" + h.optString("logo", "logo.png"));
			break;
		case "AppGetCampusTopArticle":
			JSONArray top = h.getJSONArray("top");
			JSONArray list = new JSONArray();
			for (int i = 0; i < top.length(); i++) {
				JSONObject t = top.getJSONObject(i);
				String link = base + "page/top/" + t.getString("id");
				list.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
						.put("description", t.getString("description")).put("linkUrl", link)
						.put("coverUrl", base + "files/" + t.getString("cover")).put("time", t.getString("time"))
						.put("shareUrl", link));
			}
			response.put("campusTopList", list);
			break;
		case "AppGetCampusFunctionLink":
			JSONArray functions = h.getJSONArray("functions");
			JSONArray links = new JSONArray();
			for (int i = 0; i < functions.length(); i++) {
				JSONObject f = functions.getJSONObject(i);
				links.put(new JSONObject().put("id", f.getString("id")).put("funcName", f.getString("name"))
						.put("imgUrl", base + "files/" + f.getString("icon")).put("funcUrl", base + "page/fun/" + f.getString("id")));
			}
			response.put("funList", links);
			break;
		default:
			JSONObject calendar = h.getJSONObject("calendar");
			Calendar today = Calendar.getInstance();
			JSONArray entries = new JSONArray();
			JSONArray all = calendar.getJSONArray("list");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				entries.put(new JSONObject().put("date", c.getString("date")).put("title", c.getString("title"))
						.put("url", base + "page/cal/" + school + "/" + i));
			}
			response.put("year", today.get(Calendar.YEAR)).put("month", today.get(Calendar.MONTH) + 1)
					.put("day", today.get(Calendar.DAY_OF_MONTH)).put("week", calendar.getString("week"))
					.put("message", calendar.getString("message")).put("list", entries);
			break;
		}
		return reply(801, response);
	}

	private JSONObject schoolsByCity() throws JSONException {
		JSONObject cities = data.getJSONObject("cities");
		JSONObject list = new JSONObject();
		for (Iterator<String> it = cities.keys(); it.hasNext();) {
			String city = it.next();
			JSONArray schools = new JSONArray();
			JSONArray all = cities.getJSONArray(city);
			for (int i = 0; i < all.length(); i++) {
				JSONObject school = all.getJSONObject(i);
				schools.put(new JSONObject().put("id", school.getString("id")).put("name", school.getString("name")));
			}
			list.put(city, schools);
		}
		return list;
	}

	/** The school with this id or, when id is null, this name; null when there is none. */
	JSONObject school(String id, String name) throws JSONException {
		JSONObject cities = data.getJSONObject("cities");
		for (Iterator<String> it = cities.keys(); it.hasNext();) {
			JSONArray schools = cities.getJSONArray(it.next());
			for (int i = 0; i < schools.length(); i++) {
				JSONObject school = schools.getJSONObject(i);
				if (id != null ? id.equals(school.getString("id")) : school.getString("name").equals(name)) {
					return school;
				}
			}
		}
		return null;
	}

	private JSONArray colleges(String schoolId) throws JSONException {
		JSONObject school = school(schoolId, null);
		return school == null ? new JSONArray() : school.getJSONArray("colleges");
	}

	private JSONObject sendCode(String phone) throws JSONException {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return reply(606, null);
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return reply(601, null);
	}

	/** 703 for a wrong code, 709 when no code was issued for the phone. */
	private int checkCode(String phone, String code) {
		String issued = codes.get(phone);
		if (issued == null) {
			return 709;
		}
		return issued.equals(code) ? 0 : 703;
	}

	private synchronized JSONObject register(Map<String, String> p) throws JSONException {
		String phone = p.get("phone");
		if (users.containsKey(phone)) {
			return reply(603, null);
		}
		int codeError = checkCode(phone, p.get("code"));
		if (codeError != 0) {
			return reply(codeError, null);
		}
		codes.remove(phone);
		JSONObject school = school(null, p.get("university"));
		JSONObject user = new JSONObject().put("id", String.valueOf(nextUserId++)).put("phone", phone)
				.put("password", p.get("password")).put("photo", "").put("realName", "").put("score", "0");
		setSchool(user, school, p.get("university"), p.get("academy"), p.get("grade"));
		users.put(phone, user);
		return reply(801, null);
	}

	private static void setSchool(JSONObject user, JSONObject school, String name, String academy, String grade)
			throws JSONException {
		user.put("university", name).put("universityId", school == null ? 0 : Integer.parseInt(school.getString("id")))
				.put("academy", academy).put("grade", grade);
	}

	private JSONObject resetPassword(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(p.get("phone"));
		if (user == null) {
			return reply(607, null);
		}
		int codeError = checkCode(p.get("phone"), p.get("code"));
		if (codeError != 0) {
			return reply(codeError, null);
		}
		codes.remove(p.get("phone"));
		user.put("password", p.get("password"));
		return reply(801, null);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(p.get("account"));
		if (user == null || !user.getString("password").equals(p.get("password"))) {
			return reply(704, null);
		}
		JSONObject shown = new JSONObject(user.toString());
		shown.remove("password");
		return reply(801, new JSONObject().put("user", shown));
	}

	/** The user with this id; null when there is none. */
	JSONObject user(String id) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getString("id").equals(id)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject editUser(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("userId"));
		if (user == null) {
			return reply(704, null);
		}
		setSchool(user, school(null, p.get("university")), p.get("university"), p.get("academy"), p.get("grade"));
		return reply(801, null);
	}
}
