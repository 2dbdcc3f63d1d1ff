/*
 * Searches for podcasts and episodes that match a trimmed keyword query and hands both result
 * lists to the search result screen. doWork runs the podcast search and the iTunes episode search
 * in parallel on a two-thread pool. The podcast search uses the chosen engine and falls back to
 * the other engine when it finds nothing, and each search appends to its own list. A failing
 * search yields a negative code; onTaskFinished passes on either that code or the combined hit
 * count, and onTaskResult turns it into a toast. The parsers put exact title matches first and
 * flag feeds the user already subscribes to.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.net.Uri;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.SearchEngine;
import com.velbero.podcast.addict.v2.activity.PodcastSearchResultActivity;
import com.velbero.podcast.addict.v2.model.FeedSearchItem;
import com.velbero.podcast.addict.v2.model.TranscriptLine;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.WebServices;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends DialogAsyncTask {

    /**
     * Chooses the primary podcast engine in searchByEngine; the other engine is used only as a
     * fallback.
     */
    private final SearchEngine engine;
    private final String query;
    /**
     * MediaType.NONE means no type restriction, both in the request to the app engine and in the
     * episode filter.
     */
    private final MediaType mediaType;
    /**
     * When true, the app engine request carries a languages filter; the iTunes requests never do.
     */
    private final boolean languageFilter;
    /**
     * Filled by the podcast search thread, including its fallback; onTaskFinished reads it only
     * after invokeAll has waited for both jobs.
     */
    private final List podcasts = new ArrayList();
    /**
     * Filled only by searchEpisodes on the second executor thread.
     */
    private final List episodes = new ArrayList();
    /**
     * Subscribed feed URLs loaded once in the constructor; isSubscribed compares against them
     * without case.
     */
    private final Set subscribedUrls;
    /**
     * Result codes: 1 is success and negative values are failures; onTaskFinished passes any
     * negative code on unchanged and otherwise replaces it with the hit count.
     */
    private final long successCode = 1;
    private final long serverErrorCode = -1;
    private final long invalidEngineCode = -2;
    private final long networkErrorCode = -3;

    public SearchTask(SearchEngine searchEngine, String keywords, MediaType type, boolean applyLanguageFilters) {
        engine = searchEngine;
        // Trimmed once here, so every request, the dialog message and the exact-match checks use
        // the same text; a null keywords argument throws here.
        query = keywords.trim();
        mediaType = type;
        languageFilter = applyLanguageFilters;
        // Read on the constructing thread, before the task runs, so later subscription changes are
        // not seen by this search.
        subscribedUrls = PodcastAddictApplication.getInstance().getDatabase().getSubscribedFeedUrlSet();
    }

	@Override
	public void prepareDialog() {
		if (progressDialog != null && activity != null) {
			// The trimmed query is put into the searching-for message.
			progressDialog.setMessage(String.format(context.getString(R.string.searchingFor), query));
            configureCancel(true);
        }
    }

    /**
     * Returns the code of the primary engine's search only; when a fallback search runs inside it,
     * that search's code is not returned. Engines other than PODCAST_ADDICT and ITUNES give -2
     * without any request.
     */
    final long searchByEngine() {
        long result;
        switch (engine) {
            case PODCAST_ADDICT:
                result = searchPodcastAddict(false);
                break;

            case ITUNES:
                result = searchItunes(false);
                break;

            default:
                result = invalidEngineCode;
                break;
        }
        return result;
    }

    /**
     * Asks the iTunes search service for up to 50 podcasts and appends them to podcasts. Any
     * exception, including a bad JSON reply or a missing results array, gives -1, while an empty
     * body counts as success with nothing added. skipFallback keeps the two engines from calling
     * each other endlessly: searchPodcastAddict passes true here.
     */
    private Long searchItunes(boolean skipFallback) {
        long result = successCode;
        try {
            String encodedQuery = null;
            try {
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (Throwable error) {
                com.a.a.h.a(error);
            }

            // Uses the URL-encoded query when encoding worked, otherwise replaces spaces with '+';
            // either way "tech news" is sent as "tech+news", since URLEncoder also encodes a space
            // as '+'.
            String serviceUrl = String.format("https://itunes.apple.com/search?media=podcast&limit=50&term=%s",
                    TextUtils.isEmpty(encodedQuery) ? query.replaceAll(" ", "+") : encodedQuery);
            // No form fields are posted; the search terms travel in the URL itself.
            String webResult = WebTools.postForm(serviceUrl, null);
            // An empty or null reply adds nothing and still returns success.
            if (!TextUtils.isEmpty(webResult)) {
                JSONObject jsonResponse = new JSONObject(webResult);
                if (jsonResponse != null) {
                    parseItunesPodcasts(jsonResponse.getJSONArray("results"), podcasts);
                }
            }
        } catch (Exception e) {
            result = serverErrorCode;
            com.a.a.h.a(e);
        }

        // Falls back to the Podcast Addict engine whenever the list is still empty, whether the
        // reply was empty or an error occurred.
        if (!skipFallback && podcasts.isEmpty()) {
            searchPodcastAddict(true);
        }

        return result;
    }

    /**
     * Posts the query, and optionally the media type and language filter, to the app's search web
     * service and appends the parsed podcasts. The three catch blocks act alike: each passes the
     * exception on, calls WebServices.getServerUrl and sets -1.
     */
    private Long searchPodcastAddict(boolean skipFallback) {
        long result = successCode;
        try {
            // Capacity 3 covers the query plus the two optional fields.
            List requestParams = new ArrayList(3);
            // The query is encoded with Uri.encode before it becomes a form field, so spaces are
            // sent as %20 rather than '+'.
            requestParams.add(new BasicNameValuePair("query", Uri.encode(query)));
            if (mediaType != MediaType.NONE) {
                // Sent as the enum constant name; NONE adds no type field.
                requestParams.add(new BasicNameValuePair("type", mediaType.name()));
            }
            if (languageFilter) {
                requestParams.add(new BasicNameValuePair("languages", WebServices.buildLanguagesFilter(true)));
            }
            String serviceUrl = WebServices.buildUrl(WebServices.searchPodcastUrl);
            // The URL comes from WebServices.buildUrl with the search path, so the target host is
            // decided by WebServices.
            String webResult = WebTools.postForm(serviceUrl, requestParams);
            if (!TextUtils.isEmpty(webResult)) {
                JSONObject jsonResponse = new JSONObject(webResult);
                if (jsonResponse != null) {
                    parsePodcasts(jsonResponse.getJSONArray("results"), podcasts);
                }
            }
        } catch (JSONException e) {
            com.a.a.h.a(e);
            WebServices.getServerUrl();
            result = serverErrorCode;
        } catch (IOException e) {
            com.a.a.h.a(e);
            WebServices.getServerUrl();
            result = serverErrorCode;
        } catch (Exception e) {
            com.a.a.h.a(e);
            WebServices.getServerUrl();
            result = serverErrorCode;
        }

        // Mirrors searchItunes: an empty list triggers one iTunes search with skipFallback true,
        // so the chain stops after one step and the fallback's code is dropped.
        if (!skipFallback && podcasts.isEmpty()) {
            searchItunes(true);
        }

        return result;
    }

    /**
     * Asks the iTunes search service for up to 50 podcast episodes and appends them to episodes;
     * there is no fallback for episodes. Any error gives -1, and an empty reply gives success with
     * no items.
     */
    final Long searchEpisodes() {
        long result = successCode;
        try {
            String encodedQuery = null;
            try {
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (Throwable error) {
                com.a.a.h.a(error);
            }
            String serviceUrl = String.format("https://itunes.apple.com/search?entity=podcastEpisode&limit=50&term=%s",
                    TextUtils.isEmpty(encodedQuery) ? query.replaceAll(" ", "+") : encodedQuery);
            // As in searchItunes, the query travels in the URL and no form fields are posted.
            String webResult = WebTools.postForm(serviceUrl, null);
            if (!TextUtils.isEmpty(webResult)) {
                JSONObject jsonResponse = new JSONObject(webResult);
                if (jsonResponse != null) {
                    parseEpisodes(jsonResponse.getJSONArray("results"), episodes);
                }
            }
        } catch (Exception e) {
            result = serverErrorCode;
            com.a.a.h.a(e);
        }

        return result;
    }

    /**
     * Runs both searches at once and reduces their outcomes to one code. It gives 1 when both
     * callables return true. It gives -1 when either returns false or throws, or when the wait is
     * interrupted. It gives -3 when there is no network connection, without starting any thread.
     */
    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        long result = successCode;
        if (NetworkUtils.isConnected(context)) {
            // Two threads, so the podcast and episode searches overlap instead of running one
            // after the other.
            ExecutorService executor = Executors.newFixedThreadPool(2);

            // Each callable calls back into this task, so both jobs write into this object's
            // podcasts and episodes lists.
            final List<Callable<Boolean>> jobs = new ArrayList(2);
            jobs.add(new PodcastSearchCallable(this));
            jobs.add(new EpisodeSearchCallable(this));

            List<Future<Boolean>> futures = new ArrayList<>();
            try {
                // invokeAll blocks until both jobs end, so each future.get below returns without
                // waiting.
                futures = executor.invokeAll(jobs);
                for (Future<Boolean> future : futures) {
                    try {
                        Boolean success = future.get();
                        // A false result from either job, such as a -2 from an unknown engine, is
                        // reported as -1.
                        if (!success) {
                            result = serverErrorCode;
                        }
                    } catch (ExecutionException e) {
                        // Passes on the underlying cause when there is one, wrapping a Throwable
                        // that is not an Exception, such as an Error, in a new Exception first.
                        if (e.getCause() != null) {
                            if (e.getCause() instanceof Exception) {
                                com.a.a.h.a(e.getCause());
                            } else {
                                com.a.a.h.a(new Exception(e.getCause()));
                            }
                        } else {
                            com.a.a.h.a(e);
                        }
                        result = serverErrorCode;
                    }
                }
                futures.clear();
            } catch (InterruptedException e) {
                // An interrupt while waiting drops both jobs' outcomes and reports -1.
                com.a.a.h.a(e);
                result = serverErrorCode;
            }

            jobs.clear();
            // Reached on the interrupted path as well, so the pool's threads can end in both
            // cases.
            executor.shutdown();
        } else {
            result = networkErrorCode;
        }

        return result;
    }

    /**
     * Delivers both lists under the shared lock, and only when the attached activity is a
     * PodcastSearchResultActivity; other activities get no results.
     */
    @Override
    protected void onTaskFinished(Long result) {
        synchronized (lock) {
            if (activity instanceof PodcastSearchResultActivity) {
                ((PodcastSearchResultActivity) activity).displayResults(query, podcasts, episodes);
            }
        }
        // Negative codes pass through unchanged; otherwise the result becomes the total hit count,
        // so 12 podcasts and 30 episodes give 42, and 0 selects the no-result toast.
        super.onTaskFinished(result < 0 ? result : podcasts.size() + episodes.size());
    }

    /**
     * Turns the code into one toast: -1 means server unavailable, -3 no network, -2 invalid
     * engine, 0 no result, and any other value a pluralized result count.
     */
    @Override
    public void onTaskResult(long result) {
        StringBuilder toast = new StringBuilder();
        if (result == serverErrorCode) {
            toast.append(context.getString(R.string.serverUnavailableRetryLater));
        } else if (result == networkErrorCode) {
            toast.append(context.getString(R.string.connectionFailureNetworkUnavailable));
        } else if (result == invalidEngineCode) {
            toast.append(context.getString(R.string.invalidSearchEngine));
            // The invalid-engine case also passes on an exception naming the engine.
            com.a.a.h.a(new Exception("Invalid Search Engine: " + engine.name()));
        } else if (result == 0) {
            toast.append(context.getString(R.string.searchEngineNoResult));
        } else {
            toast.append(context.getResources().getQuantityString(R.plurals.results, (int) result, (int) result));
        }
        ActivityHelper.showToast(context, toast.toString());
    }

    // Parses the results of the Podcast Addict search engine
    public void parsePodcasts(JSONArray results, List podcastList) {
        // Builds FeedSearchItems from the app engine's results and skips any feed URL already seen
        // in this call once normalized. Items whose trimmed title equals the query, ignoring case,
        // collect in exactMatches and are put in front at the end, so they lead the list in their
        // original order.
        List exactMatches = new ArrayList();
        List urls = new ArrayList();
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject jsonObject = results.getJSONObject(i);
                String feedUrl = jsonObject.getString("url");
                // The URL is recorded before the remaining fields are read, so a later entry with
                // the same normalized URL is skipped even if this one fails to parse.
                if (addUniqueUrl(feedUrl, urls)) {
                    boolean isSubscribed = isSubscribed(feedUrl);
                    String title = jsonObject.getString("name");
                    FeedSearchItem feedSearchItem = new FeedSearchItem(query, title, feedUrl, isSubscribed);
                    String artworkUrl = jsonObject.getString("thumbnail");
                    // The item keeps only the id that the database lookup returns for the artwork
                    // URL.
                    long thumbnailId = PodcastAddictApplication.getInstance().getDatabase().getOrInsertBitmapId(artworkUrl);
                    feedSearchItem.setThumbnailId(thumbnailId);
                    feedSearchItem.setDescription(jsonObject.getString("description"));
                    feedSearchItem.setLanguage(jsonObject.getString("language"));
                    feedSearchItem.setTypeByName(jsonObject.getString("type"));
                    feedSearchItem.setLastPublicationDate(jsonObject.getLong("lastpublicationdate"));
                    feedSearchItem.setEpisodeCount(jsonObject.getInt("episodeNb"));
                    feedSearchItem.setPodcastKeywords(jsonObject.getString("keywords"));
                    JSONArray jsonArray = jsonObject.getJSONArray("categories");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject categoryObject = jsonArray.getJSONObject(j);
                        // Prefers the English category name and falls back to the French one when
                        // the English one is missing or empty; if neither exists, null is passed
                        // to addTag.
                        String category = null;
                        try {
                            category = categoryObject.getString("name_en");
                        } catch (Exception e) {
                            // Nothing to do
                        }
                        if (TextUtils.isEmpty(category)) {
                            try {
                                category = categoryObject.getString("name_fr");
                            } catch (Exception e) {
                                // Nothing to do
                            }
                        }
                        feedSearchItem.addTag(category);
                    }
                    if (title.trim().compareToIgnoreCase(query) == 0) {
                        exactMatches.add(feedSearchItem);
                    } else {
                        podcastList.add(feedSearchItem);
                    }
                }
            } catch (JSONException e) {
                // A missing required field drops only this entry; the error is passed on with the
                // query and the rest of the array is still parsed.
                com.a.a.h.a(new Exception("Invalid result from the internal search engine. Query: " + query + ". " + MiscUtils.getErrorMessage(e)));
            }
        }
        podcastList.addAll(0, exactMatches);
    }

    private boolean addUniqueUrl(String feedUrl, List urls) {
        boolean result = false;
        if (feedUrl != null && urls != null) {
            String url = feedUrl.toLowerCase();
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            if (url.endsWith(".xml")) {
                url = url.substring(0, url.length() - ".xml".length());
            }
            if (url.startsWith("http://www.")) {
                url = url.substring("http://www.".length());
            } else if (url.startsWith("http://")) {
                url = url.substring("http://".length());
            }
            if (!urls.contains(url)) {
                result = true;
                urls.add(url);
            }
        }
        return result;
    }

	/**
	 * Builds TranscriptLine items from iTunes episode results. Entries without collectionName,
	 * feedUrl, trackName or episodeUrl are dropped without notice, while every other field is
	 * optional.
	 */
	public void parseEpisodes(JSONArray results, List episodeList) {
		List exactMatches = new ArrayList();
		for (int i = 0; i < results.length(); i++) {
			try {
				JSONObject jsonObject = results.getJSONObject(i);
				String feedTitle = jsonObject.getString("collectionName");
				String feedUrl = jsonObject.getString("feedUrl");
				String title = jsonObject.getString("trackName");
				String episodeUrl = jsonObject.getString("episodeUrl");
				boolean isSubscribed = isSubscribed(feedUrl);
				TranscriptLine episodeItem = new TranscriptLine(query, feedTitle, feedUrl, title, episodeUrl, isSubscribed);
				// Media type
                try {
                    // When a media type was requested, entries whose content type maps to a
                    // different type are skipped; when episodeContentType is missing or fails, the
                    // entry is kept without filtering.
                    String contentType = jsonObject.getString("episodeContentType");
                    episodeItem.setTypeByName(contentType);

                    // Check media type if necessary
                    if (mediaType != MediaType.NONE && mediaType != episodeItem.getType()) {
                        continue;
                    }
                } catch (Exception e) {
                    // Do nothing
                }
				// Thumbnail
				String artworkUrl = null;
                // Takes the first artwork size present in the order 160, 100, 60, 30, then 600;
                // artworkUrl stays null if none exists.
                try {
                    artworkUrl = jsonObject.getString("artworkUrl160");
                } catch (JSONException e160) {
                    try {
                        artworkUrl = jsonObject.getString("artworkUrl100");
                    } catch (JSONException e100) {
                        try {
                            artworkUrl = jsonObject.getString("artworkUrl60");
                        } catch (JSONException e60) {
                            try {
                                artworkUrl = jsonObject.getString("artworkUrl30");
                            } catch (JSONException e30) {
                                try {
                                    artworkUrl = jsonObject.getString("artworkUrl600");
                                } catch (JSONException e600) {
                                    // Nothing to do
                                }
                            }
                        }
                    }
                }
                try {
                    String releaseDate = jsonObject.getString("releaseDate");
                    episodeItem.setPubDate(DateFormatter.parseDate(releaseDate));
                } catch (Exception e) {
                    // Do nothing
                }
                try {
                    long duration = jsonObject.getLong("trackTimeMillis");
                    episodeItem.setDuration(duration);
                } catch (Exception e) {
                    // Do nothing
                }
				// The lookup runs even when no artwork was found, passing null.
				long thumbnailId = PodcastAddictApplication.getInstance().getDatabase().getOrInsertBitmapId(artworkUrl);
				episodeItem.setThumbnailId(thumbnailId);

				// Description
				try {
					String description = jsonObject.getString("description");
					episodeItem.setDescription(description);
				} catch (JSONException e) {
					// Do nothing
				}

				// Short Description
				try {
					// shortDescription is used only when description was absent or empty.
					if (TextUtils.isEmpty(episodeItem.getDescription())) {
						String description = jsonObject.getString("shortDescription");
						episodeItem.setDescription(description);
					}
				} catch (JSONException e) {
					// Do nothing
				}

				// Categories
				try {
					// Each genre must be a JSON object; any JSONException here, including one from
					// a plain string element, abandons the rest of the array and adds
					// primaryGenreName as a tag, keeping the tags already added.
					JSONArray jsonArray = jsonObject.getJSONArray("genres");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject categoryObject = jsonArray.getJSONObject(j);
						String category = null;
						try {
							category = categoryObject.getString("name");
						} catch (Exception e) {
							// Nothing to do
						}
						if (TextUtils.isEmpty(category)) {
							category = jsonArray.getString(j);
						}
						// Genres whose name contains "podcast" in any case are not tagged.
						if (!category.toLowerCase().contains("podcast")) {
							episodeItem.addTag(category);
						}
					}
				} catch (JSONException e) {
					try {
						String category = jsonObject.getString("primaryGenreName");
						episodeItem.addTag(category);
					} catch (JSONException e2) {
						// Nothing to do
					}
				}

				// Exact matches compare the podcast title, not the episode title, with the query.
				if (feedTitle.trim().compareToIgnoreCase(query) == 0) {
					exactMatches.add(episodeItem);
				} else {
					episodeList.add(episodeItem);
				}
			} catch (JSONException e) {
			}
		}

		episodeList.addAll(0, exactMatches);
	}

	/**
	 * Builds FeedSearchItems from iTunes podcast results. trackName and feedUrl are required, and
	 * artwork, release date, track count, author, description and genres are optional. Unlike
	 * parsePodcasts it keeps duplicate feed URLs, and exact title matches are moved to the front
	 * the same way.
	 */
	public void parseItunesPodcasts(JSONArray results, List podcastList) {
		List exactMatches = new ArrayList();
		for (int i = 0; i < results.length(); i++) {
			try {
				JSONObject jsonObject = results.getJSONObject(i);
				String title = jsonObject.getString("trackName");
				String feedUrl = jsonObject.getString("feedUrl");
				boolean isSubscribed = isSubscribed(feedUrl);
				FeedSearchItem feedSearchItem = new FeedSearchItem(query, title, feedUrl, isSubscribed);
				String artworkUrl = null;
				try {
					artworkUrl = jsonObject.getString("artworkUrl160");
				} catch (JSONException e160) {
					try {
						artworkUrl = jsonObject.getString("artworkUrl100");
					} catch (JSONException e100) {
						try {
							artworkUrl = jsonObject.getString("artworkUrl60");
						} catch (JSONException e60) {
							try {
								artworkUrl = jsonObject.getString("artworkUrl30");
							} catch (JSONException e30) {
								try {
									artworkUrl = jsonObject.getString("artworkUrl600");
								} catch (JSONException e600) {
									// Nothing to do
								}
							}
						}
					}
				}
                try {
                    String releaseDate = jsonObject.getString("releaseDate");
                    // The podcast's releaseDate is stored as its last publication date; a missing
                    // or unparsable date leaves it unset.
                    feedSearchItem.setLastPublicationDate(DateFormatter.parseDate(releaseDate));
                } catch (Exception e) {
                    // Do nothing
                }
                try {
                    // trackCount becomes the episode count.
                    int episodeCount = jsonObject.getInt("trackCount");
                    feedSearchItem.setEpisodeCount(episodeCount);
                } catch (Exception e) {
                    // Do nothing
                }
				long thumbnailId = PodcastAddictApplication.getInstance().getDatabase().getOrInsertBitmapId(artworkUrl);
				feedSearchItem.setThumbnailId(thumbnailId);

				// Author
				try {
					String artist = jsonObject.getString("artistName");
					feedSearchItem.setAuthor(artist);
				} catch (JSONException e) {
					// Do nothing
				}

				// Description
				try {
					String description = jsonObject.getString("description");
					feedSearchItem.setDescription(description);
				} catch (JSONException e) {
					// Do nothing
				}

				// Categories
				try {
					// Same genre handling as in parseEpisodes: a non-object element or a missing
					// array falls back to primaryGenreName.
					JSONArray jsonArray = jsonObject.getJSONArray("genres");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject categoryObject = jsonArray.getJSONObject(j);
						String category = null;
						try {
							category = categoryObject.getString("name");
						} catch (Exception e) {
							// Nothing to do
						}
						if (TextUtils.isEmpty(category)) {
							category = jsonArray.getString(j);
						}
						if (!category.toLowerCase().contains("podcast")) {
							feedSearchItem.addTag(category);
						}
					}
				} catch (JSONException e) {
					try {
						String category = jsonObject.getString("primaryGenreName");
						feedSearchItem.addTag(category);
					} catch (JSONException e2) {
						// Nothing to do
					}
				}

				if (title.trim().compareToIgnoreCase(query) == 0) {
					exactMatches.add(feedSearchItem);
				} else {
					podcastList.add(feedSearchItem);
				}
			} catch (JSONException e) {
			}
		}

		podcastList.addAll(0, exactMatches);
	}

    /**
     * Scans the subscribed URL set one entry at a time, ignoring case; a null or empty URL never
     * counts as subscribed. Unlike addUniqueUrl it does not normalize, so a URL that differs only
     * by a trailing slash does not match.
     */
    private boolean isSubscribed(String feedUrl) {
        if (!TextUtils.isEmpty(feedUrl)) {
            for (Object subscribedUrl : subscribedUrls) {
                if (feedUrl.compareToIgnoreCase((String) subscribedUrl) == 0) {
                    return true;
                }
            }
        }

        return false;
    }
}
