/*
 * Stand-in for Dropbox's API servers (api.dropboxapi.com, content.dropboxapi.com), which can't be
 * reached here. A local HTTP server that keeps the files in a folder and answers, in API v2's wire
 * format, the calls the backup screen makes: users/get_current_account, files/list_folder (+
 * /continue), files/upload, files/download and files/delete_v2. Any non-empty bearer token is taken
 * (sign-in is not rebuilt). start() also routes the SDK's https requests for those two hosts to this
 * server for the rest of the JVM; runs and tests call it, the app does not.
 */
package com.dropboxapi;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class LocalDropboxServer {
	/** Entries per list_folder page; small, so that list_folder/continue is used as well. */
	private static final int PAGE = 2;
	private static final String PORT_PROPERTY = "dropbox.standin.port";
	private static final JsonFactory JSON = new JsonFactory();
	private static final String ACCOUNT = "{\"account_id\":\"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\","
			+ "\"name\":{\"given_name\":\"Local\",\"surname\":\"User\",\"familiar_name\":\"Local\","
			+ "\"display_name\":\"Local User\",\"abbreviated_name\":\"LU\"},\"email\":\"user@localhost\","
			+ "\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"http://localhost/\","
			+ "\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},"
			+ "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";

	private final HttpServer server;
	private final File root;

	private LocalDropboxServer(File root) throws IOException {
		this.root = root;
		root.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/2/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(2));
		server.start();
	}

	/** Serves the files under root and sends the SDK's requests for Dropbox's hosts here. */
	public static LocalDropboxServer start(File root) throws IOException {
		LocalDropboxServer s = new LocalDropboxServer(root);
		System.setProperty(PORT_PROPERTY, String.valueOf(s.server.getAddress().getPort()));
		Route.install();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || auth.trim().length() <= 7) {
				reply(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
				return;
			}
			String call = ex.getRequestURI().getPath();
			String body = new String(call.equals("/2/files/upload") ? new byte[0] : ex.getRequestBody().readAllBytes(), "UTF-8");
			String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
			if (call.equals("/2/users/get_current_account")) {
				reply(ex, 200, ACCOUNT);
			} else if (call.equals("/2/files/list_folder")) {
				File dir = resolve(field(body, "path"));
				if (!dir.isDirectory()) notFound(ex, "path");
				else listPage(ex, dir, 0);
			} else if (call.equals("/2/files/list_folder/continue")) {
				String cursor = field(body, "cursor");
				int colon = cursor.indexOf(':');
				// The cursor is plain text, "offset:path", and a request sent with it is answered
				// from that offset of the folder listed again now; Dropbox's cursors are opaque
				// and not built this way.
				listPage(ex, resolve(cursor.substring(colon + 1)), Integer.parseInt(cursor.substring(0, colon)));
			} else if (call.equals("/2/files/upload")) {
				File f = resolve(field(arg, "path"));
				f.getParentFile().mkdirs();
				// The upload's mode argument is never read, so an existing file is always
				// replaced; Dropbox uses that argument to decide what happens when the file
				// already exists.
				Files.copy(ex.getRequestBody(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				reply(ex, 200, metadata(f, false));
			} else if (call.equals("/2/files/download")) {
				File f = resolve(field(arg, "path"));
				if (!f.isFile()) {
					notFound(ex, "path");
					return;
				}
				byte[] bytes = Files.readAllBytes(f.toPath());
				ex.getResponseHeaders().set("Dropbox-API-Result", metadata(f, false));
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, bytes.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(bytes);
				}
			} else if (call.equals("/2/files/delete_v2")) {
				File f = resolve(field(body, "path"));
				if (!f.exists() || f.equals(root)) {
					notFound(ex, "path_lookup");
					return;
				}
				String meta = metadata(f, true);
				delete(f);
				reply(ex, 200, "{\"metadata\":" + meta + "}");
			} else {
				reply(ex, 404, "{\"error_summary\":\"unknown call\"}");
			}
		} catch (Exception e) {
			reply(ex, 500, "{\"error_summary\":\"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private void listPage(HttpExchange ex, File dir, int from) throws IOException {
		File[] children = dir.listFiles();
		Arrays.sort(children);
		StringWriter out = new StringWriter();
		JsonGenerator g = JSON.createGenerator(out);
		g.writeStartObject();
		g.writeArrayFieldStart("entries");
		int to = Math.min(children.length, from + PAGE);
		for (int i = from; i < to; i++) {
			g.writeRawValue(metadata(children[i], true));
		}
		g.writeEndArray();
		g.writeStringField("cursor", to + ":" + display(dir));
		g.writeBooleanField("has_more", to < children.length);
		g.writeEndObject();
		g.close();
		reply(ex, 200, out.toString());
	}

	private String metadata(File f, boolean tagged) throws IOException {
		String display = display(f);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringWriter out = new StringWriter();
		JsonGenerator g = JSON.createGenerator(out);
		g.writeStartObject();
		if (tagged) g.writeStringField(".tag", f.isDirectory() ? "folder" : "file");
		g.writeStringField("name", f.getName());
		// Here the id comes from the lower-cased path, so it changes when a file is renamed or
		// moved; Dropbox keeps a file's id across such changes.
		g.writeStringField("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.US).hashCode()));
		if (f.isFile()) {
			String modified = time.format(new Date(f.lastModified()));
			g.writeStringField("client_modified", modified);
			g.writeStringField("server_modified", modified);
			// The rev is the file's modification time in hex, not a revision counter kept by the
			// server.
			g.writeStringField("rev", String.format("%016x", f.lastModified()));
			g.writeNumberField("size", f.length());
		}
		g.writeStringField("path_lower", display.toLowerCase(Locale.US));
		g.writeStringField("path_display", display);
		g.writeEndObject();
		g.close();
		return out.toString();
	}

	private void notFound(HttpExchange ex, String tag) throws IOException {
		reply(ex, 409, "{\"error_summary\":\"" + tag + "/not_found/\",\"error\":{\".tag\":\"" + tag + "\",\""
				+ tag + "\":{\".tag\":\"not_found\"}}}");
	}

	private static void reply(HttpExchange ex, int code, String json) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Dropbox paths are case-insensitive: each part names an existing child in any case, or a new one. */
	private File resolve(String path) {
		File f = root;
		for (String part : path.split("/")) {
			if (part.isEmpty()) continue;
			File next = new File(f, part);
			String[] names = f.list();
			if (names != null) {
				for (String name : names) {
					if (name.equalsIgnoreCase(part)) next = new File(f, name);
				}
			}
			f = next;
		}
		return f;
	}

	private String display(File f) {
		List<String> parts = new ArrayList<String>();
		for (File p = f; p != null && !p.equals(root); p = p.getParentFile()) parts.add(0, p.getName());
		return parts.isEmpty() ? "" : "/" + String.join("/", parts);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	private static String field(String json, String name) throws IOException {
		JsonParser p = JSON.createParser(json);
		p.nextToken();
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String n = p.getCurrentName();
			p.nextToken();
			if (n.equals(name)) return p.getText();
			p.skipChildren();
		}
		return null;
	}

	/**
	 * Sends https requests for api.dropboxapi.com and content.dropboxapi.com as plain http to the
	 * server whose port was last started; every other https address goes out as usual. Installed
	 * once per JVM.
	 */
	static class Route extends URLStreamHandler {
		private static final String INSTALLED = "dropbox.standin.routed";
		private final URL normal;

		private Route(URL normal) {
			this.normal = normal;
		}

		static synchronized void install() throws IOException {
			if (System.getProperty(INSTALLED) != null) return;
			// a URL made before the factory is set keeps the JVM's own https handler, and a URL made
			// in its context inherits it
			final Route route = new Route(new URL("https://www.dropbox.com/"));
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? route : null);
			System.setProperty(INSTALLED, "true");
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return openConnection(u, null);
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy p) throws IOException {
			String host = u.getHost();
			if (host.equals("api.dropboxapi.com") || host.equals("content.dropboxapi.com")) {
				int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
				return new URL("http", "127.0.0.1", port, u.getFile()).openConnection(Proxy.NO_PROXY);
			}
			URL out = new URL(normal, u.toString());
			return p == null ? out.openConnection() : out.openConnection(p);
		}
	}
}
