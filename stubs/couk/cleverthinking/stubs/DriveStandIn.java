// Stands in for Google Drive's v2 REST service (https://www.googleapis.com/drive/v2/, its /upload/
// endpoint and files' downloadUrl), which cannot be reached here. Point the app at it with the
// "driveroot" preference (rootUrl()). Only the calls the app makes: about.get, changes.list,
// files.list (the q forms the app sends), files.insert / files.update (metadata, or with content by
// the client library's resumable upload), files.trash, and content download. Files live in memory.
// Requests need "Authorization: Bearer standin-token-<account>" (what the GoogleAuthUtil stand-in
// hands out); others get 401.
package couk.cleverthinking.stubs;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStandIn implements HttpHandler {

	static final JsonFactory JSON = GsonFactory.getDefaultInstance();

	/** When non-zero, every request is answered with this HTTP status (a test's failure switch). */
	public volatile int failWith = 0;
	/** When set, a content download sends its first byte and then the connection drops. */
	public volatile boolean cutDownloads = false;

	private final HttpServer server;
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();
	/** Latest change id of each file: the change list shows each file once, at its latest change. */
	private final Map<String, Long> changeIds = new HashMap<String, Long>();
	/** Resumable upload sessions: upload_id to {metadata, file id or null for an insert, content so far}. */
	private final Map<String, Object[]> uploads = new HashMap<String, Object[]>();
	private long largestChangeId = 0;
	private int nextId = 1;

	private DriveStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts serving on the loopback interface; port 0 picks a free port. */
	public static DriveStandIn start(int port) throws IOException {
		return new DriveStandIn(port);
	}

	/** The value for the app's "driveroot" preference. */
	public String rootUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (cutDownloads && ex.getRequestURI().getPath().startsWith("/download/")) {
			ex.sendResponseHeaders(200, 0); // chunked: the client sees no end of the body
			ex.getResponseBody().write(contents.get(ex.getRequestURI().getPath().substring(10)), 0, 1);
			ex.getResponseBody().flush();
			throw new IOException("connection dropped"); // the server closes it without the last chunk
		}
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (failWith != 0) reply(ex, failWith, error(failWith, "Failure switched on by the test"));
			else if (auth == null || !auth.startsWith("Bearer standin-token-")) reply(ex, 401, error(401, "Invalid Credentials"));
			else synchronized (this) {
				serve(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body(ex));
			}
		} catch (Exception e) {
			reply(ex, 500, error(500, String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void serve(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
		String[] p = path.replaceFirst("^/(upload/)?(drive/v2/)?", "").split("/");
		boolean upload = path.startsWith("/upload/");
		if (upload && q.containsKey("upload_id")) { // a chunk of a resumable upload's content
			Object[] session = uploads.get(q.get("upload_id"));
			if (session == null) { reply(ex, 404, error(404, "Upload session not found")); return; }
			ByteArrayOutputStream got = (ByteArrayOutputStream) session[2];
			got.write(body);
			String cr = ex.getRequestHeaders().getFirst("Content-Range"); // bytes a-b/total, bytes */total
			String total = cr == null ? "*" : cr.substring(cr.lastIndexOf('/') + 1);
			if (!total.equals(String.valueOf(got.size()))) {
				ex.getResponseHeaders().set("Range", "bytes=0-" + (got.size() - 1));
				reply(ex, 308, null);
				return;
			}
			uploads.remove(q.get("upload_id"));
			reply(ex, 200, json(store((String) session[1], (File) session[0], got.toByteArray())));
		} else if (upload && "resumable".equals(q.get("uploadType"))) {
			String id = p.length > 1 ? p[1] : null;
			if (id != null && !files.containsKey(id)) { reply(ex, 404, error(404, "File not found: " + id)); return; }
			String uid = String.valueOf(nextId++);
			uploads.put(uid, new Object[] {metadata(body), id, new ByteArrayOutputStream()});
			ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + path + "?uploadType=resumable&upload_id=" + uid);
			reply(ex, 200, null);
		} else if (p[0].equals("about")) {
			reply(ex, 200, json(new About().setKind("drive#about").setLargestChangeId(largestChangeId)));
		} else if (p[0].equals("changes")) {
			changes(ex, q);
		} else if (p[0].equals("download") && contents.containsKey(p[1])) {
			reply(ex, 200, contents.get(p[1]));
		} else if (p[0].equals("files") && p.length == 1 && method.equals("GET")) {
			list(ex, q);
		} else if (p[0].equals("files") && p.length == 1 && method.equals("POST")) {
			reply(ex, 200, json(store(null, metadata(body), null)));
		} else if (p[0].equals("files") && !files.containsKey(p[1])) {
			reply(ex, 404, error(404, "File not found: " + p[1]));
		} else if (p[0].equals("files") && p.length == 2 && method.equals("PUT")) {
			reply(ex, 200, json(store(p[1], metadata(body), null)));
		} else if (p[0].equals("files") && p.length == 3 && p[2].equals("trash") && method.equals("POST")) {
			reply(ex, 200, json(store(p[1], new File().setLabels(new File.Labels().setTrashed(true)), null)));
		} else {
			reply(ex, 404, error(404, "Not found: " + method + " " + path));
		}
	}

	/**
	 * Inserts (id null) or updates a file: given metadata fields replace the stored ones, content
	 * (when not null) replaces the stored content. Each write gets a new etag and change id.
	 */
	private File store(String id, File meta, byte[] content) {
		File f = id == null ? new File().setId("sid" + (nextId++)).setKind("drive#file")
				.setLabels(new File.Labels().setTrashed(false)) : files.get(id);
		for (Map.Entry<String, Object> e : meta.entrySet()) {
			if (e.getKey().equals("labels")) f.getLabels().putAll(meta.getLabels());
			else if (!e.getKey().equals("id")) f.set(e.getKey(), e.getValue());
		}
		if (f.getParents() == null || f.getParents().isEmpty())
			f.setParents(Collections.singletonList(new ParentReference().setId("root").setIsRoot(true)));
		if (f.getMimeType() == null) f.setMimeType("application/octet-stream");
		if (content != null) contents.put(f.getId(), content);
		if (contents.containsKey(f.getId())) {
			f.setFileSize((long) contents.get(f.getId()).length);
			f.setDownloadUrl(rootUrl() + "download/" + f.getId());
		}
		largestChangeId++;
		f.setEtag("\"etag" + largestChangeId + "\"");
		f.setModifiedDate(new DateTime(System.currentTimeMillis()));
		files.put(f.getId(), f);
		changeIds.put(f.getId(), largestChangeId);
		return f;
	}

	private void changes(HttpExchange ex, Map<String, String> q) throws IOException {
		long start = q.containsKey("pageToken") ? Long.parseLong(q.get("pageToken"))
				: q.containsKey("startChangeId") ? Long.parseLong(q.get("startChangeId")) : 1;
		int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 100;
		List<Change> items = new ArrayList<Change>();
		for (Map.Entry<String, Long> e : changeIds.entrySet()) {
			if (e.getValue() >= start) items.add(new Change().setKind("drive#change").setId(e.getValue())
					.setFileId(e.getKey()).setDeleted(false).setFile(files.get(e.getKey())));
		}
		Collections.sort(items, (a, b) -> Long.compare(a.getId(), b.getId()));
		ChangeList cl = new ChangeList().setKind("drive#changeList").setLargestChangeId(largestChangeId);
		if (items.size() > max) {
			cl.setNextPageToken(String.valueOf(items.get(max).getId()));
			items = items.subList(0, max);
		}
		reply(ex, 200, json(cl.setItems(items)));
	}

	/** Query clauses joined by "and": trashed = x, mimeType / title (=|!=) 'x', 'id' in parents. */
	static final Pattern CLAUSE = Pattern.compile("\\s*(?:(trashed)\\s*(=|!=)\\s*(true|false)|(mimeType|title)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'"
			+ "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+(parents))\\s*(?:and\\b|$)");

	private void list(HttpExchange ex, Map<String, String> q) throws IOException {
		List<File> items = new ArrayList<File>(files.values());
		String qs = q.containsKey("q") ? q.get("q") : "";
		Matcher m = CLAUSE.matcher(qs);
		for (int at = 0; at < qs.length(); at = m.end()) {
			if (!m.find(at) || m.start() != at) { reply(ex, 400, error(400, "Invalid query: " + qs)); return; }
			for (int i = items.size() - 1; i >= 0; i--) {
				File f = items.get(i);
				boolean keep;
				if (m.group(1) != null) keep = String.valueOf(f.getLabels().getTrashed()).equals(m.group(3)) == m.group(2).equals("=");
				else if (m.group(4) != null) keep = m.group(6).replaceAll("\\\\(.)", "$1").equals(f.get(m.group(4))) == m.group(5).equals("=");
				else {
					keep = false;
					for (ParentReference pr : f.getParents()) keep |= pr.getId().equals(m.group(7).replaceAll("\\\\(.)", "$1"));
				}
				if (!keep) items.remove(i);
			}
		}
		int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
		int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 100;
		FileList fl = new FileList().setKind("drive#fileList");
		if (items.size() > from + max) fl.setNextPageToken(String.valueOf(from + max));
		reply(ex, 200, json(fl.setItems(items.subList(Math.min(from, items.size()), Math.min(from + max, items.size())))));
	}

	private static File metadata(byte[] body) throws IOException {
		return body.length == 0 ? new File() : JSON.fromString(new String(body, "UTF-8"), File.class);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) for (String kv : raw.split("&")) {
			String[] a = kv.split("=", 2);
			q.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
		}
		return q;
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static byte[] json(Object o) throws IOException {
		return JSON.toString(o).getBytes("UTF-8");
	}

	private static byte[] error(int code, String message) throws IOException {
		return ("{\"error\":{\"code\":" + code + ",\"message\":" + JSON.toString(message)
				+ ",\"errors\":[{\"domain\":\"global\",\"reason\":\"standin\",\"message\":" + JSON.toString(message) + "}]}}").getBytes("UTF-8");
	}

	private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, data == null ? -1 : data.length);
		if (data != null) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}
}
