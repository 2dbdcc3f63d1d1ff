package com.velbero.podcast.addict.v2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small HTTP server on loopback for tests: serves the bodies put under a path (feeds, images, media),
 * answers a conditional GET with 304 when the ETag or Last-Modified matches, 404 for anything else, and
 * records each request's path and headers.
 */
public class FeedServer {

	public static class Resource {
		final byte[] body;
		final String contentType;
		final String etag;
		final String lastModified;

		Resource(byte[] body, String contentType, String etag, String lastModified) {
			this.body = body;
			this.contentType = contentType;
			this.etag = etag;
			this.lastModified = lastModified;
		}
	}

	private final HttpServer server;
	private final Map<String, Resource> resources = new ConcurrentHashMap<String, Resource>();
	public final List<HttpExchange> requests = new CopyOnWriteArrayList<HttpExchange>();
	/** Milliseconds each answer is held back, to keep a client's request running for a while. */
	public volatile long delayMillis = 0;
	/** When positive, bodies are sent in 4 KiB chunks with this many milliseconds between them. */
	public volatile long chunkDelayMillis = 0;

	public FeedServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public FeedServer put(String path, String body, String contentType) {
		return put(path, body.getBytes(StandardCharsets.UTF_8), contentType, null, null);
	}

	public FeedServer put(String path, byte[] body, String contentType, String etag, String lastModified) {
		resources.put(path, new Resource(body, contentType, etag, lastModified));
		return this;
	}

	public void remove(String path) {
		resources.remove(path);
	}

	/** Requests made for a path, in order. */
	public int count(String path) {
		int count = 0;
		for (HttpExchange exchange : requests) {
			if (exchange.getRequestURI().getPath().equals(path)) {
				count++;
			}
		}
		return count;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange);
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Resource resource = resources.get(exchange.getRequestURI().getPath());
		if (resource == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		if (resource.etag != null) {
			exchange.getResponseHeaders().set("ETag", resource.etag);
		}
		if (resource.lastModified != null) {
			exchange.getResponseHeaders().set("Last-Modified", resource.lastModified);
		}
		String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
		String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if ((resource.etag != null && resource.etag.equals(ifNoneMatch))
				|| (resource.lastModified != null && resource.lastModified.equals(ifModifiedSince))) {
			exchange.sendResponseHeaders(304, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", resource.contentType);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(200, head ? -1 : resource.body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			try {
				for (int i = 0; i < resource.body.length; i += 4096) {
					out.write(resource.body, i, Math.min(4096, resource.body.length - i));
					out.flush();
					if (chunkDelayMillis > 0) {
						Thread.sleep(chunkDelayMillis);
					}
				}
				out.close();
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		}
		exchange.close();
	}
}
