// Stands in for NanoHTTPD in its 1.x API (not served; the served nanohttpd 2.x has another API), the base
// of HTTPServerActivity.MyHTTPD: a plain HTTP/1.0 server over a ServerSocket. The constructor starts
// serving; each request goes to serve(), whose Response is written back; serveFile answers files of a folder.
package couk.cleverthinking.cn6.httpd;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A daemon thread started by the constructor accepts connections and handles each one on its own
 * daemon thread. handle() parses the request line, query, headers and any form-encoded POST body,
 * passes them to the overridable serve(), and writes the Response with Connection: close. By
 * default, serve() hands the path to serveFile() under the root folder.
 */
public class NanoHTTPD {

	public class Response {
		public String status;
		public String mimeType;
		public InputStream data;
		public Properties header = new Properties();

		public Response() {
			this.status = "200 OK";
		}

		public Response(String status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		public Response(String status, String mimeType, String txt) {
			this(status, mimeType, new ByteArrayInputStream(txt.getBytes()));
		}
	}

	private final File myRootDir;
	private final ServerSocket myServerSocket;
	private final Thread myThread;

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		myRootDir = wwwroot;
		myServerSocket = new ServerSocket();
		myServerSocket.setReuseAddress(true);
		myServerSocket.bind(new InetSocketAddress(port));
		myThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = myServerSocket.accept();
						Thread session = new Thread(new Runnable() {
							public void run() {
								handle(socket);
							}
						});
						session.setDaemon(true);
						session.start();
					}
				} catch (IOException ioe) {
					// server socket closed by stop()
				}
			}
		});
		myThread.setDaemon(true);
		myThread.start();
	}

	public void stop() {
		try {
			myServerSocket.close();
			myThread.join();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		return serveFile(uri, header, myRootDir, true);
	}

	private void handle(Socket socket) {
		try {
			InputStream is = socket.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
			String requestLine = in.readLine();
			if (requestLine == null) {
				socket.close();
				return;
			}
			String[] parts = requestLine.split(" ");
			if (parts.length < 2) {
				sendResponse(socket, new Response("400 Bad Request", "text/plain", "BAD REQUEST: Syntax error."));
				return;
			}
			String method = parts[0];
			String uri = parts[1];
			Properties parms = new Properties();
			int qmi = uri.indexOf('?');
			if (qmi >= 0) {
				decodeParms(uri.substring(qmi + 1), parms);
				uri = uri.substring(0, qmi);
			}
			uri = URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");

			Properties header = new Properties();
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				int p = line.indexOf(':');
				if (p > 0) {
					header.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
				}
			}
			if (method.equalsIgnoreCase("POST") && header.getProperty("content-length") != null) {
				char[] body = new char[Integer.parseInt(header.getProperty("content-length"))];
				int read = 0;
				while (read < body.length) {
					int n = in.read(body, read, body.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				decodeParms(new String(body, 0, read), parms);
			}

			// This stub always passes an empty files set and never parses multipart/form-data
			// bodies, unlike NanoHTTPD 1.x, which decodes multipart uploads into files.
			Response r = serve(uri, method, header, parms, new Properties());
			if (r == null) {
				r = new Response("500 Internal Server Error", "text/plain", "SERVER INTERNAL ERROR: Serve() returned a null response.");
			}
			sendResponse(socket, r);
		} catch (IOException ioe) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void decodeParms(String parms, Properties p) throws UnsupportedEncodingException {
		for (String pair : parms.split("&")) {
			int sep = pair.indexOf('=');
			if (sep >= 0) {
				p.put(URLDecoder.decode(pair.substring(0, sep), "UTF-8"), URLDecoder.decode(pair.substring(sep + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private void sendResponse(Socket socket, Response r) throws IOException {
		OutputStream out = socket.getOutputStream();
		StringBuilder sb = new StringBuilder("HTTP/1.0 " + r.status + "\r\n");
		if (r.mimeType != null) {
			sb.append("Content-Type: ").append(r.mimeType).append("\r\n");
		}
		Enumeration<?> names = r.header.keys();
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			sb.append(key).append(": ").append(r.header.getProperty(key)).append("\r\n");
		}
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("ISO-8859-1"));
		if (r.data != null) {
			byte[] buff = new byte[2048];
			int n;
			while ((n = r.data.read(buff)) > 0) {
				out.write(buff, 0, n);
			}
			r.data.close();
		}
		out.flush();
		socket.close();
	}

	/**
	 * This stub ignores Range and ETag request headers and always sends the whole file, unlike
	 * NanoHTTPD 1.x, which answers a Range request with 206 Partial Content.
	 */
	public Response serveFile(String uri, Properties header, File homeDir, boolean allowDirectoryListing) {
		if (!homeDir.isDirectory()) {
			return new Response("500 Internal Server Error", "text/plain", "INTERNAL ERROR: serveFile(): given homeDir is not a directory.");
		}
		uri = uri.trim().replace(File.separatorChar, '/');
		if (uri.indexOf('?') >= 0) {
			uri = uri.substring(0, uri.indexOf('?'));
		}
		if (uri.startsWith("..") || uri.endsWith("..") || uri.contains("../")) {
			return new Response("403 Forbidden", "text/plain", "FORBIDDEN: Won't serve ../ for security reasons.");
		}
		File f = new File(homeDir, uri);
		if (!f.exists()) {
			return new Response("404 Not Found", "text/plain", "Error 404, file not found.");
		}
		if (f.isDirectory()) {
			if (!uri.endsWith("/")) {
				Response r = new Response("301 Moved Permanently", "text/html", "<html><body>Redirected: <a href=\"" + uri + "/\">" + uri + "/</a></body></html>");
				r.header.put("Location", uri + "/");
				return r;
			}
			if (new File(f, "index.html").exists()) {
				f = new File(f, "index.html");
			} else if (allowDirectoryListing) {
				StringBuilder msg = new StringBuilder("<html><body><h1>Directory " + uri + "</h1><br/>");
				String[] files = f.list();
				for (int i = 0; files != null && i < files.length; ++i) {
					String name = files[i] + (new File(f, files[i]).isDirectory() ? "/" : "");
					try {
						msg.append("<a href=\"").append(uri).append(URLEncoder.encode(files[i], "UTF-8").replace("+", "%20"))
								.append(name.endsWith("/") ? "/" : "").append("\">").append(name).append("</a><br/>");
					} catch (UnsupportedEncodingException e) {
					}
				}
				return new Response("200 OK", "text/html", msg.append("</body></html>").toString());
			} else {
				return new Response("403 Forbidden", "text/plain", "FORBIDDEN: No directory listing.");
			}
		}
		try {
			Response r = new Response("200 OK", mimeTypeOf(f.getName()), new FileInputStream(f));
			r.header.put("Content-Length", "" + f.length());
			return r;
		} catch (IOException ioe) {
			return new Response("403 Forbidden", "text/plain", "FORBIDDEN: Reading file failed.");
		}
	}

	/**
	 * This stub knows fewer extensions than NanoHTTPD 1.x's MIME table, so types such as mp3 or
	 * zip come back as application/octet-stream here.
	 */
	private static String mimeTypeOf(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("htm") || ext.equals("html")) return "text/html";
		if (ext.equals("txt")) return "text/plain";
		if (ext.equals("js")) return "application/javascript";
		if (ext.equals("css")) return "text/css";
		if (ext.equals("png")) return "image/png";
		if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
		if (ext.equals("gif")) return "image/gif";
		if (ext.equals("pdf")) return "application/pdf";
		return "application/octet-stream";
	}
}
