/*
 * Stand-in for the app's mobile service (…/mytrainsocial/mobileservice.php), which can't be had
 * here. An HTTP server on this machine that the app reaches through Java's proxy setting
 * (http.proxyHost / http.proxyPort): it reads the absolute request URI and the Host header, answers
 * every action the app posts from in-memory state seeded from seed.json, keeps uploaded pictures
 * and serves them back under the same host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStandIn {
	static final String SERVICE_PATH = "/mytrainsocial/mobileservice.php";
	static final String UPLOAD_PATH = "/mytrainsocial/uploads/";

	private final HttpServer server;
	private int nextId = 1;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final List<String> trainLines = new ArrayList<>();
	private final List<Post> posts = new ArrayList<>();
	private final Set<String> requests = new LinkedHashSet<>();
	private final List<Room> rooms = new ArrayList<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final Map<String, List<String>> reports = new HashMap<>();

	static class Post {
		String id, userId, line, description, photo, video, address, lat, lng;
		long created = System.currentTimeMillis();
		Set<String> likes = new LinkedHashSet<>();
		List<String> shares = new ArrayList<>();
		List<String[]> comments = new ArrayList<>(); // id, userId, text, created
	}

	static class Room {
		String id, userA, userB, lastMessage = "";
		long updated = System.currentTimeMillis();
		Map<String, Integer> unread = new HashMap<>();
		List<String[]> messages = new ArrayList<>(); // userId, text, picture, created
	}

	/** Starts on the given port of 127.0.0.1 (0: any free one), seeded from seed.json. */
	public ServiceStandIn(int port) throws IOException {
		try (InputStream in = ServiceStandIn.class.getResourceAsStream("seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray seedUsers = seed.getJSONArray("users");
			for (int i = 0; i < seedUsers.length(); i++) {
				JSONObject s = seedUsers.getJSONObject(i);
				String id = newId();
				users.put(id, new JSONObject().put("user_id", id).put("user_username", s.getString("username"))
						.put("user_password", s.getString("password")).put("user_avatar", "")
						.put("user_email", s.getString("username") + "@mail.example").put("user_name", s.getString("name"))
						.put("user_gender", "").put("user_age", "").put("user_facebook_id", "")
						.put("lat", s.getString("lat")).put("lng", s.getString("lng"))
						.put("user_premium", 0).put("user_online", 1));
			}
			JSONArray lines = seed.getJSONArray("trainlines");
			for (int i = 0; i < lines.length(); i++)
				trainLines.add(lines.getString(i));
		} catch (JSONException e) {
			throw new IOException("bad seed.json", e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The reasons the post was reported for. */
	public synchronized List<String> reportsOf(String postId) {
		return reports.getOrDefault(postId, new ArrayList<>());
	}

	/** Whether a chat request from one user to another waits for an answer. */
	public synchronized boolean isPending(String fromUserId, String toUserId) {
		return requests.contains(fromUserId + ">" + toUserId);
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		byte[] answer;
		String type = "application/json";
		int status = 200;
		try {
			byte[] served;
			synchronized (this) {
				served = pictures.get(path);
			}
			if (served != null) {
				answer = served;
				type = "image/jpeg";
			} else if (path.equals(SERVICE_PATH) && exchange.getRequestMethod().equals("POST")) {
				Map<String, String> fields = new HashMap<>();
				byte[] picture = readForm(exchange, fields);
				synchronized (this) {
					answer = answer(host, fields, picture).toString().getBytes(StandardCharsets.UTF_8);
				}
			} else {
				status = 404;
				answer = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Fills fields from a urlencoded or multipart body; returns the "picture" part's bytes, if any. */
	private static byte[] readForm(HttpExchange exchange, Map<String, String> fields) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (!contentType.startsWith("multipart/form-data")) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			return null;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		byte[] picture = null;
		for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd)
				continue;
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, part.length() - 2);
			if (part.substring(0, headerEnd).contains("filename=") && name.equals("picture"))
				picture = value.getBytes(StandardCharsets.ISO_8859_1);
			else
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return picture;
	}

	/** The answer to one action: a JSONObject, or for "feeds" the bare array of posts. */
	private Object answer(String host, Map<String, String> f, byte[] picture) throws JSONException {
		String action = f.getOrDefault("action", "");
		String me = f.getOrDefault("userid", "");
		JSONObject ok = new JSONObject().put("result", "successed");
		JSONObject failed = new JSONObject().put("result", "failed");
		switch (action) {
		case "signin": {
			for (JSONObject user : users.values())
				if (user.getString("user_username").equals(f.get("username")) && user.getString("user_password").equals(f.get("password")))
					return ok.put("user", user);
			return failed;
		}
		case "trainlines": {
			JSONArray data = new JSONArray();
			for (String line : trainLines)
				data.put(new JSONObject().put("trainline", line));
			return ok.put("data", data);
		}
		case "feeds": {
			JSONArray feeds = new JSONArray();
			String line = f.getOrDefault("trainline", "");
			int offset = Integer.parseInt(f.getOrDefault("offset", "0"));
			int count = f.containsKey("count") ? Integer.parseInt(f.get("count")) : Integer.MAX_VALUE;
			int seen = 0;
			for (int i = posts.size() - 1; i >= 0 && feeds.length() < count; i--) {
				Post post = posts.get(i);
				if ((line.equals("All") || post.line.equals(line)) && seen++ >= offset)
					feeds.put(postJson(post, me));
			}
			return feeds;
		}
		case "feedadd": {
			if (!users.containsKey(me))
				return failed;
			Post post = addPost(me, f, "", "");
			if (picture != null)
				post.photo = keepPicture(host, post.id, picture);
			return ok;
		}
		case "likeadd":
		case "likeremove": {
			Post post = findPost(f.get("postid"));
			if (post == null || !users.containsKey(me))
				return failed;
			if (action.equals("likeadd"))
				post.likes.add(me);
			else
				post.likes.remove(me);
			return ok.put("likes", userIds(post.likes));
		}
		case "repost": {
			Post original = findPost(f.get("postid"));
			if (original == null || !users.containsKey(me))
				return failed;
			addPost(me, f, f.getOrDefault("photo_url", ""), f.getOrDefault("video_url", ""));
			original.shares.add(me);
			return ok.put("shares", userIds(original.shares));
		}
		case "commentadd":
		case "comments": {
			Post post = findPost(f.get("postid"));
			if (post == null)
				return failed;
			if (action.equals("commentadd")) {
				if (!users.containsKey(me) || f.getOrDefault("comment", "").isEmpty())
					return failed;
				post.comments.add(new String[] { newId(), me, f.get("comment"), String.valueOf(System.currentTimeMillis()) });
			}
			JSONArray comments = new JSONArray();
			for (String[] c : post.comments) {
				JSONObject user = users.get(c[1]);
				comments.put(new JSONObject().put("comment_id", c[0]).put("comment_user_id", c[1])
						.put("comment_user_username", user.getString("user_username"))
						.put("comment_user_avatar", user.getString("user_avatar")).put("comment_text", c[2])
						.put("comment_date", age(Long.parseLong(c[3]))));
			}
			return ok.put("comments", comments).put("feed", postJson(post, me));
		}
		case "report": {
			if (findPost(f.get("postid")) == null || !users.containsKey(me))
				return failed;
			reports.computeIfAbsent(f.get("postid"), k -> new ArrayList<>()).add(f.getOrDefault("comment", ""));
			return ok;
		}
		case "peoples": {
			JSONArray others = new JSONArray();
			for (JSONObject user : users.values())
				if (!user.getString("user_id").equals(me))
					others.put(user);
			return ok.put("users", others);
		}
		case "requestforchat": {
			String target = f.getOrDefault("target_userid", "");
			if (!users.containsKey(me) || !users.containsKey(target) || me.equals(target))
				return failed;
			requests.add(me + ">" + target);
			return ok;
		}
		case "acceptforchat":
		case "declineforchat": {
			String requester = f.getOrDefault("target_userid", "");
			if (!requests.remove(requester + ">" + me))
				return failed;
			if (action.equals("acceptforchat") && findRoom(me, requester) == null) {
				Room room = new Room();
				room.id = newId();
				room.userA = requester;
				room.userB = me;
				rooms.add(room);
			}
			return ok;
		}
		case "messages": {
			JSONArray list = new JSONArray();
			for (Room room : rooms) {
				if (!room.userA.equals(me) && !room.userB.equals(me))
					continue;
				JSONObject other = users.get(room.userA.equals(me) ? room.userB : room.userA);
				list.put(new JSONObject().put("roomId", room.id).put("description", other.getString("user_name"))
						.put("lastMessage", room.lastMessage).put("counter", room.unread.getOrDefault(me, 0))
						.put("time", age(room.updated)).put("targetUser", other));
			}
			return ok.put("messages", list);
		}
		case "removeFriend": {
			Room room = findRoom(me, f.getOrDefault("targetid", ""));
			if (room == null)
				return failed;
			rooms.remove(room);
			return ok;
		}
		case "load_message": {
			Room room = findRoom(f.get("room_id"));
			if (room == null)
				return failed;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONArray chats = new JSONArray();
			for (int i = room.messages.size() - 1; i >= 0; i--) {
				String[] m = room.messages.get(i);
				chats.put(new JSONObject().put("chatUser", users.get(m[0])).put("roomId", room.id).put("chatText", m[1])
						.put("chatPicture", m[2]).put("chatDate", format.format(new Date(Long.parseLong(m[3])))));
			}
			return ok.put("messages", chats);
		}
		case "sendmessage": {
			Room room = findRoom(f.get("roomid"));
			if (room == null || !(room.userA.equals(me) || room.userB.equals(me)))
				return failed;
			String url = picture == null ? "" : keepPicture(host, "m" + newId(), picture);
			room.messages.add(new String[] { me, f.getOrDefault("text", ""), url, String.valueOf(System.currentTimeMillis()) });
			room.updated = System.currentTimeMillis();
			return ok;
		}
		case "updateMessageCounter": {
			Room room = findRoom(f.get("roomid"));
			String target = f.getOrDefault("targetUserid", "");
			if (room == null || !(room.userA.equals(target) || room.userB.equals(target)))
				return failed;
			room.lastMessage = f.getOrDefault("last_message", "");
			room.unread.merge(target, 1, Integer::sum);
			room.updated = System.currentTimeMillis();
			return ok;
		}
		case "clearMessageCounter": {
			Room room = findRoom(f.get("roomid"));
			if (room == null)
				return failed;
			room.unread.put(me, 0);
			return ok;
		}
		case "setName": {
			JSONObject user = users.get(me);
			if (user == null || f.getOrDefault("name", "").isEmpty())
				return failed;
			return ok.put("user", user.put("user_name", f.get("name")));
		}
		case "setpassword": {
			JSONObject user = users.get(me);
			if (user == null || !user.getString("user_password").equals(f.get("oldpassword")) || f.getOrDefault("newpassword", "").isEmpty())
				return failed;
			return ok.put("user", user.put("user_password", f.get("newpassword")));
		}
		default:
			return failed;
		}
	}

	/** A new post by the user on the sent train line, with the sent text and place. */
	private Post addPost(String userId, Map<String, String> f, String photo, String video) {
		Post post = new Post();
		post.id = newId();
		post.userId = userId;
		post.line = f.getOrDefault("trainline", "");
		post.description = f.getOrDefault("comment", "");
		post.photo = photo;
		post.video = video;
		post.address = f.getOrDefault("address", "");
		post.lat = f.getOrDefault("latitude", "");
		post.lng = f.getOrDefault("longitude", "");
		posts.add(post);
		return post;
	}

	/** Keeps an uploaded picture and answers the URL it is served back at, under the request's host. */
	private String keepPicture(String host, String name, byte[] picture) {
		String path = UPLOAD_PATH + name + ".jpg";
		pictures.put(path, picture);
		return "http://" + host + path;
	}

	private static JSONArray userIds(Collection<String> ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (String userId : ids)
			list.put(new JSONObject().put("userid", userId));
		return list;
	}

	private Post findPost(String id) {
		for (Post post : posts)
			if (post.id.equals(id))
				return post;
		return null;
	}

	private Room findRoom(String id) {
		for (Room room : rooms)
			if (room.id.equals(id))
				return room;
		return null;
	}

	private Room findRoom(String user, String other) {
		for (Room room : rooms)
			if ((room.userA.equals(user) && room.userB.equals(other)) || (room.userA.equals(other) && room.userB.equals(user)))
				return room;
		return null;
	}

	private static int age(long created) {
		return (int) ((System.currentTimeMillis() - created) / 1000);
	}

	private JSONObject postJson(Post post, String asker) throws JSONException {
		JSONObject user = users.get(post.userId);
		boolean commented = false;
		for (String[] c : post.comments)
			commented |= c[1].equals(asker);
		return new JSONObject().put("post_id", post.id).put("post_user_id", post.userId)
				.put("post_user_username", user.getString("user_username")).put("post_user_avatar", user.getString("user_avatar"))
				.put("post_photo_url", post.photo).put("post_video_url", post.video).put("post_address", post.address)
				.put("post_loc_latitude", post.lat).put("post_loc_longitude", post.lng)
				.put("post_likes", post.likes.size()).put("post_liked", post.likes.contains(asker) ? 1 : 0)
				.put("post_shares", post.shares.size()).put("post_shared", post.shares.contains(asker) ? 1 : 0)
				.put("post_comments", post.comments.size()).put("post_commented", commented ? 1 : 0)
				.put("post_date", age(post.created)).put("post_description", post.description);
	}
}
