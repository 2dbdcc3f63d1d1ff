/*
 * Stands in for the data and rules behind the app's directory web service (util/WebServices.java), iTunes
 * search and lookup, and SoundCloud's resolve call: the catalog (catalog.json beside this file) and what the
 * service records from the app (registrations, submissions, stats, pings). DirectoryServer serves it over HTTP.
 */
package directory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the catalog file once, in the constructor, into the network and podcast lists, and then
 * answers the app's directory calls, iTunes search and lookup, SoundCloud resolution and RSS feeds
 * from that catalog together with what the app reports. Registrations, submissions, stats and
 * pings are kept only in this object's memory, so they are lost when it goes away. Rankings add
 * the catalog's own subscriber and trend numbers to the events recorded here. The service entry
 * points are synchronized on the instance, while find and rss are not and read the copy-on-write
 * podcast list instead.
 */
final class Directory {

	static final String FEED_HOST = "http://podcasts.example";
	private static final long TRENDING_WINDOW = 7L * 24 * 3600 * 1000;
	private static final int NETWORK_PAGE_SIZE = 20;

	static final class Episode {
		String title, description, url, mime;
		long date, duration;
	}

	static final class Podcast {
		String id, url, name, author, description, language, type, keywords, network, thumbnail;
		String soundcloudKind, soundcloudPermalink;
		long soundcloudId, itunesId, added;
		int subscribers, trend, accepted = 1;
		final List<String> categories = new ArrayList<String>();
		final List<Episode> episodes = new ArrayList<Episode>();

		long lastPublication() {
			long last = added;
			for (Episode episode : episodes) {
				last = Math.max(last, episode.date);
			}
			return last;
		}

		String text() {
			return (name + " " + author + " " + keywords + " " + description + " " + String.join(" ", categories)).toLowerCase(Locale.ROOT);
		}
	}

	/** A user's registered feed urls and the time stamp of their last synchronised change (-1: none). */
	static final class User {
		final Set<String> urls = new LinkedHashSet<String>();
		long timestamp = -1;
	}

	/** One thing the app reported about a feed: a registration, submission, subscription, download or stream. */
	static final class Event {
		final String url, kind;
		final int count;
		final long time;

		Event(String url, String kind, int count, long time) {
			this.url = url;
			this.kind = kind;
			this.count = count;
			this.time = time;
		}
	}

	final List<JSONObject> networks = new ArrayList<JSONObject>();
	final List<Podcast> podcasts = new CopyOnWriteArrayList<Podcast>();
	final Map<String, User> users = new HashMap<String, User>();
	final List<Event> events = new ArrayList<Event>();
	final Map<String, Long> globalStats = new HashMap<String, Long>();
	final Map<String, String> pings = new HashMap<String, String>();
	final Map<String, JSONObject> episodeMetadata = new HashMap<String, JSONObject>();
	private long lastTime = 0;

	Directory(File catalog) throws IOException, JSONException {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8));
		JSONArray nets = json.getJSONArray("networks");
		for (int i = 0; i < nets.length(); i++) {
			networks.add(nets.getJSONObject(i));
		}
		JSONArray items = json.getJSONArray("podcasts");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Podcast p = new Podcast();
			p.id = item.getString("id");
			p.url = item.optString("url", FEED_HOST + "/feeds/" + p.id + ".rss");
			p.thumbnail = FEED_HOST + "/art/" + p.id + ".png";
			p.name = item.getString("name");
			p.author = item.optString("author");
			p.description = item.optString("description");
			p.language = item.optString("language");
			p.type = item.optString("type", "AUDIO");
			p.keywords = item.optString("keywords");
			p.network = item.optString("network", null);
			p.added = parseDay(item.getString("added"));
			p.subscribers = item.optInt("subscribers");
			p.trend = item.optInt("trend");
			p.accepted = item.optInt("accepted", 1);
			p.itunesId = item.optLong("itunesId");
			JSONObject soundcloud = item.optJSONObject("soundcloud");
			if (soundcloud != null) {
				p.soundcloudKind = soundcloud.getString("kind");
				p.soundcloudId = soundcloud.getLong("id");
				p.soundcloudPermalink = soundcloud.getString("permalink");
			}
			JSONArray categories = item.getJSONArray("categories");
			for (int j = 0; j < categories.length(); j++) {
				p.categories.add(categories.getString(j));
			}
			JSONArray episodes = item.getJSONArray("episodes");
			boolean video = "VIDEO".equals(p.type);
			for (int j = 0; j < episodes.length(); j++) {
				JSONObject e = episodes.getJSONObject(j);
				Episode episode = new Episode();
				episode.title = e.getString("title");
				episode.description = e.optString("description", episode.title + ". " + p.description);
				episode.date = parseDay(e.getString("date"));
				episode.duration = e.optLong("duration");
				episode.url = FEED_HOST + "/media/" + p.id + "/" + (j + 1) + (video ? ".mp4" : ".mp3");
				episode.mime = video ? "video/mp4" : "audio/mpeg";
				p.episodes.add(episode);
			}
			podcasts.add(p);
		}
	}

	private static long parseDay(String day) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(day + " 12:00").getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(day);
		}
	}

	/** A clock that never gives the same time twice, so each synchronisation gets its own time stamp. */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/** Feed urls compare without scheme, "www.", case and trailing slash, as the app's search de-duplicates them. */
	static String key(String url) {
		String key = url.trim().toLowerCase(Locale.ROOT).replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
		return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
	}

	/** The catalog podcast of a feed url; unsynchronised, so that feeds are served while a submission reads one. */
	Podcast find(String url) {
		if (url != null) {
			String key = key(url);
			for (Podcast p : podcasts) {
				if (key(p.url).equals(key)) {
					return p;
				}
			}
		}
		return null;
	}

	// ---- the directory web service -------------------------------------------------------------------

	/** Answers one call of the directory web service; null when the call is unknown, "" when its input is not usable. */
	synchronized String call(String name, Map<String, String> form, String body) throws JSONException {
		switch (name) {
			case "searchpodcast":
				return search(form);
			case "get_top_podcasts":
			case "get_new_podcasts":
			case "get_trending_podcasts":
				return list(name, form);
			case "podcasts_suggestions":
				return suggestions(form);
			case "retrievenetworks":
				return new JSONObject().put("results", new JSONArray(networks)).toString();
			case "retrieve_network_podcasts":
				return networkPodcasts(form);
			case "reset_user_registrations":
				return resetRegistrations(form.get("userUUID"));
			case "submitpodcastregistration":
				return registration(body);
			case "submitpodcast":
				return submit(body);
			case "ping_user":
				return ping(body);
			case "update_podcast_stats":
				return podcastStats(body);
			case "update_episode_stats":
				return episodeStats(body);
			case "update_global_stats":
				return globalStats(body);
			default:
				return null;
		}
	}

	/** "'en','fr', ''" → {en, fr, ""}; null when the call names no languages (then every language passes). */
	private static Set<String> languages(String value) {
		if (value == null) {
			return null;
		}
		Set<String> codes = new HashSet<String>();
		for (String code : value.split(",")) {
			codes.add(code.trim().replace("'", "").replace("\"", "").toLowerCase(Locale.ROOT));
		}
		return codes;
	}

	private static boolean inLanguages(Podcast p, Set<String> languages) {
		return languages == null || languages.contains(p.language.toLowerCase(Locale.ROOT));
	}

	private int registeredUsers(Podcast p) {
		int count = 0;
		String key = key(p.url);
		for (User user : users.values()) {
			for (String url : user.urls) {
				if (key(url).equals(key)) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	private int recorded(Podcast p, long since, String... kinds) {
		int count = 0;
		String key = key(p.url);
		for (Event event : events) {
			if (event.time >= since && key(event.url).equals(key) && (kinds.length == 0 || java.util.Arrays.asList(kinds).contains(event.kind))) {
				count += event.count;
			}
		}
		return count;
	}

	/** All-time audience: the catalog's subscribers, the users registered now, and the subscriptions and submissions recorded. */
	int topScore(Podcast p) {
		return p.subscribers + registeredUsers(p) + recorded(p, 0, "subscription", "submission");
	}

	/** Recent activity: the catalog's trend plus everything recorded for the podcast in the last seven days. */
	int trendScore(Podcast p) {
		return p.trend + recorded(p, now() - TRENDING_WINDOW);
	}

	private String list(String name, Map<String, String> form) throws JSONException {
		Set<String> languages = languages(form.get("languages"));
		String category = form.get("category");
		String isAudio = form.get("isAudio");
		int offset = parseInt(form.get("offset"), 0);
		int limit = Math.min(parseInt(form.get("limit"), 50), 100);
		List<Podcast> matches = new ArrayList<Podcast>();
		for (Podcast p : podcasts) {
			if (p.accepted > 0 && inLanguages(p, languages) && (category == null || p.categories.contains(category))
					&& (isAudio == null || "AUDIO".equals(p.type) == Boolean.parseBoolean(isAudio))) {
				matches.add(p);
			}
		}
		final Map<Podcast, Integer> scores = new HashMap<Podcast, Integer>();
		for (Podcast p : matches) {
			scores.put(p, "get_new_podcasts".equals(name) ? 0 : "get_top_podcasts".equals(name) ? topScore(p) : trendScore(p));
		}
		Comparator<Podcast> order = "get_new_podcasts".equals(name)
				? Comparator.comparingLong((Podcast p) -> -p.added)
				: Comparator.comparingInt((Podcast p) -> -scores.get(p));
		matches.sort(order.thenComparing(p -> p.name));
		return results(matches.subList(Math.min(offset, matches.size()), Math.min(offset + limit, matches.size())), false);
	}

	private String results(List<Podcast> list, boolean withTimestamp) throws JSONException {
		JSONArray results = new JSONArray();
		for (Podcast p : list) {
			results.put(podcastJson(p, withTimestamp));
		}
		return new JSONObject().put("results", results).toString();
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static JSONArray categories(Podcast p) throws JSONException {
		JSONArray categories = new JSONArray();
		for (String category : p.categories) {
			categories.put(new JSONObject().put("name_en", category));
		}
		return categories;
	}

	private JSONObject podcastJson(Podcast p, boolean withTimestamp) throws JSONException {
		JSONObject json = new JSONObject().put("url", p.url).put("type", p.type).put("name", p.name).put("categories", categories(p))
				.put("description", p.description).put("lastPublicationDate", p.lastPublication()).put("author", p.author)
				.put("thumbnail", p.thumbnail).put("accepted", p.accepted).put("language", p.language)
				.put("networkName", p.network == null ? JSONObject.NULL : p.network);
		if (withTimestamp) {
			json.put("timestamp", p.added);
		}
		return json;
	}

	private static List<String> words(String query) {
		List<String> words = new ArrayList<String>();
		for (String word : query.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	/** Every word must occur in the podcast's text; words in the name weigh most, then author and keywords. */
	private static int relevance(Podcast p, List<String> words) {
		int score = 0;
		String text = p.text();
		for (String word : words) {
			if (!text.contains(word)) {
				return 0;
			}
			score += (p.name.toLowerCase(Locale.ROOT).contains(word) ? 4 : 0) + ((p.author + " " + p.keywords).toLowerCase(Locale.ROOT).contains(word) ? 2 : 0) + 1;
		}
		return score;
	}

	private String search(Map<String, String> form) throws JSONException {
		String query = form.get("query");
		if (query == null || words(query).isEmpty()) {
			return "";
		}
		List<String> words = words(query);
		String type = form.get("type");
		Set<String> languages = languages(form.get("languages"));
		final Map<Podcast, Integer> scores = new HashMap<Podcast, Integer>();
		for (Podcast p : podcasts) {
			int relevance = relevance(p, words);
			if (p.accepted > 0 && relevance > 0 && (type == null || type.equalsIgnoreCase(p.type)) && inLanguages(p, languages)) {
				scores.put(p, relevance);
			}
		}
		List<Podcast> matches = new ArrayList<Podcast>(scores.keySet());
		matches.sort(Comparator.comparingInt((Podcast p) -> -scores.get(p)).thenComparingInt(p -> -topScore(p)).thenComparing(p -> p.name));
		JSONArray results = new JSONArray();
		for (Podcast p : matches.subList(0, Math.min(100, matches.size()))) {
			results.put(new JSONObject().put("url", p.url).put("name", p.name).put("thumbnail", p.thumbnail).put("description", p.description)
					.put("language", p.language).put("type", p.type).put("lastpublicationdate", p.lastPublication())
					.put("episodeNb", p.episodes.size()).put("keywords", p.keywords).put("categories", categories(p)));
		}
		return new JSONObject().put("results", results).toString();
	}

	/**
	 * Podcasts for a user: those that users sharing a registration with this user also registered, then those of the
	 * categories the user registered most; a user with no registration gets the most followed podcasts.
	 */
	private String suggestions(Map<String, String> form) throws JSONException {
		Set<String> languages = languages(form.get("languages"));
		User user = users.get(form.get("userUUID"));
		Set<String> mine = new HashSet<String>();
		Map<String, Integer> categoryWeights = new HashMap<String, Integer>();
		if (user != null) {
			for (String url : user.urls) {
				mine.add(key(url));
				Podcast p = find(url);
				if (p != null) {
					for (String category : p.categories) {
						categoryWeights.merge(category, 1, Integer::sum);
					}
				}
			}
		}
		Map<String, Integer> alsoRegistered = new HashMap<String, Integer>();
		for (User other : users.values()) {
			if (other != user && other.urls.stream().anyMatch(url -> mine.contains(key(url)))) {
				for (String url : other.urls) {
					alsoRegistered.merge(key(url), 1, Integer::sum);
				}
			}
		}
		final Map<Podcast, Integer> scores = new HashMap<Podcast, Integer>();
		for (Podcast p : podcasts) {
			if (p.accepted > 0 && !mine.contains(key(p.url)) && inLanguages(p, languages)) {
				int score = 100 * alsoRegistered.getOrDefault(key(p.url), 0);
				for (String category : p.categories) {
					score += categoryWeights.getOrDefault(category, 0);
				}
				if (score > 0 || mine.isEmpty()) {
					scores.put(p, score);
				}
			}
		}
		List<Podcast> matches = new ArrayList<Podcast>(scores.keySet());
		matches.sort(Comparator.comparingInt((Podcast p) -> -scores.get(p)).thenComparingInt(p -> -topScore(p)).thenComparing(p -> p.name));
		return results(matches.subList(0, Math.min(30, matches.size())), false);
	}

	/** A network's podcasts that joined it after the given time stamp, twenty a page, oldest first. */
	private String networkPodcasts(Map<String, String> form) throws JSONException {
		String network = form.get("networkName");
		long timestamp = form.get("timestamp") == null ? -1 : Long.parseLong(form.get("timestamp").trim());
		int page = parseInt(form.get("page"), 0);
		List<Podcast> matches = new ArrayList<Podcast>();
		for (Podcast p : podcasts) {
			if (p.accepted > 0 && p.network != null && p.network.equalsIgnoreCase(network) && p.added > timestamp) {
				matches.add(p);
			}
		}
		matches.sort(Comparator.comparingLong((Podcast p) -> p.added).thenComparing(p -> p.name));
		int from = Math.min(page * NETWORK_PAGE_SIZE, matches.size());
		int to = Math.min(from + NETWORK_PAGE_SIZE, matches.size());
		JSONObject json = new JSONObject(results(matches.subList(from, to), true));
		return json.put("hasMoreResults", to < matches.size()).put("count", matches.size()).toString();
	}

	private String resetRegistrations(String uuid) {
		if (uuid == null || uuid.isEmpty()) {
			return "KO";
		}
		User user = users.computeIfAbsent(uuid, u -> new User());
		user.urls.clear();
		user.timestamp = -1;
		return "OK";
	}

	/**
	 * Applies a user's registration changes when the user's last synchronisation time stamp is the one the server holds;
	 * otherwise answers unsynchronised with its own time stamp and applies nothing, so that the app resets and sends all.
	 */
	private String registration(String body) throws JSONException {
		JSONObject answer = new JSONObject().put("isError", 0);
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (JSONException e) {
			return answer.put("isError", 1).put("errorMessage", "Invalid request: " + e.getMessage()).toString();
		}
		String uuid = request.optString("userUUID");
		if (uuid.isEmpty() || !request.has("podcasts")) {
			return answer.put("isError", 1).put("errorMessage", "Missing userUUID or podcasts").toString();
		}
		User user = users.computeIfAbsent(uuid, u -> new User());
		JSONArray urls = new JSONArray();
		if (request.optLong("lastUpdateTimeStamp", -1) != user.timestamp) {
			return answer.put("isSynchronized", 0).put("updateTimeStamp", user.timestamp).put("urls", urls).toString();
		}
		long time = now();
		JSONArray podcasts = podcastList(request);
		for (int i = 0; i < podcasts.length(); i++) {
			JSONObject item = podcasts.getJSONObject(i);
			String url = item.optString("url");
			if (!url.isEmpty()) {
				if ("1".equals(item.optString("registered"))) {
					if (user.urls.add(url)) {
						events.add(new Event(url, "registration", 1, time));
					}
				} else {
					user.urls.remove(url);
				}
				urls.put(new JSONObject().put("url", url));
			}
		}
		user.timestamp = time;
		return answer.put("isSynchronized", 1).put("updateTimeStamp", time).put("urls", urls).toString();
	}

	/** The app's "podcasts" (and "urls") hold an array, or a single object when JSONObject.accumulate met one value. */
	private static JSONArray podcastList(JSONObject request) throws JSONException {
		String name = request.has("podcasts") ? "podcasts" : "urls";
		Object value = request.opt(name);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			return array.length() == 1 && array.opt(0) instanceof JSONArray ? array.getJSONArray(0) : array;
		}
		return value instanceof JSONObject ? new JSONArray().put(value) : new JSONArray();
	}

	/** New feeds: each submission is recorded; a feed the catalog lacks is read and added to it (pending if unreadable). */
	private String submit(String body) {
		try {
			JSONArray urls = podcastList(new JSONObject(body));
			long time = now();
			for (int i = 0; i < urls.length(); i++) {
				String url = urls.getJSONObject(i).getString("url");
				events.add(new Event(url, "submission", 1, time));
				if (find(url) == null) {
					podcasts.add(readFeed(url, time));
				}
			}
			return "OK";
		} catch (JSONException e) {
			return "KO";
		}
	}

	private static final Pattern ITEM = Pattern.compile("<(item|entry)[\\s>]");

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static Podcast readFeed(String url, long time) {
		Podcast p = new Podcast();
		p.id = "s" + time;
		p.url = url;
		p.name = url;
		p.author = p.description = p.keywords = p.language = "";
		p.type = "AUDIO";
		p.added = time;
		p.thumbnail = "";
		p.accepted = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			if (connection.getResponseCode() == 200) {
				String xml;
				try (InputStream in = connection.getInputStream()) {
					xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				Matcher item = ITEM.matcher(xml);
				String channel = item.find() ? xml.substring(0, item.start()) : xml;
				if (!tag(channel, "title").isEmpty()) {
					p.name = tag(channel, "title");
					p.description = tag(channel, "description");
					p.language = tag(channel, "language").replaceFirst("-.*", "").toLowerCase(Locale.ROOT);
					p.author = tag(channel, "itunes:author");
					Matcher category = Pattern.compile("<itunes:category\\s+text=\"([^\"]+)\"").matcher(channel);
					while (category.find()) {
						p.categories.add(category.group(1).replace("&amp;", "&"));
					}
					p.type = xml.contains("type=\"video/") ? "VIDEO" : "AUDIO";
					p.accepted = 1;
				}
			}
		} catch (IOException | RuntimeException e) {
			// unreadable feed: kept pending
		}
		return p;
	}

	private String ping(String body) {
		try {
			JSONObject request = new JSONObject(body);
			String uuid = request.optString("userUUID");
			if (uuid.isEmpty()) {
				return "KO";
			}
			pings.put(uuid, request.optString("appVersion") + " (" + request.optString("appBuild") + ")");
			return "OK";
		} catch (JSONException e) {
			return "KO";
		}
	}

	/** Per-podcast subscription, download and streaming counts; answers the urls it recorded. */
	private String podcastStats(String body) throws JSONException {
		JSONArray podcasts = podcastList(new JSONObject(body));
		JSONArray urls = new JSONArray();
		long time = now();
		for (int i = 0; i < podcasts.length(); i++) {
			JSONObject item = podcasts.getJSONObject(i);
			String url = item.getString("url");
			for (String kind : new String[] {"subscription", "download", "streaming"}) {
				if (item.optInt(kind) != 0) {
					events.add(new Event(url, kind, item.optInt(kind), time));
				}
			}
			urls.put(new JSONObject().put("url", url));
		}
		return new JSONObject().put("urls", urls).toString();
	}

	/**
	 * Per-episode download and streaming counts, recorded against the podcast; an episode neither in the catalog nor
	 * described before comes back "incomplete", so that the app sends it again with its metadata.
	 */
	private String episodeStats(String body) throws JSONException {
		JSONArray podcasts = podcastList(new JSONObject(body));
		JSONArray urls = new JSONArray();
		long time = now();
		for (int i = 0; i < podcasts.length(); i++) {
			JSONObject item = podcasts.getJSONObject(i);
			String podcastUrl = item.getString("url");
			Podcast podcast = find(podcastUrl);
			JSONArray episodes = podcastList(new JSONObject().put("urls", item.opt("episodes")));
			for (int j = 0; j < episodes.length(); j++) {
				JSONObject episode = episodes.getJSONObject(j);
				String url = episode.getString("url");
				if (episode.optBoolean("metadataRequired")) {
					episodeMetadata.put(url, episode);
				}
				boolean known = episodeMetadata.containsKey(url);
				for (int k = 0; podcast != null && k < podcast.episodes.size(); k++) {
					known |= podcast.episodes.get(k).url.equals(url);
				}
				if (episode.optInt("downloadNumber") != 0) {
					events.add(new Event(podcastUrl, "download", episode.optInt("downloadNumber"), time));
				}
				if (episode.optInt("streamingNumber") != 0) {
					events.add(new Event(podcastUrl, "streaming", episode.optInt("streamingNumber"), time));
				}
				JSONObject answer = new JSONObject().put("url", url);
				urls.put(known ? answer : answer.put("incomplete", true));
			}
		}
		return new JSONObject().put("urls", urls).toString();
	}

	private String globalStats(String body) {
		try {
			JSONObject request = new JSONObject(body);
			globalStats.merge(request.getString("key"), request.getLong("value"), Long::sum);
			return "OK";
		} catch (JSONException e) {
			return "KO";
		}
	}

	// ---- iTunes ------------------------------------------------------------------------------------

	private static String isoDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	private JSONObject itunesPodcast(Podcast p) throws JSONException {
		JSONArray genres = new JSONArray(p.categories).put("Podcasts");
		// Every artwork size (30, 60, 100 and 600) is given the same thumbnail url, where iTunes
		// gives a separately sized image for each.
		return new JSONObject().put("wrapperType", "track").put("kind", "podcast").put("collectionId", p.itunesId).put("trackId", p.itunesId)
				.put("artistName", p.author).put("collectionName", p.name).put("trackName", p.name).put("feedUrl", p.url)
				.put("artworkUrl30", p.thumbnail).put("artworkUrl60", p.thumbnail).put("artworkUrl100", p.thumbnail).put("artworkUrl600", p.thumbnail)
				.put("releaseDate", isoDate(p.lastPublication())).put("trackCount", p.episodes.size())
				.put("primaryGenreName", p.categories.isEmpty() ? "Podcasts" : p.categories.get(0)).put("genres", genres);
	}

	/** iTunes search: podcasts (media=podcast) or their episodes (entity=podcastEpisode) whose text holds every word. */
	synchronized String itunesSearch(Map<String, String> params) throws JSONException {
		// Of the request parameters, only term, limit and entity are read. Parameters the public
		// iTunes Search API takes, such as media and country, are ignored, so a request with
		// media=podcast and one with no media get the same podcast results, and no other kind of
		// media is ever returned.
		List<String> words = words(params.getOrDefault("term", ""));
		int limit = Math.min(parseInt(params.get("limit"), 50), 200);
		boolean episodes = "podcastEpisode".equals(params.get("entity"));
		JSONArray results = new JSONArray();
		List<Podcast> listed = new ArrayList<Podcast>();
		for (Podcast p : podcasts) {
			if (p.itunesId > 0 && p.accepted > 0) {
				listed.add(p);
			}
		}
		listed.sort(Comparator.comparingInt((Podcast p) -> -topScore(p)).thenComparing(p -> p.name));
		for (Podcast p : listed) {
			if (!episodes) {
				if (!words.isEmpty() && relevance(p, words) > 0 && results.length() < limit) {
					results.put(itunesPodcast(p));
				}
				continue;
			}
			for (int i = 0; i < p.episodes.size() && !words.isEmpty() && results.length() < limit; i++) {
				Episode e = p.episodes.get(i);
				String text = (e.title + " " + e.description + " " + p.name).toLowerCase(Locale.ROOT);
				if (words.stream().allMatch(text::contains)) {
					JSONArray genres = new JSONArray();
					for (String category : p.categories) {
						genres.put(new JSONObject().put("name", category));
					}
					results.put(new JSONObject().put("wrapperType", "podcastEpisode").put("kind", "podcast-episode")
							.put("collectionId", p.itunesId).put("collectionName", p.name).put("feedUrl", p.url).put("trackName", e.title)
							.put("episodeUrl", e.url).put("episodeContentType", e.mime.substring(0, e.mime.indexOf('/')))
							.put("episodeFileExtension", e.url.substring(e.url.lastIndexOf('.') + 1)).put("artworkUrl160", p.thumbnail)
							.put("artworkUrl60", p.thumbnail).put("releaseDate", isoDate(e.date)).put("trackTimeMillis", e.duration * 1000)
							.put("description", e.description).put("shortDescription", e.title).put("genres", genres));
				}
			}
		}
		return new JSONObject().put("resultCount", results.length()).put("results", results).toString();
	}

	synchronized String itunesLookup(String id) throws JSONException {
		JSONArray results = new JSONArray();
		for (Podcast p : podcasts) {
			if (p.itunesId > 0 && String.valueOf(p.itunesId).equals(id)) {
				results.put(itunesPodcast(p));
			}
		}
		return new JSONObject().put("resultCount", results.length()).put("results", results).toString();
	}

	// ---- SoundCloud ----------------------------------------------------------------------------------

	/** The API path ("users/ID" or "playlists/ID") of a soundcloud.com page url, or null. */
	synchronized String soundcloudResolve(String pageUrl) {
		String path = pageUrl == null ? "" : pageUrl.trim().replaceFirst("^[a-zA-Z]+://(www\\.|m\\.)?soundcloud\\.com/", "");
		if (path.equals(pageUrl)) {
			return null;
		}
		path = path.replaceFirst("[?#].*", "").replaceFirst("/+$", "");
		for (Podcast p : podcasts) {
			if (p.soundcloudPermalink != null && p.soundcloudPermalink.equalsIgnoreCase(path)) {
				return p.soundcloudKind + "/" + p.soundcloudId;
			}
		}
		return null;
	}

	synchronized String soundcloudResource(String kind, long id) throws JSONException {
		for (Podcast p : podcasts) {
			if (kind.equals(p.soundcloudKind) && p.soundcloudId == id) {
				String permalink = p.soundcloudPermalink.substring(p.soundcloudPermalink.lastIndexOf('/') + 1);
				JSONObject json = new JSONObject().put("id", id).put("kind", kind.substring(0, kind.length() - 1)).put("permalink", permalink)
						.put("permalink_url", "http://soundcloud.com/" + p.soundcloudPermalink);
				return ("users".equals(kind) ? json.put("username", p.author) : json.put("title", p.name)).toString();
			}
		}
		return null;
	}

	// ---- feeds ---------------------------------------------------------------------------------------

	private static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String rfc822(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	/** The RSS document of a catalog podcast. */
	static String rss(Podcast p) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n")
				.append("<title>").append(xml(p.name)).append("</title>\n<link>").append(FEED_HOST).append("/podcasts/").append(p.id).append("</link>\n")
				.append("<description>").append(xml(p.description)).append("</description>\n<language>").append(xml(p.language)).append("</language>\n")
				.append("<itunes:author>").append(xml(p.author)).append("</itunes:author>\n<itunes:image href=\"").append(p.thumbnail).append("\"/>\n")
				.append("<image><url>").append(p.thumbnail).append("</url><title>").append(xml(p.name)).append("</title></image>\n");
		for (String category : p.categories) {
			sb.append("<itunes:category text=\"").append(xml(category)).append("\"/>\n");
		}
		for (int i = p.episodes.size() - 1; i >= 0; i--) {
			Episode e = p.episodes.get(i);
			sb.append("<item>\n<title>").append(xml(e.title)).append("</title>\n<guid isPermaLink=\"false\">").append(p.id).append('-').append(i + 1)
					.append("</guid>\n<pubDate>").append(rfc822(e.date)).append("</pubDate>\n<description>").append(xml(e.description))
					.append("</description>\n<enclosure url=\"").append(e.url).append("\" length=\"").append(e.duration * 16000)
					.append("\" type=\"").append(e.mime).append("\"/>\n<itunes:duration>").append(e.duration / 60).append(':')
					.append(String.format(Locale.US, "%02d", e.duration % 60)).append("</itunes:duration>\n</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}
}
