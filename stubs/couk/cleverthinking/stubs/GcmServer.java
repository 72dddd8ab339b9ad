// Stands in for the app maker's GCM registration server ("…/gcm1reg": keeps each account's registration ids,
// replacing oldRegId by regId, and answers with all of that account's ids) and, as a plain stand-in, for
// Google's GCM push endpoint ("…/gcm/send": accepts a message, answers as GCM does, and keeps it in sent).
// Serves on this machine's loopback; the "gcmserver" preference set to base() points Gcm at it.
package couk.cleverthinking.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GcmServer {

	private final HttpServer server;
	private final Map<String, List<String>> regIds = new HashMap<String, List<String>>();
	/** Every message posted to /gcm/send, in order. */
	public final BlockingQueue<JsonObject> sent = new LinkedBlockingQueue<JsonObject>();

	public GcmServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/gcm1reg", ex -> answer(ex, register(read(ex))));
		server.createContext("/gcm/send", ex -> answer(ex, send(read(ex))));
		server.start();
	}

	public String base() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The account's registration ids (live list). */
	public synchronized List<String> ids(String gid) {
		List<String> list = regIds.get(gid);
		if (list == null) {
			list = new ArrayList<String>();
			regIds.put(gid, list);
		}
		return list;
	}

	private synchronized JsonObject register(JsonObject req) {
		List<String> list = ids(req.get("gid").getAsString());
		String regId = req.get("regId").getAsString();
		list.remove(regId);
		int i = list.indexOf(req.get("oldRegId").getAsString());
		if (i >= 0) {
			list.set(i, regId);
		} else {
			list.add(regId);
		}
		JsonArray all = new JsonArray();
		for (String id : list) {
			all.add(id);
		}
		JsonObject resp = new JsonObject();
		resp.add("registration_ids", all);
		return resp;
	}

	private JsonObject send(JsonObject msg) {
		sent.add(msg);
		JsonArray results = new JsonArray();
		int n = msg.has("registration_ids") ? msg.getAsJsonArray("registration_ids").size() : 0;
		for (int i = 0; i < n; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("message_id", "0:" + sent.size() + "." + i);
			results.add(r);
		}
		JsonObject resp = new JsonObject();
		resp.addProperty("multicast_id", sent.size());
		resp.addProperty("success", n);
		resp.addProperty("failure", 0);
		resp.addProperty("canonical_ids", 0);
		resp.add("results", results);
		return resp;
	}

	private static JsonObject read(HttpExchange ex) throws IOException {
		return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static void answer(HttpExchange ex, JsonObject body) throws IOException {
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
