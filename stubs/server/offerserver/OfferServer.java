// Stand-in for the offer server (an ad service), for the tests only.
package offerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the offer server, an ad service that can't be had here; for the tests only. A
 * loopback HTTP server on a free port, whose url() the starter puts into Constants.proxyUrl.
 * POST takes the form fields data (JSON) and t (its hash) and answers gzip-compressed JSON:
 * api.action 1 lists the offers it was given, sliced by api.start and api.limit; api.action 2
 * checks an activation and answers verified (200) only after a test called confirmActivations().
 * Each api object is kept in requests, the records of sst in received. GET serves the files of a
 * folder, honouring a Range: bytes=a-b header with 206 and that slice, chunkDelayMillis between
 * chunks of 10 KB; with noLength, a whole file goes out chunked, without its length.
 */
public final class OfferServer {

	public final List<JSONObject> offers = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
	public volatile int chunkDelayMillis;
	public volatile boolean noLength;
	public final JSONObject settings;
	private final File folder;
	private volatile boolean confirm;
	private HttpServer server;
	private int port;

	/**
	 * @param settings the list answer's fields: currency, is_test, multiple, server_time,
	 *                 list_title, interval, ttl, dev_id, and is_closed (0 when left out)
	 * @param folder   where the files served by GET lie
	 */
	public OfferServer(JSONObject settings, File folder) {
		this.settings = settings;
		this.folder = folder;
	}

	/** Starts on a free port, or again on the port it had before a stop(). */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod())) {
					post(exchange);
				} else {
					get(exchange);
				}
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		port = server.getAddress().getPort();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void confirmActivations() {
		confirm = true;
	}

	private void post(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String data = form.get("data");
		if (data == null || !hash(data).equals(form.get("t"))) {
			exchange.sendResponseHeaders(403, -1);
			return;
		}
		JSONObject request = new JSONObject(data);
		JSONObject answer = new JSONObject().put("code", 200).put("result", "ok");
		JSONArray sst = request.optJSONArray("sst");
		for (int i = 0; sst != null && i < sst.length(); i++) {
			received.add(sst.getJSONObject(i));
		}
		JSONObject api = request.optJSONObject("api");
		if (api != null) {
			requests.add(api);
		}
		if (api != null && api.getInt("action") == 1) {
			JSONObject result = new JSONObject(settings.toString());
			if (!result.has("is_closed")) {
				result.put("is_closed", 0);
			}
			int start = Math.min(api.getInt("start"), offers.size());
			int end = Math.min(start + api.getInt("limit"), offers.size());
			result.put("pagination", new JSONObject().put("total", offers.size()));
			result.put("offers", new JSONArray(offers.subList(start, end)));
			answer.put("result", result);
		} else if (api != null && api.getInt("action") == 2 && !confirm) {
			answer.put("code", 403).put("result", "not verified");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(answer.toString().getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
	}

	/** The t field: md5 of the first 27 hex digits of md5(data), cut to 27. */
	private static String hash(String data) throws Exception {
		return md5(md5(data).substring(0, 27)).substring(0, 27);
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
		return String.format("%032x", new BigInteger(1, digest));
	}

	private void get(HttpExchange exchange) throws Exception {
		File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		int from = 0;
		int to = content.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", 2);
			from = Integer.parseInt(ends[0]);
			if (ends.length > 1 && !ends[1].isEmpty()) {
				to = Math.min(Integer.parseInt(ends[1]), to);
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
			exchange.sendResponseHeaders(206, to - from + 1);
		} else {
			exchange.sendResponseHeaders(200, noLength ? 0 : content.length);
		}
		OutputStream out = exchange.getResponseBody();
		for (int i = from; i <= to; i += 10240) {
			out.write(content, i, Math.min(10240, to - i + 1));
			out.flush();
			Thread.sleep(chunkDelayMillis);
		}
	}
}
