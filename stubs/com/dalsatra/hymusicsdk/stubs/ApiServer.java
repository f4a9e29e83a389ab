/*
 * Stand-in for the SDK's API server (form POSTs with an "action" to /api.php on sdk-api.example,
 * voice.example and heartrate.example) and for the face API (api.sensetime.com: /v1/upload_image,
 * /v1/facesdk/detect, /v1/facesdk/attribute). It listens on a free loopback port; start() routes
 * those hosts to it inside this JVM, so the SDK's URLs stay as written. Every answer is computed
 * from the values sent; a request that lacks what its action needs gets an error and a reason.
 */
package com.dalsatra.hymusicsdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
	static final List<String> HOSTS = Arrays.asList("sdk-api.example", "voice.example",
			"heartrate.example", "api.sensetime.com");
	private static ApiServer running;

	private final HttpServer server;
	private final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();
	private final Map<String, String> lastReplies = new ConcurrentHashMap<>();
	private final Map<String, String> members = new ConcurrentHashMap<>();
	private final Map<String, String> platformUids = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Map<String, int[]> faces = new ConcurrentHashMap<>();

	/** Starts the stand-in once per JVM and routes the SDK's hosts to it. */
	public static synchronized ApiServer start() throws IOException {
		if (running == null) {
			running = new ApiServer();
			route(running.server.getAddress());
		}
		return running;
	}

	private ApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private static void route(SocketAddress address) {
		Proxy toStub = new Proxy(Proxy.Type.HTTP, address);
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(HOSTS.contains(uri.getHost()) ? toStub : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// https: the same path over http, which the selector above sends to the stand-in.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				// An https URL is reopened as plain http on the same host, port and path, so these
				// calls never do TLS, unlike the real hosts; the proxy selector then sends them to
				// the loopback server.
				return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
			}
		});
	}

	/** The last request seen for an action (for the face API: its path's last part). */
	public Map<String, String> lastForm(String action) {
		return lastForms.get(action);
	}

	/** The last answer given to an action (for the face API: its path's last part). */
	public String lastReply(String action) {
		return lastReplies.get(action);
	}

	/** The image bytes of the last upload_image request. */
	public byte[] lastImage() {
		String uuid = lastForms.containsKey("upload_image") ? lastForms.get("upload_image").get("image_uuid") : null;
		return uuid == null ? null : images.get(uuid);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> form = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String path = ex.getRequestURI().getPath();
		String key = path.equals("/api.php") ? String.valueOf(form.get("action")) : path.substring(path.lastIndexOf('/') + 1);
		lastForms.put(key, form);
		int status = 200;
		JSONObject reply;
		try {
			if (path.equals("/api.php")) {
				reply = api(form);
			} else if (path.startsWith("/v1/")) {
				reply = face(key, form, files);
				status = reply.getString("status").equals("OK") ? 200 : 400;
			} else {
				status = 404;
				reply = new JSONObject().put("reason", "no such path");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		lastReplies.put(key, reply.toString());
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject api(Map<String, String> f) throws JSONException {
		String action = String.valueOf(f.get("action"));
		String missing;
		JSONObject result = new JSONObject();
		switch (action) {
		case "registMemberFromOtherPlat":
			if ((missing = missing(f, "otherplatuid", "platflag", "password")) != null) {
				return answer("400", "missing " + missing);
			}
			result.put("uid", platformUids.computeIfAbsent(f.get("platflag") + "/" + f.get("otherplatuid"),
					k -> "hy" + (100001 + platformUids.size())));
			break;
		case "registMember":
			if ((missing = missing(f, "username", "password", "regway")) != null) {
				return answer("400", "missing " + missing);
			}
			if (members.putIfAbsent(f.get("username"), f.get("password")) != null) {
				return answer("201", "username already registered");
			}
			result.put("username", f.get("username")).put("uid", uidOf(f.get("username")));
			break;
		case "randomRegistMember": {
			if ((missing = missing(f, "regway", "prefix")) != null) {
				return answer("400", "missing " + missing);
			}
			int n = members.size() + 1;
			while (members.containsKey(f.get("prefix") + n)) {
				n++;
			}
			String username = f.get("prefix") + n;
			String password = Integer.toString(Math.abs((username + f.get("timestamp")).hashCode()) % 1000000);
			members.put(username, password);
			result.put("username", username).put("password", password).put("uid", uidOf(username));
			break;
		}
		case "isRegist":
			if ((missing = missing(f, "username")) != null) {
				return answer("400", "missing " + missing);
			}
			result.put("username", f.get("username")).put("isregist", members.containsKey(f.get("username")) ? "1" : "0");
			break;
		case "detectUserVoice":
			if (missing(f, "data_height") != null && missing(f, "data_strength") != null) {
				return answer("400", "no voice data");
			}
			result.put("rc_main", voiceMood(f)).put("rc_minor", Math.round(mean(f.get("data_strength"))));
			break;
		case "detectUserHeartRate": {
			double bpm = mean(f.get("checkdata"));
			if (bpm == 0) {
				return answer("400", "no heart rate readings");
			}
			result.put("rc_main", bpm < 60 ? "slow" : bpm > 100 ? "fast" : "normal").put("rc_minor", Math.round(bpm));
			break;
		}
		case "detectMusicTag":
			if ((missing = missing(f, "name", "avg_height", "avg_rhythm", "avg_strength")) != null) {
				return answer("400", "missing " + missing);
			}
			result.put("rc_main", Double.parseDouble(f.get("avg_rhythm")) >= 100 ? "energetic" : "soft")
					.put("rc_minor", f.get("avg_height") + "/" + f.get("avg_strength"));
			break;
		default:
			return answer("404", "unknown action " + action);
		}
		return answer("200", "success").put("result", result.toString());
	}

	/** The mood the stand-in gives a voice upload: loud or quiet, high or low. */
	public static String voiceMood(Map<String, String> f) {
		boolean loud = mean(f.get("data_strength")) >= 65;
		boolean high = mean(f.get("data_height")) >= 180;
		return loud ? (high ? "happy" : "angry") : (high ? "calm" : "sad");
	}

	private JSONObject face(String step, Map<String, String> f, Map<String, byte[]> files) throws JSONException {
		if (missing(f, "api_user", "api_key") != null) {
			return new JSONObject().put("status", "UNAUTHORIZED").put("reason", "api_user and api_key needed");
		}
		switch (step) {
		case "upload_image": {
			byte[] image = files.get("upload");
			if (image == null || image.length == 0) {
				return new JSONObject().put("status", "INVALID_ARGUMENT").put("reason", "no upload file");
			}
			String uuid = UUID.randomUUID().toString().replace("-", "");
			images.put(uuid, image);
			f.put("image_uuid", uuid);
			return new JSONObject().put("status", "OK").put("image_uuid", uuid).put("filename", f.get("upload"));
		}
		case "detect": {
			byte[] image = images.get(String.valueOf(f.get("image_uuid")));
			if (image == null) {
				return new JSONObject().put("status", "NOT_FOUND").put("reason", "unknown image_uuid");
			}
			JSONArray found = new JSONArray();
			// A face is reported only when at least a fifth of the image's pixels pass the
			// skin-colour test, and at most one face is listed per image, unlike a real face
			// detector, which can list several.
			int[] skin = skinColour(image);
			if (skin != null) {
				String faceUuid = UUID.randomUUID().toString().replace("-", "");
				faces.put(faceUuid, skin);
				found.put(new JSONObject().put("face_uuid", faceUuid));
			}
			return new JSONObject().put("status", "OK").put("faces", found);
		}
		case "attribute": {
			int[] c = faces.get(String.valueOf(f.get("face_uuid")));
			if (c == null) {
				return new JSONObject().put("status", "NOT_FOUND").put("reason", "unknown face_uuid");
			}
			// Redder is angrier, greener happier, bluer sadder, paler calmer; shares of one.
			double angry = c[0] - c[1], happy = c[1], sad = c[2], calm = 255 - c[0];
			// The emotions come only from the face's mean colour, unlike a real emotion API. For a
			// mean of (190, 140, 120) the parts are 50, 140, 120 and 65, summing to 375. That
			// gives angry 0.133, happy 0.373, sad 0.32 and calm 0.173.
			double sum = angry + happy + sad + calm;
			JSONObject emotions = new JSONObject().put("angry", round(angry / sum))
					.put("happy", round(happy / sum)).put("sad", round(sad / sum)).put("calm", round(calm / sum));
			return new JSONObject().put("status", "OK").put("emotions", emotions);
		}
		default:
			return new JSONObject().put("status", "NOT_FOUND").put("reason", "no such API " + step);
		}
	}

	/** Mean colour of the skin-coloured pixels, or null when under a fifth of the image is skin. */
	static int[] skinColour(byte[] jpeg) {
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(jpeg));
		} catch (IOException e) {
			return null;
		}
		if (img == null) {
			return null;
		}
		long r = 0, g = 0, b = 0, n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y), pr = (p >> 16) & 0xff, pg = (p >> 8) & 0xff, pb = p & 0xff;
				if (pr > 95 && pg > 40 && pb > 20 && pr > pb && pr - pg > 15) {
					r += pr;
					g += pg;
					b += pb;
					n++;
				}
			}
		}
		return n * 5 < (long) img.getWidth() * img.getHeight() ? null
				: new int[] { (int) (r / n), (int) (g / n), (int) (b / n) };
	}

	private static double round(double v) {
		return Math.round(v * 1000) / 1000.0;
	}

	/** Mean of the non-zero numbers in a comma list; 0 when there are none. */
	static double mean(String list) {
		double sum = 0;
		int n = 0;
		for (String s : String.valueOf(list).split(",")) {
			try {
				double v = Double.parseDouble(s);
				if (v != 0 && !Double.isNaN(v)) {
					sum += v;
					n++;
				}
			} catch (NumberFormatException e) {
				// not a number: not a reading
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	private static String missing(Map<String, String> f, String... keys) {
		for (String k : keys) {
			if (f.get(k) == null || f.get(k).isEmpty()) {
				return k;
			}
		}
		return null;
	}

	private static String uidOf(String username) {
		return "hy" + Integer.toHexString(username.hashCode());
	}

	private static JSONObject answer(String code, String reason) throws JSONException {
		return new JSONObject().put("resultcode", code).put("reason", reason)
				.put("servertime", Long.toString(System.currentTimeMillis() / 1000));
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
			Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
		for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length());) {
			int headersEnd = text.indexOf("\r\n\r\n", pos);
			int next = text.indexOf(delim, headersEnd);
			Matcher m = name.matcher(text.substring(pos, headersEnd));
			if (m.find()) {
				byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				if (m.group(3) != null) {
					files.put(m.group(1), content);
					form.put(m.group(1), m.group(3));
				} else {
					form.put(m.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}
}
