/*
 * Server replacement for the app's hosts (api.example, service.example, login.service.example, app.example):
 * a small working stand-in written from the app's calls, not the real service. It answers the app's API
 * (gact.ashx, UserHandler.ashx, ActivityHandler.ashx, gact.aspx), its web pages and the files its data names,
 * from stubs/server/data.json and stubs/server/files, keeping all state (users, comments, counts, bids) in memory.
 * Requests are read in fw2's wire format: header User-Agent1 (query string with uid/key), form fields, a form
 * field "data" holding JSON, a gzip JSON body marked by "post-gzip: gzip", or the GET query.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** 服务端替代品：应用所访问的接口、网页与文件，数据取自 stubs/server/data.json，状态保存在内存中 */
public final class ApiServer implements HttpHandler {

	private static final Path BASE = Paths.get("stubs", "server");
	private static final Path FILES = BASE.resolve("files");
	/** 资源包 html 的来源：应用自己的网页模板目录 */
	private static final Path HTML_ASSETS = Paths.get("src", "main", "assets", "html");
	private static final String APP = "http://app.example";
	private static final String FILES_URL = APP + "/files/";
	private static final String ENT_DETAIL = APP + "/ent/detail.html?id=";
	/** 应用把标题等于此文字的网页当作错误页（R.string.error_page_not_found） */
	private static final String NOT_FOUND_TITLE = "找不到网页";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** 1001 时用 articledetaillist 返回首页的频道（其余用 articlelist） */
	private static final Set<String> DETAIL_LIST_CHANNELS = Set.of("appent_pictures", "appent_words");

	private static boolean sStarted;
	/** 为 true 时模拟服务器不可用：不作应答，直接断开连接（数据与状态保留） */
	private static volatile boolean sDown;

	private final Object mLock = new Object();
	private final JsonObject mData;
	private final Map<Integer, Article> mArticles = new LinkedHashMap<>();
	private final Map<Integer, Comment> mComments = new LinkedHashMap<>();
	private final Map<Integer, Vote> mVotes = new HashMap<>();
	private final Map<Integer, Activity> mActivities = new LinkedHashMap<>();
	private final Map<String, User> mUsers = new HashMap<>();
	private final Map<String, User> mUsersByAccount = new HashMap<>();
	private final List<String[]> mFeedbacks = new ArrayList<>();
	private final Map<String, byte[]> mZips = new HashMap<>();
	private final Map<String, String> mZipVersions = new LinkedHashMap<>();
	private final SecureRandom mRandom = new SecureRandom();
	private int mNextReviewId = 1;
	private int mNextUid = 100001;

	/** 可顶/踩的内容 */
	private static class UpDown {
		int up, down;
	}

	/** 文章（数据中的一项，加上会变化的计数） */
	private static final class Article extends UpDown {
		int id;
		JsonObject src;
		List<String> channels = new ArrayList<>();
		String ptime;
		int views;
	}

	/** 评论或回复 */
	private static final class Comment extends UpDown {
		int id, articleId, parentId;
		String nick, avatar, content, time;
	}

	/** 投票：题目与各选项计数 */
	private static final class Vote {
		JsonObject src;
		int[][] counts;
		int total;
	}

	/** 活动：1 积分兑换，2 拍卖 */
	private static final class Activity {
		int id, type, value, beginPrice, priceRange, highPrice;
		JsonObject src;
		long start, end;
		String topUid;
		List<String[]> bids = new ArrayList<>();
	}

	/** 登录用户 */
	private static final class User {
		String uid, key, mode, userCode, nick, avatar, token, expiresIn, starSign;
		int gold, wealth, todayWealth;
		String reportDay = "", wealthDay = "";
		boolean msgRead;
		List<Integer> collected = new ArrayList<>();
		List<Integer> apps = new ArrayList<>();
		Set<Integer> exchanged = new HashSet<>();
	}

	/** 一次请求：路径、合并后的参数、User-Agent1 中的字段与识别出的用户 */
	private static final class Req {
		String method, path;
		int gact;
		JsonObject params = new JsonObject();
		Map<String, String> ua = new HashMap<>();
		User user;
	}

	/** 一次应答 */
	private static final class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private ApiServer() throws IOException {
		mData = JsonParser.parseString(Files.readString(BASE.resolve("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (JsonElement e : arr(mData, "articles")) {
			JsonObject o = e.getAsJsonObject();
			Article a = new Article();
			a.id = num(o, "id");
			a.src = o;
			arr(o, "channels").forEach(c -> a.channels.add(c.getAsString()));
			a.ptime = str(o, "ptime");
			a.up = num(o, "up");
			a.down = num(o, "down");
			a.views = num(o, "views");
			mArticles.put(a.id, a);
		}
		for (JsonElement e : arr(mData, "comments")) {
			JsonObject o = e.getAsJsonObject();
			Comment c = new Comment();
			c.id = num(o, "id");
			c.articleId = num(o, "articleId");
			c.parentId = num(o, "parentId");
			c.nick = str(o, "nickName");
			c.avatar = str(o, "profileImageUrl");
			c.content = str(o, "content");
			c.time = str(o, "time");
			c.up = num(o, "up");
			c.down = num(o, "down");
			mComments.put(c.id, c);
			mNextReviewId = Math.max(mNextReviewId, c.id + 1);
		}
		for (JsonElement e : arr(mData, "votes")) {
			Vote v = new Vote();
			v.src = e.getAsJsonObject();
			JsonArray subs = arr(v.src, "subProjects");
			v.counts = new int[subs.size()][];
			for (int i = 0; i < subs.size(); i++) {
				JsonArray options = arr(subs.get(i).getAsJsonObject(), "options");
				v.counts[i] = new int[options.size()];
				for (int j = 0; j < options.size(); j++) {
					v.counts[i][j] = num(options.get(j).getAsJsonObject(), "count");
				}
				// 总人数按第一题的人数起算（单选题每人一票）
				if (i == 0) {
					for (int n : v.counts[0]) v.total += n;
				}
			}
			mVotes.put(num(v.src, "id"), v);
		}
		for (JsonElement e : arr(mData, "activities")) {
			JsonObject o = e.getAsJsonObject();
			Activity a = new Activity();
			a.id = num(o, "id");
			a.type = num(o, "type");
			a.src = o;
			a.value = num(o, "value");
			a.beginPrice = num(o, "beginPrice");
			a.priceRange = num(o, "priceRange");
			a.highPrice = a.beginPrice;
			a.start = now + num(o, "startHours") * 3600_000L;
			a.end = now + num(o, "endHours") * 3600_000L;
			mActivities.put(a.id, a);
		}
		buildZip("bgimg", FILES.resolve("bgimg"));
		buildZip("html", HTML_ASSETS);
	}

	/**
	 * 启动服务（每个 JVM 只启动一次）：HTTP 80 端口，以及 HTTPS 443 端口（密钥库 target/stub-server.p12，
	 * 密码 changeit，可用系统属性 stub.keystore 指定路径）
	 */
	public static synchronized void start() {
		if (sStarted) return;
		try {
			ApiServer handler = new ApiServer();
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
			http.createContext("/", handler);
			http.setExecutor(Executors.newFixedThreadPool(4, daemon()));
			http.start();
			Path keystore = Paths.get(System.getProperty("stub.keystore", "target/stub-server.p12"));
			if (Files.exists(keystore)) {
				char[] password = "changeit".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(keystore)) {
					ks.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", handler);
				https.setExecutor(Executors.newFixedThreadPool(2, daemon()));
				https.start();
			} else {
				System.err.println("[stub-server] no keystore at " + keystore.toAbsolutePath() + ", HTTPS (port 443) not started");
			}
			sStarted = true;
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	/** 模拟服务器不可用（true）或恢复（false），用于离线阅读 */
	public static void setDown(boolean down) {
		sDown = down;
	}

	/** 手动运行：启动后一直服务，直到进程结束 */
	public static void main(String[] args) {
		start();
		System.out.println("[stub-server] listening on 80 (http) and 443 (https); data " + BASE.resolve("data.json").toAbsolutePath());
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		};
	}

	// ---- HTTP ----

	/** 处理一次请求：按路径分派到接口、网页或文件 */
	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (sDown) {
			ex.close();
			return;
		}
		Resp resp;
		try {
			Req r = read(ex);
			synchronized (mLock) {
				r.user = findUser(r.ua);
				resp = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = json(error("服务器内部错误"));
			resp = new Resp(500, resp.type, resp.body);
		}
		ex.getResponseHeaders().set("Content-Type", resp.type);
		ex.sendResponseHeaders(resp.status, "HEAD".equals(ex.getRequestMethod()) ? -1 : resp.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!"HEAD".equals(ex.getRequestMethod())) out.write(resp.body);
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		String ua = ex.getRequestHeaders().getFirst("User-Agent1");
		if (ua != null) parseQuery(ua).forEach(r.ua::put);
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		query.forEach(r.params::addProperty);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		if (body.length > 0) {
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("post-gzip"))) {
				try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
					mergeJson(r.params, new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			} else {
				for (Map.Entry<String, String> f : parseQuery(new String(body, StandardCharsets.UTF_8)).entrySet()) {
					if ("data".equals(f.getKey())) mergeJson(r.params, f.getValue());
					else r.params.addProperty(f.getKey(), f.getValue());
				}
			}
		}
		// gact 取自地址的查询串，否则取自表单或 JSON
		r.gact = toInt(query.containsKey("gact") ? query.get("gact") : str(r.params, "gact"));
		return r;
	}

	private static void mergeJson(JsonObject target, String text) {
		if (text == null || text.isBlank()) return;
		JsonElement e = JsonParser.parseString(text);
		if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> target.add(en.getKey(), en.getValue()));
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) return map;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private User findUser(Map<String, String> ua) {
		User u = mUsers.get(ua.getOrDefault("uid", ""));
		return u != null && u.key.equals(ua.get("key")) ? u : null;
	}

	private Resp route(Req r) throws IOException {
		String path = r.path.toLowerCase();
		switch (path) {
			case "/gact.ashx":
				return json(api(r));
			case "/userhandler.ashx":
				return json(userApi(r));
			case "/activityhandler.ashx":
				return json(activityApi(r));
			case "/gact.aspx":
				if (r.gact == 166) return json(login(r));
				if (r.gact == 124) return json(products());
				return json(error("未知的请求：gact=" + r.gact));
			case "/feedbacknew.aspx":
			case "/feedback.html":
				return feedbackPage(r);
			case "/help/level.html":
				return levelPage();
			case "/help/terms.html":
				return termsPage();
			case "/web/rank.html":
				return rankPage();
			case "/activity/list.aspx":
				return activityListPage(r);
			case "/activity/integraldetail.aspx":
			case "/activity/auctiondetail.aspx":
				return activityDetailPage(r);
			case "/activity/bidrecord.aspx":
				return bidRecordPage(r);
			default:
				break;
		}
		if (path.startsWith("/ent/detail.html")) {
			// 分享地址为 ENT_DETAIL + id：id 在查询串 id= 中，或直接接在 detail.html 后面
			String id = str(r.params, "id");
			return articlePage(toInt(id.isEmpty() ? r.path.substring("/ent/detail.html".length()) : id));
		}
		if (path.startsWith("/starsign/")) return starSignPage(r.user, path.substring("/starsign/".length()));
		if (path.startsWith("/files/")) return file(r.path.substring("/files/".length()));
		return notFound();
	}

	// ---- API: gact.ashx ----

	private JsonElement api(Req r) {
		JsonObject p = r.params;
		switch (r.gact) {
			case 100:
				return ok();
			case 101:
				return remoteConfig();
			case 128:
				return mData.getAsJsonObject("splash");
			case 129:
				return channels(str(p, "udate"));
			case 1001:
				return firstPage(r);
			case 1002:
				return morePage(r);
			case 1003:
				return upDown(mArticles.get(num(p, "id")), str(p, "cz"), "文章不存在或已删除");
			case 1005:
				return collect(r.user, num(p, "operate"), num(p, "articleid"));
			case 1006:
				return publishComment(r.user, num(p, "actID"), num(p, "parid"), str(p, "content"));
			case 1008:
				return upDown(mComments.get(num(p, "id")), str(p, "cz"), "评论不存在");
			case 1010:
				return detail(r.user, num(p, "articleid"));
			case 1020:
				return voteDetail(num(p, "voteid"));
			case 1021:
				return vote(num(p, "voteid"), p.get("result"));
			default:
				return error("未知的请求：gact=" + r.gact);
		}
	}

	/** gact 101：远程配置（离线频道、问候语、更新提示语、资源包） */
	private JsonObject remoteConfig() {
		JsonObject config = mData.getAsJsonObject("config");
		JsonObject words = config.getAsJsonObject("updateWords");
		String updateWords = Stream.of("dayWith", "dayWithout", "nightWith", "nightWithout")
				.map(k -> join(arr(words, k), "!@")).collect(Collectors.joining("!@#"));
		JsonObject w = new JsonObject();
		w.addProperty("regardWords", join(arr(config, "regardWords"), "!@#"));
		w.addProperty("updateWords", updateWords);
		JsonArray update = new JsonArray();
		mZipVersions.forEach((name, version) -> {
			JsonObject res = new JsonObject();
			res.addProperty("resName", name);
			res.addProperty("update", version);
			res.addProperty("downloadUrl", FILES_URL + name + ".zip");
			update.add(res);
		});
		String resVersion = String.join("", mZipVersions.values());
		JsonObject resUpdate = new JsonObject();
		resUpdate.addProperty("version", resVersion);
		resUpdate.add("update", update);
		JsonObject o = new JsonObject();
		// 版本号含资源包版本：与应用内置配置不同，应用才会采用服务端配置并下载资源包
		o.addProperty("version", str(config, "version") + "-" + resVersion);
		o.add("offline", config.get("offline"));
		o.add("resupdate", resUpdate);
		o.add("config", w);
		return o;
	}

	/** gact 129：频道列表，num 为客户端 udate 之后的新文章数 */
	private JsonObject channels(String udate) {
		JsonArray list = new JsonArray();
		String newest = "";
		for (JsonElement e : arr(mData, "channels")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			List<Article> articles = channelArticles(str(c, "channelName"));
			String chUdate = articles.stream().map(a -> a.ptime).max(String::compareTo).orElse("");
			c.addProperty("udate", chUdate);
			c.addProperty("num", (int) articles.stream().filter(a -> a.ptime.compareTo(udate) > 0).count());
			if (chUdate.compareTo(newest) > 0) newest = chUdate;
			list.add(c);
		}
		JsonObject o = new JsonObject();
		o.add("channels", list);
		o.addProperty("udate", newest);
		return o;
	}

	private List<Article> channelArticles(String channel) {
		List<Article> list = mArticles.values().stream().filter(a -> a.channels.contains(channel)).collect(Collectors.toList());
		Comparator<Article> newestFirst = Comparator.comparing((Article a) -> a.ptime).reversed();
		if ("appent_weekhot".equals(channel)) {
			list.sort(Comparator.comparingInt((Article a) -> -a.views).thenComparing(newestFirst));
		} else if ("appent_top".equals(channel)) {
			// 头条的焦点图文章（aritcletype 1）排在第一页的最前面
			list.sort(Comparator.comparingInt((Article a) -> num(a.src, "aritcletype") == 1 ? 0 : 1).thenComparing(newestFirst));
		} else {
			list.sort(newestFirst);
		}
		return list;
	}

	private int pageSize(String channel) {
		JsonObject sizes = mData.getAsJsonObject("pageSize");
		return sizes.has(channel) ? num(sizes, channel) : num(sizes, "default");
	}

	/** gact 1001：频道最新一页、全部 ids、以及客户端 udate 之后的更新 */
	private JsonElement firstPage(Req r) {
		JsonObject p = r.params;
		String channel = str(p, "channel");
		String udate = str(p, "udate");
		int size = pageSize(channel);
		switch (channel) {
			case "appent_coments": {
				List<Comment> comments = articleComments(num(p, "articleid"));
				return page("comments", comments.stream().map(c -> c.id).collect(Collectors.toList()), comments.stream().map(this::commentJson), size,
						comments.stream().map(c -> c.time).collect(Collectors.toList()), udate);
			}
			case "appent_msg": {
				List<JsonObject> msgs = messages();
				if (r.user != null) r.user.msgRead = true;
				return page("msglist", msgs.stream().map(m -> num(m, "id")).collect(Collectors.toList()),
						msgs.stream(), size, msgs.stream().map(m -> str(m, "ptime")).collect(Collectors.toList()), udate);
			}
			case "appent_mineapp": {
				if (r.user == null) return error("请先登录");
				return page("apps", r.user.apps, r.user.apps.stream().map(this::app), size, List.of(), udate);
			}
			case "appent_minearticle": {
				if (r.user == null) return error("请先登录");
				return page("articlelist", r.user.collected, r.user.collected.stream().map(id -> item(mArticles.get(id), r.user)), size,
						List.of(), udate);
			}
			default:
				break;
		}
		if (first("channels", c -> channel.equals(str(c, "channelName"))) == null) {
			return error("频道不存在：" + channel);
		}
		List<Article> articles = channelArticles(channel);
		JsonObject o = page(DETAIL_LIST_CHANNELS.contains(channel) ? "articledetaillist" : "articlelist",
				articles.stream().map(a -> a.id).collect(Collectors.toList()), articles.stream().map(a -> item(a, r.user)), size,
				articles.stream().map(a -> a.ptime).collect(Collectors.toList()), udate);
		if ("appent_top".equals(channel)) {
			o.add("hotwords", mData.get("hotwords"));
			o.add("weathers", mData.get("weathers"));
		}
		return o;
	}

	/** 列表应答：ids（全部）、首页条目（只取前 size 条）、update{udate 最新时间, count 客户端 udate 之后的条数} */
	private static JsonObject page(String key, List<Integer> ids, Stream<? extends JsonElement> items, int size, List<String> times, String udate) {
		JsonArray idArray = new JsonArray();
		for (int id : ids) {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			idArray.add(o);
		}
		JsonArray first = new JsonArray();
		items.limit(size).forEach(first::add);
		JsonObject update = new JsonObject();
		update.addProperty("udate", times.stream().max(String::compareTo).orElse(udate));
		update.addProperty("count", (int) times.stream().filter(t -> t.compareTo(udate) > 0).count());
		JsonObject o = new JsonObject();
		o.add("ids", idArray);
		o.add(key, first);
		o.add("update", update);
		return o;
	}

	/** gact 1002：按请求的 ids 返回条目 */
	private JsonElement morePage(Req r) {
		String channel = str(r.params, "channel");
		List<Integer> ids = parseIds(str(r.params, "ids"));
		JsonArray items = new JsonArray();
		String key = "articlelist";
		switch (channel) {
			case "appent_coments":
				key = "comments";
				ids.stream().map(mComments::get).filter(c -> c != null).forEach(c -> items.add(commentJson(c)));
				break;
			case "appent_msg":
				key = "msglist";
				messages().stream().filter(m -> ids.contains(num(m, "id"))).forEach(items::add);
				break;
			case "appent_mineapp":
				if (r.user == null) return error("请先登录");
				key = "apps";
				ids.stream().filter(r.user.apps::contains).forEach(id -> items.add(app(id)));
				break;
			case "appent_minearticle":
				if (r.user == null) return error("请先登录");
				// fall through: 收藏的文章也按 id 返回
			default:
				ids.stream().map(mArticles::get).filter(a -> a != null).forEach(a -> items.add(item(a, r.user)));
				break;
		}
		JsonObject o = new JsonObject();
		o.add(key, items);
		return o;
	}

	private static List<Integer> parseIds(String ids) {
		List<Integer> list = new ArrayList<>();
		for (String s : ids.split(",")) {
			if (!s.isBlank()) list.add(toInt(s));
		}
		return list;
	}

	/** 列表条目（ArticleItemRespEntity 的 JSON 名） */
	private JsonObject item(Article a, User user) {
		JsonObject s = a.src;
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("title", str(s, "title"));
		o.addProperty("source", str(s, "source"));
		o.addProperty("url", articleUrl(a));
		o.addProperty("thumbnails", str(s, "thumbnails"));
		o.addProperty("aritcletype", num(s, "aritcletype"));
		o.addProperty("digest", str(s, "digest"));
		o.addProperty("flag", num(s, "flag"));
		o.addProperty("channelname", channelName(a.channels.get(0)));
		o.addProperty("commentid", "");
		o.addProperty("ptime", a.ptime);
		o.addProperty("timestamp", a.ptime);
		o.addProperty("commentcount", articleComments(a.id).size());
		o.addProperty("upcount", a.up);
		o.addProperty("downcount", a.down);
		o.addProperty("imagecount", detailAttributes(a).size());
		o.addProperty("viewCount", a.views);
		o.addProperty("detailType", num(s, "detailType"));
		o.addProperty("iscollected", user != null && user.collected.contains(a.id) ? 1 : 0);
		int voteId = num(s, "voteid");
		o.addProperty("voteid", voteId);
		o.addProperty("votenum", mVotes.containsKey(voteId) ? mVotes.get(voteId).total : 0);
		o.add("attribute", s.has("attribute") ? s.get("attribute") : new JsonArray());
		return o;
	}

	private static String articleUrl(Article a) {
		int type = num(a.src, "detailType");
		return type == 2 || type == 3 ? str(a.src, "url") : ENT_DETAIL + a.id;
	}

	private String channelName(String channel) {
		JsonObject c = first("channels", x -> channel.equals(str(x, "channelName")));
		return c == null ? channel : str(c, "name");
	}

	/** 数据中 key 数组里第一个符合条件的对象，没有时为 null */
	private JsonObject first(String key, Predicate<JsonObject> condition) {
		return arr(mData, key).asList().stream().map(JsonElement::getAsJsonObject).filter(condition).findFirst().orElse(null);
	}

	/** 详情里的图片/视频；没有 detail 的条目（囧图）用条目自己的图片 */
	private static JsonArray detailAttributes(Article a) {
		JsonObject detail = a.src.getAsJsonObject("detail");
		if (detail != null) return arr(detail, "attribute");
		JsonArray list = new JsonArray();
		JsonArray blocks = arr(a.src, "attribute");
		if (blocks.size() > 1) {
			JsonObject value = new JsonObject();
			value.addProperty("url", str(blocks.get(1).getAsJsonObject(), "imgUrl"));
			value.addProperty("desc", str(blocks.get(0).getAsJsonObject(), "desc"));
			JsonObject attr = new JsonObject();
			attr.addProperty("key", "{img1}");
			attr.add("value", value);
			list.add(attr);
		}
		return list;
	}

	/** gact 1010：文章详情（ArticleDetailRespEntity），每次读取计一次浏览 */
	private JsonObject detail(User user, int id) {
		Article a = mArticles.get(id);
		if (a == null) return error("文章不存在或已删除");
		a.views++;
		JsonObject s = a.src;
		JsonObject d = s.has("detail") ? s.getAsJsonObject("detail") : new JsonObject();
		JsonArray attributes = detailAttributes(a);
		String text = d.has("text") ? str(d, "text") : blockText(a, attributes);
		JsonObject content = new JsonObject();
		content.addProperty("text", text);
		JsonArray news = new JsonArray();
		for (JsonElement n : arr(d, "relatenews")) {
			Article r = mArticles.get(n.getAsInt());
			if (r == null) continue;
			JsonObject o = new JsonObject();
			o.addProperty("title", str(r.src, "title"));
			o.addProperty("url", ENT_DETAIL + r.id + "&detailType=" + num(r.src, "detailType"));
			news.add(o);
		}
		List<Comment> comments = articleComments(id);
		JsonArray coms = new JsonArray();
		comments.stream().filter(c -> c.parentId == 0).limit(3).forEach(c -> coms.add(commentJson(c)));
		JsonObject o = new JsonObject();
		o.addProperty("articleid", a.id);
		o.addProperty("title", str(s, "title"));
		o.addProperty("source", str(s, "source"));
		o.addProperty("remark", 0);
		o.addProperty("digest", str(s, "digest"));
		o.addProperty("ptime", a.ptime);
		o.addProperty("articletype", num(s, "aritcletype"));
		o.addProperty("upcount", a.up);
		o.addProperty("downcount", a.down);
		o.addProperty("comcount", comments.size());
		o.addProperty("iscollected", user != null && user.collected.contains(id) ? 1 : 0);
		o.addProperty("sharecontent", d.has("sharecontent") ? str(d, "sharecontent") : str(s, "title"));
		o.addProperty("sourceurl", articleUrl(a));
		o.addProperty("isshowcom", 1);
		o.addProperty("isfm", num(s, "detailType") == 4 ? 1 : 0);
		o.add("content", content);
		o.add("attribute", attributes);
		o.add("relatenews", news);
		o.add("relateapps", new JsonArray());
		o.add("relatecoms", coms);
		if (d.has("relatefm")) o.add("relatefm", d.get("relatefm"));
		return o;
	}

	/** 没有正文的条目（囧图、段子）：正文 = 文字块 + 图片占位 */
	private static String blockText(Article a, JsonArray attributes) {
		JsonArray blocks = arr(a.src, "attribute");
		String text = blocks.size() > 0 ? "<p>" + esc(str(blocks.get(0).getAsJsonObject(), "desc")) + "</p>" : "";
		return attributes.size() > 0 ? text + "{img1}" : text;
	}

	/** gact 1003 / 1008：文章或评论顶/踩（不存在时答 missing） */
	private static JsonObject upDown(UpDown x, String cz, String missing) {
		if (x == null) return error(missing);
		if ("good".equals(cz)) x.up++;
		else if ("bad".equals(cz)) x.down++;
		else return error("无效的操作");
		JsonObject o = ok();
		o.addProperty("upcount", x.up);
		o.addProperty("downcount", x.down);
		return o;
	}

	/** gact 1005：收藏（operate 1）或取消收藏（operate 0） */
	private JsonObject collect(User user, int operate, int articleId) {
		if (user == null) return error("请先登录");
		if (!mArticles.containsKey(articleId)) return error("文章不存在或已删除");
		user.collected.remove(Integer.valueOf(articleId));
		if (operate == 1) user.collected.add(0, articleId);
		JsonObject o = ok();
		o.addProperty("articlecount", user.collected.size());
		return o;
	}

	// ---- Comments ----

	/** 一篇文章的评论：新评论在前，每条评论后面跟着它的回复（按时间） */
	private List<Comment> articleComments(int articleId) {
		List<Comment> all = mComments.values().stream().filter(c -> c.articleId == articleId).collect(Collectors.toList());
		List<Comment> list = new ArrayList<>();
		all.stream().filter(c -> c.parentId == 0).sorted(Comparator.comparing((Comment c) -> c.time).thenComparingInt(c -> c.id).reversed())
				.forEach(c -> {
					list.add(c);
					all.stream().filter(x -> x.parentId == c.id).sorted(Comparator.comparing((Comment x) -> x.time).thenComparingInt(x -> x.id))
							.forEach(list::add);
				});
		return list;
	}

	/** 评论条目（CommentRespEntity 的 JSON 名） */
	private JsonObject commentJson(Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("reviewId", c.id);
		o.addProperty("reviewType", c.parentId == 0 ? 1 : 2);
		o.addProperty("nickName", c.nick);
		o.addProperty("profileImageUrl", c.avatar);
		o.addProperty("udate", c.time);
		o.addProperty("reviewContent", c.content);
		o.addProperty("upcount", c.up);
		o.addProperty("downcount", c.down);
		return o;
	}

	/** gact 1006：发表评论（parid 为 0）或回复（parid 为被回复的评论） */
	private JsonObject publishComment(User user, int articleId, int parentId, String content) {
		if (!mArticles.containsKey(articleId)) return error("文章不存在或已删除");
		if (content.isBlank()) return error("评论内容不能为空");
		Comment parent = mComments.get(parentId);
		if (parentId != 0 && (parent == null || parent.articleId != articleId)) return error("被回复的评论不存在");
		Comment c = new Comment();
		c.id = mNextReviewId++;
		c.articleId = articleId;
		// 回复的回复挂在最上层的评论下
		c.parentId = parent == null ? 0 : (parent.parentId == 0 ? parent.id : parent.parentId);
		c.nick = user != null ? user.nick : "匿名网友";
		c.avatar = user != null ? user.avatar : "";
		c.content = content.trim();
		c.time = LocalDateTime.now().format(TIME);
		mComments.put(c.id, c);
		JsonObject o = ok();
		o.addProperty("reviewId", c.id);
		return o;
	}

	// ---- Votes ----

	/** gact 1020：投票详情（VoteProjectRespEntity），计数为当前值 */
	private JsonObject voteDetail(int voteId) {
		Vote v = mVotes.get(voteId);
		if (v == null) return error("投票不存在");
		JsonObject o = v.src.deepCopy();
		o.remove("id");
		JsonArray subs = arr(o, "subProjects");
		for (int i = 0; i < subs.size(); i++) {
			JsonArray options = arr(subs.get(i).getAsJsonObject(), "options");
			for (int j = 0; j < options.size(); j++) {
				options.get(j).getAsJsonObject().addProperty("count", v.counts[i][j]);
			}
		}
		o.addProperty("voteTotal", v.total);
		return o;
	}

	/**
	 * gact 1021：提交投票。result 为数组，每题一项：选项下标，或多个下标的数组，或 "0,2" 这样的文字
	 * （也接受内容为这种数组的 JSON 文字）
	 */
	private JsonObject vote(int voteId, JsonElement result) {
		Vote v = mVotes.get(voteId);
		if (v == null) return error("投票不存在");
		if (result != null && result.isJsonPrimitive()) {
			try {
				result = JsonParser.parseString(result.getAsString());
			} catch (RuntimeException e) {
				result = null;
			}
		}
		if (result == null || !result.isJsonArray()) return error("请选择投票选项");
		JsonArray answers = result.getAsJsonArray();
		List<int[]> chosen = new ArrayList<>();
		for (int i = 0; i < Math.min(answers.size(), v.counts.length); i++) {
			JsonElement a = answers.get(i);
			List<String> picks = new ArrayList<>();
			if (a.isJsonArray()) a.getAsJsonArray().forEach(x -> picks.add(x.getAsString()));
			else if (a.isJsonPrimitive()) picks.addAll(List.of(a.getAsString().split(",")));
			for (String pick : picks) {
				int j = toInt(pick.isBlank() ? "-1" : pick);
				if (j >= 0 && j < v.counts[i].length) chosen.add(new int[]{i, j});
			}
		}
		if (chosen.isEmpty()) return error("请选择投票选项");
		chosen.forEach(c -> v.counts[c[0]][c[1]]++);
		v.total++;
		JsonObject o = ok();
		o.addProperty("voteTotal", v.total);
		return o;
	}

	// ---- Messages, apps, products ----

	private List<JsonObject> messages() {
		return arr(mData, "messages").asList().stream().map(JsonElement::getAsJsonObject)
				.sorted(Comparator.comparing((JsonObject m) -> str(m, "ptime")).reversed()).collect(Collectors.toList());
	}

	private JsonObject app(int id) {
		JsonObject app = first("apps", a -> num(a, "id") == id);
		return app == null ? new JsonObject() : app;
	}

	/** gact 124（gact.aspx）：更多产品 */
	private JsonObject products() {
		JsonObject o = new JsonObject();
		o.add("MoreSoftList", mData.get("products"));
		return o;
	}

	// ---- Users: login (gact.aspx 166), UserHandler.ashx 101/102 ----

	/** gact 166：按平台（mode）和账号（userCode）建立或找到用户，返回 CurrentUser 的 JSON */
	private JsonObject login(Req r) {
		String mode = str(r.params, "mode");
		String code = str(r.params, "userCode");
		if (code.isEmpty()) return error("登录失败：缺少账号信息");
		User u = mUsersByAccount.get(mode + ":" + code);
		if (u == null) {
			u = new User();
			u.uid = String.valueOf(mNextUid++);
			u.key = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
			u.mode = mode;
			u.userCode = code;
			u.nick = ("1".equals(mode) ? "微博用户" : "3".equals(mode) ? "腾讯微博用户" : "QQ用户")
					+ code.substring(Math.max(0, code.length() - 4));
			u.avatar = FILES_URL + "avatar.png";
			u.gold = num(mData, "newUserGold");
			u.starSign = str(mData, "defaultStarSign");
			// 新用户的“我的应用”从数据中的应用开始
			for (JsonElement a : arr(mData, "apps")) u.apps.add(num(a.getAsJsonObject(), "id"));
			mUsers.put(u.uid, u);
			mUsersByAccount.put(mode + ":" + code, u);
		}
		u.token = str(r.params, "access_token");
		u.expiresIn = str(r.params, "remind_in").isEmpty() ? str(r.params, "expires_in") : str(r.params, "remind_in");
		JsonObject o = new JsonObject();
		o.addProperty("gao7UserID", u.uid);
		o.addProperty("bbsUserID", u.uid);
		o.addProperty("userCode", u.userCode);
		o.addProperty("avatarurl", u.avatar);
		o.addProperty("profileImageUrl", u.avatar);
		o.addProperty("avatarLarge", u.avatar);
		o.addProperty("nickName", u.nick);
		o.addProperty("weiboMode", u.mode);
		o.addProperty("loginKey", u.key);
		o.addProperty("token", u.token);
		o.addProperty("bbsBind", "0");
		o.addProperty("Description", "");
		o.addProperty("ProfileUrl", "");
		o.addProperty("accessToken", u.token);
		o.addProperty("expiresIn", u.expiresIn);
		o.addProperty("logintype", u.mode);
		o.addProperty("userdesc", "");
		return o;
	}

	private JsonElement userApi(Req r) {
		if (r.gact != 101 && r.gact != 102) return error("未知的请求：gact=" + r.gact);
		User u = r.user;
		if (u == null) return error("请先登录");
		if (r.gact == 102) {
			// 登录报告：每天第一次报告得到当日财富
			String today = LocalDate.now().toString();
			JsonObject o = new JsonObject();
			if (!today.equals(u.reportDay)) {
				u.reportDay = today;
				int wealth = num(mData, "dailyWealth");
				earn(u, wealth);
				o.addProperty("wealth", "今日登录 金币+" + wealth);
			} else {
				o.addProperty("wealth", "");
			}
			o.addProperty("totalWealth", u.gold);
			return o;
		}
		JsonObject sign = starSign(u.starSign);
		JsonObject constellation = new JsonObject();
		constellation.addProperty("cname", str(sign, "zh"));
		constellation.addProperty("star", fortuneStar(u.starSign));
		JsonObject o = new JsonObject();
		o.addProperty("articlecount", u.collected.size());
		o.addProperty("appcount", u.apps.size());
		o.add("constellation", constellation);
		o.addProperty("level", level(u));
		o.addProperty("gold", u.gold);
		o.addProperty("today", "今日财富 +" + (LocalDate.now().toString().equals(u.wealthDay) ? u.todayWealth : 0));
		o.addProperty("leftintegral", String.valueOf(u.gold));
		o.addProperty("newmsg", !u.msgRead && arr(mData, "messages").size() > 0 ? 1 : 0);
		return o;
	}

	private static void earn(User u, int wealth) {
		String today = LocalDate.now().toString();
		if (!today.equals(u.wealthDay)) {
			u.wealthDay = today;
			u.todayWealth = 0;
		}
		u.todayWealth += wealth;
		u.gold += wealth;
		u.wealth += wealth;
	}

	/** 等级：累计获得的财富达到的档位数（1 起） */
	private int level(User u) {
		int level = 0;
		for (JsonElement t : arr(mData, "levels")) {
			if (u.wealth >= t.getAsInt()) level++;
		}
		return level;
	}

	// ---- Activities: ActivityHandler.ashx 1013/1014/1015 ----

	private JsonElement activityApi(Req r) {
		switch (r.gact) {
			case 1013:
				return mData.get("banners");
			case 1014:
				return exchange(r.user, mActivities.get(num(r.params, "actid")));
			case 1015:
				return bid(r.user, mActivities.get(num(r.params, "actid")), num(r.params, "price"));
			default:
				return error("未知的请求：gact=" + r.gact);
		}
	}

	/** 活动状态：0 即将开始，1 进行中，2 已结束 */
	private static int status(Activity a) {
		long now = System.currentTimeMillis();
		return now < a.start ? 0 : now < a.end ? 1 : 2;
	}

	private static JsonObject operateResult(int result, String title, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("resultTitle", title);
		o.addProperty("gold", u.gold);
		return o;
	}

	/** gact 1014：用金币兑换（每人一次） */
	private JsonObject exchange(User u, Activity a) {
		if (u == null) return error("请先登录");
		if (a == null || a.type != 1) return error("活动不存在");
		if (status(a) != 1) return operateResult(0, status(a) == 0 ? "活动还没有开始" : "活动已经结束", u);
		if (u.exchanged.contains(a.id)) return operateResult(0, "您已经兑换过了", u);
		if (u.gold < a.value) return operateResult(0, "金币不足，需要 " + a.value + " 金币", u);
		u.gold -= a.value;
		u.exchanged.add(a.id);
		return operateResult(1, "兑换成功，消耗 " + a.value + " 金币", u);
	}

	/** gact 1015：出价。出价须高于当前最高价（无人出价时不低于起拍价），出价金币冻结，被超过时退回 */
	private JsonObject bid(User u, Activity a, int price) {
		if (u == null) return error("请先登录");
		if (a == null || a.type != 2) return error("活动不存在");
		if (status(a) != 1) return operateResult(0, status(a) == 0 ? "拍卖还没有开始" : "拍卖已经结束", u);
		boolean hasBid = a.topUid != null;
		if (hasBid ? price <= a.highPrice : price < a.beginPrice) {
			return operateResult(0, "出价须" + (hasBid ? "高于当前最高价 " : "不低于起拍价 ") + a.highPrice, u);
		}
		int held = u.uid.equals(a.topUid) ? a.highPrice : 0;
		if (u.gold + held < price) return operateResult(0, "金币不足", u);
		if (hasBid) mUsers.get(a.topUid).gold += a.highPrice;
		u.gold -= price;
		a.highPrice = price;
		a.topUid = u.uid;
		a.bids.add(0, new String[]{u.nick, String.valueOf(price), LocalDateTime.now().format(TIME)});
		return operateResult(1, "出价成功，当前最高价 " + price + " 金币", u);
	}

	// ---- Web pages ----

	private static Resp html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:12px;color:#333}h1{font-size:20px}img{max-width:100%}"
				+ ".muted{color:#888;font-size:13px}li{margin:6px 0}a{color:#c33}</style></head><body>" + body + "</body></html>";
		return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Resp notFound() {
		return html(404, NOT_FOUND_TITLE, "<h1>" + NOT_FOUND_TITLE + "</h1><p class=\"muted\">页面不存在或已删除。</p>");
	}

	/** 文章分享页（ProjectConstant.Url.ENT_DETAIL + id） */
	private Resp articlePage(int id) {
		Article a = mArticles.get(id);
		if (a == null) return notFound();
		JsonObject d = detail(null, id);
		String text = str(d.getAsJsonObject("content"), "text");
		String image = "";
		for (JsonElement e : arr(d, "attribute")) {
			JsonObject attr = e.getAsJsonObject();
			JsonObject v = attr.getAsJsonObject("value");
			String media = str(v, "url").isEmpty()
					? "<p><a href=\"" + esc(str(v, "playUrl")) + "\"><img src=\"" + esc(str(v, "imgUrl")) + "\"><br>▶ " + esc(str(v, "desc")) + "</a></p>"
					: "<p><img src=\"" + esc(str(v, "url")) + "\"><br><span class=\"muted\">" + esc(str(v, "desc")) + "</span></p>";
			if (image.isEmpty()) image = str(v, "url").isEmpty() ? str(v, "imgUrl") : str(v, "url");
			text = text.contains(str(attr, "key")) ? text.replace(str(attr, "key"), media) : text + media;
		}
		if (d.has("relatefm")) {
			text += "<p><a href=\"" + esc(str(d.getAsJsonObject("relatefm"), "url")) + "\">▶ 收听本期节目</a></p>";
		}
		List<Comment> list = articleComments(id);
		StringBuilder comments = new StringBuilder();
		for (Comment c : list) {
			comments.append("<li>").append(c.parentId == 0 ? "" : "↳ ").append("<b>").append(esc(c.nick)).append("</b>：")
					.append(esc(c.content)).append(" <span class=\"muted\">").append(c.time).append("</span></li>");
		}
		String share = esc(str(d, "sharecontent") + " " + ENT_DETAIL + id);
		return html(200, str(d, "title"), "<h1>" + esc(str(d, "title")) + "</h1>"
				+ "<p class=\"muted\">" + esc(str(d, "source")) + " " + a.ptime + " · 阅读 " + a.views + " · 顶 " + a.up + " · 踩 " + a.down + "</p>"
				+ text + "<h2>评论（" + list.size() + "）</h2><ul>" + comments + "</ul>"
				+ "<p><a href=\"" + ENT_DETAIL + id + "&type=share&shareTo=sina\">分享到微博</a> · "
				+ "<a href=\"" + ENT_DETAIL + id + "&type=share&shareTo=wechat\">分享到微信</a></p>"
				+ "<input type=\"hidden\" id=\"ShareMessageField\" value=\"" + share + "\">"
				+ "<input type=\"hidden\" id=\"ShareImageUrlField\" value=\"" + esc(image.isEmpty() ? str(a.src, "thumbnails").split(",")[0] : image) + "\">");
	}

	/** 人气榜（网页频道）：按浏览数排序 */
	private Resp rankPage() {
		StringBuilder list = new StringBuilder();
		mArticles.values().stream().sorted(Comparator.comparingInt((Article a) -> -a.views)).limit(10).forEach(a ->
				list.append("<li><a href=\"").append(ENT_DETAIL).append(a.id).append("\">").append(esc(str(a.src, "title")))
						.append("</a> <span class=\"muted\">阅读 ").append(a.views).append("</span></li>"));
		return html(200, "人气榜", "<h1>本周人气榜</h1><ol>" + list + "</ol>");
	}

	/** 意见反馈：GET 显示表单，POST 保存反馈 */
	private Resp feedbackPage(Req r) {
		String form = "<form method=\"post\"><p><textarea name=\"content\" rows=\"6\" style=\"width:100%\" placeholder=\"请写下您的意见或建议\"></textarea></p>"
				+ "<p><input name=\"contact\" style=\"width:100%\" placeholder=\"联系方式（选填）\"></p><p><button type=\"submit\">提交</button></p></form>";
		if ("POST".equals(r.method)) {
			String content = str(r.params, "content").trim();
			if (content.isEmpty()) return html(200, "意见反馈", "<h1>意见反馈</h1><p style=\"color:#c33\">反馈内容不能为空。</p>" + form);
			mFeedbacks.add(new String[]{content, str(r.params, "contact"), LocalDateTime.now().format(TIME)});
			return html(200, "意见反馈", "<h1>感谢您的反馈</h1><p>我们已收到您的意见（第 " + mFeedbacks.size() + " 条），会尽快处理。</p>");
		}
		return html(200, "意见反馈", "<h1>意见反馈</h1>" + form);
	}

	/** 等级与金币说明 */
	private Resp levelPage() {
		StringBuilder body = new StringBuilder("<h1>等级与金币说明</h1>");
		arr(mData, "levelHelp").forEach(p -> body.append("<p>").append(esc(p.getAsString())).append("</p>"));
		body.append("<p>每日首次登录：金币 +").append(num(mData, "dailyWealth")).append("；新用户赠送 ")
				.append(num(mData, "newUserGold")).append(" 金币。</p><table border=\"1\" cellpadding=\"4\"><tr><th>等级</th><th>累计获得金币</th></tr>");
		JsonArray levels = arr(mData, "levels");
		for (int i = 0; i < levels.size(); i++) {
			body.append("<tr><td>V").append(i + 1).append("</td><td>").append(levels.get(i).getAsInt()).append(" 以上</td></tr>");
		}
		return html(200, "等级说明", body.append("</table>").toString());
	}

	/** 用户协议 */
	private Resp termsPage() {
		StringBuilder body = new StringBuilder("<h1>用户协议</h1>");
		arr(mData, "terms").forEach(p -> body.append("<p>").append(esc(p.getAsString())).append("</p>"));
		return html(200, "用户协议", body.toString());
	}

	private JsonObject starSign(String en) {
		return first("starsigns", s -> str(s, "en").equalsIgnoreCase(en));
	}

	/** 今日运势的种子：星座 + 日期 */
	private static int fortuneSeed(String en) {
		return Math.abs((en.toLowerCase() + LocalDate.now()).hashCode());
	}

	/** 今日运势星级（1.0～5.0，半星一档） */
	private static double fortuneStar(String en) {
		return 1 + (fortuneSeed(en) % 9) * 0.5;
	}

	/** 星座运势页（ProjectConstant.Url.STARSIGN_URL + 英文星座名）；已登录用户打开时记为其星座 */
	private Resp starSignPage(User u, String en) {
		JsonObject sign = starSign(en);
		if (sign == null) return notFound();
		if (u != null) u.starSign = str(sign, "en");
		int seed = fortuneSeed(en);
		JsonObject fortune = mData.getAsJsonObject("fortune");
		JsonArray texts = arr(fortune, "texts");
		JsonArray colors = arr(fortune, "colors");
		double star = fortuneStar(en);
		String stars = "★".repeat((int) star) + (star % 1 != 0 ? "☆" : "");
		return html(200, str(sign, "zh") + "今日运势", "<h1>" + esc(str(sign, "zh")) + " <span class=\"muted\">" + esc(str(sign, "dates")) + "</span></h1>"
				+ "<p class=\"muted\">" + LocalDate.now() + "</p><p>综合运势：" + stars + "（" + star + "）</p>"
				+ "<p>幸运数字：" + (1 + seed % 9) + "</p><p>幸运颜色：" + esc(colors.get(seed % colors.size()).getAsString()) + "</p>"
				+ "<p>今日提示：" + esc(texts.get((seed / 7) % texts.size()).getAsString()) + "</p>");
	}

	private static String activityUrl(Activity a) {
		return APP + "/activity/" + (a.type == 1 ? "integraldetail" : "auctiondetail") + ".aspx?id=" + a.id;
	}

	private static String statusText(Activity a) {
		return new String[]{"即将开始", "进行中", "已结束"}[status(a)];
	}

	/** 活动列表页（type 1 积分兑换，2 拍卖）；链接到 ...detail.aspx */
	private Resp activityListPage(Req r) {
		int type = toInt(str(r.params, "type"));
		StringBuilder list = new StringBuilder();
		for (Activity a : mActivities.values()) {
			if (type != 0 && a.type != type) continue;
			list.append("<li><a href=\"").append(activityUrl(a)).append("\"><img src=\"").append(esc(str(a.src, "image")))
					.append("\"><br>").append(esc(str(a.src, "title"))).append("</a> <span class=\"muted\">")
					.append(statusText(a)).append(" · ").append(a.type == 1 ? "兑换价 " + a.value : "当前价 " + a.highPrice)
					.append(" 金币</span></li>");
		}
		return html(200, type == 2 ? "拍卖活动" : "积分兑换", "<h1>" + (type == 2 ? "拍卖活动" : "积分兑换") + "</h1><ul>" + list + "</ul>");
	}

	/** 活动详情页：应用的脚本读取页面中的隐藏字段（兑换/拍卖的状态、价格、剩余时间、id） */
	private Resp activityDetailPage(Req r) {
		Activity a = mActivities.get(toInt(str(r.params, "id")));
		boolean exchangePage = r.path.toLowerCase().contains("integraldetail");
		if (a == null || (a.type == 1) != exchangePage) return notFound();
		int status = status(a);
		long now = System.currentTimeMillis();
		// 剩余秒数（未开始时为距开始的秒数）
		long endTime = Math.max(0, ((status == 0 ? a.start : a.end) - now) / 1000);
		StringBuilder body = new StringBuilder("<h1>").append(esc(str(a.src, "title"))).append("</h1><img src=\"")
				.append(esc(str(a.src, "image"))).append("\"><p>").append(esc(str(a.src, "desc"))).append("</p><p class=\"muted\">")
				.append(statusText(a)).append(" · 开始 ").append(fmt(a.start)).append(" · 结束 ").append(fmt(a.end)).append("</p>");
		User u = r.user;
		if (a.type == 1) {
			body.append("<p>兑换价：").append(a.value).append(" 金币</p>");
			hidden(body, "exchangeId", a.id);
			hidden(body, "value", a.value);
			hidden(body, "exchangeStatus", status);
			hidden(body, "endTime", endTime);
			hidden(body, "isExchange", u != null && u.exchanged.contains(a.id) ? 1 : 0);
		} else {
			body.append("<p>起拍价：").append(a.beginPrice).append(" 金币 · 加价幅度：").append(a.priceRange)
					.append(" 金币 · 当前最高价：").append(a.highPrice).append(" 金币（").append(a.bids.size()).append(" 次出价）</p>")
					.append("<p><a href=\"").append(APP).append("/activity/bidrecord.aspx?id=").append(a.id).append("\">查看出价记录</a></p>");
			hidden(body, "auctionId", a.id);
			hidden(body, "auctionStatus", status);
			hidden(body, "beginPrice", a.beginPrice);
			hidden(body, "priceRange", a.priceRange);
			hidden(body, "highPrice", a.highPrice);
			hidden(body, "endTime", endTime);
		}
		body.append(u != null ? "<p>我的金币：" + u.gold + "</p>"
				: "<p><a href=\"" + activityUrl(a) + "&login=alertclient\">登录后参与活动</a></p>");
		body.append("<p><a href=\"").append(activityUrl(a)).append("&type=share&shareTo=sina\">分享给好友</a></p>");
		hidden(body, "ShareMessageField", "我在头条娱乐参加了“" + str(a.src, "title") + "”活动 " + activityUrl(a));
		hidden(body, "ShareImageUrlField", str(a.src, "image"));
		return html(200, str(a.src, "title"), body.toString());
	}

	private static void hidden(StringBuilder body, String id, Object value) {
		body.append("<input type=\"hidden\" id=\"").append(id).append("\" value=\"").append(esc(String.valueOf(value))).append("\">");
	}

	/** 拍卖出价记录 */
	private Resp bidRecordPage(Req r) {
		Activity a = mActivities.get(toInt(str(r.params, "id")));
		if (a == null || a.type != 2) return notFound();
		StringBuilder list = new StringBuilder();
		a.bids.forEach(b -> list.append("<li><b>").append(esc(b[0])).append("</b> 出价 ").append(b[1])
				.append(" 金币 <span class=\"muted\">").append(b[2]).append("</span></li>"));
		return html(200, "出价记录", "<h1>" + esc(str(a.src, "title")) + " 出价记录</h1>"
				+ (a.bids.isEmpty() ? "<p class=\"muted\">还没有人出价。</p>" : "<ol>" + list + "</ol>"));
	}

	private static String fmt(long millis) {
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), java.time.ZoneId.systemDefault()).format(TIME);
	}

	// ---- Files and resource packs ----

	/** /files/<name>：stubs/server/files 下的文件，以及启动时生成的资源包 bgimg.zip、html.zip */
	private Resp file(String name) throws IOException {
		if (mZips.containsKey(name)) return new Resp(200, "application/zip", mZips.get(name));
		Path f = FILES.resolve(name).normalize();
		if (!f.startsWith(FILES) || !Files.isRegularFile(f)) return notFound();
		String type = Files.probeContentType(f);
		if (name.endsWith(".m3u8")) type = "application/vnd.apple.mpegurl";
		return new Resp(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
	}

	/** 把一个目录打成资源包 name.zip（条目在 name/ 下，应用解压到自己的文件目录）；版本为内容的 CRC */
	private void buildZip(String name, Path dir) throws IOException {
		if (!Files.isDirectory(dir)) return;
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		if (files.isEmpty()) return;
		CRC32 crc = new CRC32();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path f : files) {
				String entry = name + "/" + dir.relativize(f).toString().replace('\\', '/');
				byte[] data = Files.readAllBytes(f);
				crc.update(entry.getBytes(StandardCharsets.UTF_8));
				crc.update(data);
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(data);
				zip.closeEntry();
			}
		}
		mZips.put(name + ".zip", bytes.toByteArray());
		mZipVersions.put(name, Long.toHexString(crc.getValue()));
	}

	// ---- JSON helpers ----

	private static Resp json(JsonElement e) {
		return new Resp(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	/** 错误应答（应用的 ErrorRespEntity：error 非空即为错误，文字以 Toast 显示） */
	private static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		return o;
	}

	private static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String key) {
		return toInt(str(o, key));
	}

	private static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String join(JsonArray a, String separator) {
		return a.asList().stream().map(JsonElement::getAsString).collect(Collectors.joining(separator));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
