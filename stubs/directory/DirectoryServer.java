/*
 * Stands in for the servers the app talks to that can't be had here: its own directory web service
 * (util/WebServices.java, http://ws-host.example/ws/php/v2.24), iTunes search and lookup (https://itunes.apple.com),
 * SoundCloud's resolve call (http://api.soundcloud.com), and the hosts of its catalog's feeds (podcasts.example,
 * feeds.soundcloud.com, gdata.youtube.com). One server answers for every one of those host names, told apart by the
 * Host header; a run points the names at this machine (JVM option -Djdk.net.hosts.file) and trusts the certificate
 * the server makes at start (-Djavax.net.ssl.trustStore).
 *
 * Run alone: java -cp target/classes:<android-all jar, for org.json> directory.DirectoryServer [httpPort [httpsPort]]
 */
package directory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class DirectoryServer {

	/** The host names this server answers for; a run maps each of them to this machine. */
	public static final List<String> HOSTS = Arrays.asList("ws-host.example", "itunes.apple.com", "api.soundcloud.com",
			"feeds.soundcloud.com", "gdata.youtube.com", "podcasts.example");
	/** Password of the key store and of the trust store the server writes. */
	public static final String STORE_PASSWORD = "changeit";
	/** Form values the app Uri-encodes before form-encoding them; the service decodes them twice. */
	private static final List<String> ENCODED_TWICE = Arrays.asList("languages", "query", "networkName", "language");
	private static final Pattern SERVICE_CALL = Pattern.compile("/ws/php/v2\\.24m?/([a-z_]+)\\.php");
	private static final Pattern SOUNDCLOUD_RESOURCE = Pattern.compile("/(users|playlists)/(\\d+)\\.json");
	private static final Pattern GDATA_USER = Pattern.compile("/feeds/api/users/([^/?]+)");
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** Every request received: method, host and path with query, then the body if any. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File catalog;
	private volatile Directory directory;
	private volatile boolean echo = false;
	private X509Certificate certificate;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	public DirectoryServer(File catalog) throws IOException, JSONException {
		this.catalog = catalog;
		this.directory = new Directory(catalog);
	}

	/** The catalog shipped beside this file: -Ddirectory.catalog, else stubs/directory/catalog.json under the project dir. */
	public static File catalogFile() {
		String path = System.getProperty("directory.catalog");
		return new File(path != null ? path : "stubs/directory/catalog.json").getAbsoluteFile();
	}

	/**
	 * Listens on the address, plain HTTP on one port and HTTPS on the other, with a certificate made now for the
	 * https host names; a trust store holding that certificate is written to trustStore.
	 */
	public synchronized void start(InetAddress address, int httpPort, int httpsPort, File trustStore) throws Exception {
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "directory-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(makeCertificate(trustStore)));
		https.createContext("/", this::handle);
		https.setExecutor(executor);
		http.start();
		https.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** Back to the catalog as shipped: forgets every registration, submission, stat and request recorded. */
	public void reset() throws IOException, JSONException {
		directory = new Directory(catalog);
		requests.clear();
	}

	/** The feed urls a user has registered, as the service holds them. */
	public Set<String> registrations(String userUuid) {
		synchronized (directory) {
			Directory.User user = directory.users.get(userUuid);
			return user == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(user.urls);
		}
	}

	/** The total recorded for a feed url of one kind: registration, submission, subscription, download or streaming. */
	public int recorded(String feedUrl, String kind) {
		int count = 0;
		synchronized (directory) {
			for (Directory.Event event : directory.events) {
				if (event.kind.equals(kind) && Directory.key(event.url).equals(Directory.key(feedUrl))) {
					count += event.count;
				}
			}
		}
		return count;
	}

	/** Users who pinged the service, with their app version. */
	public Map<String, String> pings() {
		synchronized (directory) {
			return new HashMap<String, String>(directory.pings);
		}
	}

	/** Totals of the global stats the app sent (e.g. skippedSilences). */
	public Map<String, Long> globalStats() {
		synchronized (directory) {
			return new HashMap<String, Long>(directory.globalStats);
		}
	}

	/**
	 * A TLS context that trusts the certificate this server made, for a run that sets the JVM's default TLS socket
	 * factory (HttpsURLConnection.setDefaultSSLSocketFactory) after its trust store was read.
	 */
	public SSLContext clientContext() throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("directory", certificate);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		return context;
	}

	private SSLContext makeCertificate(File trustStore) throws Exception {
		File dir = Files.createTempDirectory("directory-tls").toFile();
		File keyFile = new File(dir, "key.p12");
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "directory", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=itunes.apple.com", "-ext", "SAN=dns:itunes.apple.com,dns:localhost,ip:127.0.0.1",
				"-keystore", keyFile.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		keyFile.delete();
		dir.delete();
		certificate = (X509Certificate) keys.getCertificate("directory");
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("directory", certificate);
		File target = trustStore.getAbsoluteFile();
		target.getParentFile().mkdirs();
		File temp = new File(target.getParentFile(), target.getName() + ".tmp");
		try (OutputStream out = new FileOutputStream(temp)) {
			trusted.store(out, STORE_PASSWORD.toCharArray());
		}
		Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static Map<String, String> parameters(String encoded) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					String name = decode(pair.substring(0, equals));
					String value = decode(pair.substring(equals + 1));
					parameters.put(name, ENCODED_TWICE.contains(name) ? decode(value) : value);
				}
			}
		}
		return parameters;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return value;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			String request = exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
			requests.add(request);
			if (echo) {
				System.out.println(request);
			}
			route(exchange, host, path, query, body);
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange, String host, String path, String query, String body) throws IOException, JSONException {
		Directory directory = this.directory;
		Map<String, String> parameters = parameters(query);
		Matcher matcher;
		String answer = null;
		switch (host) {
			case "ws-host.example":
				matcher = SERVICE_CALL.matcher(path);
				if (matcher.matches()) {
					String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
					if (contentType.startsWith("application/x-www-form-urlencoded")) {
						parameters.putAll(parameters(body));
					}
					answer = directory.call(matcher.group(1), parameters, body);
					if (answer != null && answer.isEmpty()) {
						send(exchange, 400, "text/plain", new byte[0]);
						return;
					}
				}
				break;
			case "itunes.apple.com":
				if (path.equals("/search")) {
					answer = directory.itunesSearch(parameters);
				} else if (path.equals("/lookup")) {
					answer = directory.itunesLookup(parameters.get("id"));
				}
				break;
			case "api.soundcloud.com":
				if (!parameters.containsKey("client_id")) {
					send(exchange, 401, "application/json", "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}".getBytes(StandardCharsets.UTF_8));
					return;
				}
				matcher = SOUNDCLOUD_RESOURCE.matcher(path);
				if (path.equals("/resolve.json")) {
					String resource = directory.soundcloudResolve(parameters.get("url"));
					if (resource != null) {
						exchange.getResponseHeaders().set("Location", "http://api.soundcloud.com/" + resource + ".json?client_id=" + parameters.get("client_id"));
						send(exchange, 302, "application/json", "{\"status\":\"302 - Found\"}".getBytes(StandardCharsets.UTF_8));
						return;
					}
				} else if (matcher.matches()) {
					answer = directory.soundcloudResource(matcher.group(1), Long.parseLong(matcher.group(2)));
				}
				break;
			default:
				if (HOSTS.contains(host)) {
					serveFeedHost(exchange, directory, host, path, query);
					return;
				}
		}
		if (answer == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Artwork, YouTube's user thumbnail call, and the RSS of the catalog podcast whose feed url this is. */
	private void serveFeedHost(HttpExchange exchange, Directory directory, String host, String path, String query) throws IOException, JSONException {
		Matcher user = GDATA_USER.matcher(path);
		if (path.startsWith("/art/") && path.endsWith(".png")) {
			send(exchange, 200, "image/png", PNG);
		} else if (host.equals("gdata.youtube.com") && user.matches() && query != null && query.contains("alt=json")) {
			Directory.Podcast podcast = directory.find(host + "/feeds/base/users/" + user.group(1) + "/uploads?alt=rss");
			String json = podcast == null ? null : new JSONObject().put("entry", new JSONObject()
					.put("media$thumbnail", new JSONObject().put("url", podcast.thumbnail))).toString();
			send(exchange, json == null ? 404 : 200, "application/json", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
		} else {
			Directory.Podcast podcast = directory.find(host + path + (query == null ? "" : "?" + query));
			if (podcast == null) {
				podcast = directory.find(host + path);
			}
			if (podcast == null) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			String etag = "\"" + podcast.id + "-" + podcast.lastPublication() + "\"";
			exchange.getResponseHeaders().set("ETag", etag);
			if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				send(exchange, 304, null, null);
			} else {
				send(exchange, 200, "application/rss+xml; charset=utf-8", Directory.rss(podcast).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean empty = body == null || body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) {
			exchange.getResponseBody().write(body);
		}
	}

	/** Starts the stand-in on 127.0.0.1 (ports 80 and 443 unless given) and prints each request until stopped. */
	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		File trustStore = new File(System.getProperty("javax.net.ssl.trustStore", "target/directory-trust.p12")).getAbsoluteFile();
		DirectoryServer server = new DirectoryServer(catalogFile());
		server.echo = true;
		server.start(InetAddress.getLoopbackAddress(), httpPort, httpsPort, trustStore);
		System.out.println("Directory stand-in on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https) for " + HOSTS);
		System.out.println("Trust store (password " + STORE_PASSWORD + "): " + trustStore);
		Thread.currentThread().join();
	}
}
