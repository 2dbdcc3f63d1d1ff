/*
 * Collects the app's HTTP and URL helpers: it normalises feed and episode addresses, builds Apache
 * HttpClient instances, runs GET and POST calls, saves thumbnails to local storage and tidies feed
 * HTML. A typical GET goes createGetRequest, then toUri, then executeGet. executeGet creates a
 * client with createHttpClient, configures it with setupRequest, and hands back an HttpDownload
 * that the caller must release. Response bodies are read through getDecodedStream, which unwraps
 * gzip or deflate. Clients from createHttpClient share one lazily built scheme registry and one
 * lazily built HttpParams instance, so settings written through client.getParams() reach every
 * client built that way. Retries in executeGet are bounded by the recursiveCall flag and by
 * clearing the backup credentials.
 */
package com.velbero.podcast.addict.v2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.a.a.h;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class WebTools {

    private static final String TAG = "WebTools";

    /**
     * Needs a leading space and double quotes. Group 1 is the raw attribute value, for example
     * "a.mp3" from ' href="a.mp3"'.
     */
    public static final Pattern hrefSrcPattern = Pattern.compile(" (?:href|src)=\"([^\"]+)");
    public static final Pattern protocolPattern = Pattern.compile("(http|https|Http|Https|rtsp|Rtsp):\\/\\/");

    /**
     * Cached by getUserAgent. It stays empty, and the property is read again on the next call, for
     * as long as the system property is empty.
     */
    private static String userAgent = null;
    /**
     * Volatile so that double-checked locking in getSchemeRegistry never shows another thread a
     * half-published reference. httpParams follows the same scheme.
     */
    private static volatile SchemeRegistry schemeRegistry = null;
    private static final Object schemeRegistryLock = new Object();
    private static volatile HttpParams httpParams = null;
    private static final Object httpParamsLock = new Object();
    /**
     * Group 1 is the src value of any img tag, quoted with either kind of quote.
     */
    private static final Pattern imgTagPattern = Pattern.compile("<img\\s+[^>]*src=\\s*['\"]([^'\"]+)['\"][^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Without DOTALL, ".*" stops at the first line break, so cleanHtml removes from this div to
     * the end of that line only.
     */
    private static final Pattern viralDivPattern = Pattern.compile("<div class=('|\")mf-viral('|\")><table border=('|\")0('|\")>.*", Pattern.CASE_INSENSITIVE);
    /**
     * Matches from an img's first src up to an original-src (or originalsrc) attribute's opening
     * quote. Because [^>]+ is greedy, every attribute between the two is dropped too.
     */
    private static final Pattern originalSrcPattern = Pattern.compile("\\s+src=[^>]+\\s+original[-]*src=(\"|')", Pattern.CASE_INSENSITIVE);
    /**
     * Matches 1x1 images, with height and width in either order, placed directly after "<img".
     */
    private static final Pattern trackingPixelPattern = Pattern.compile("<img\\s+(height=['\"]1['\"]\\s+width=['\"]1['\"]|width=['\"]1['\"]\\s+height=['\"]1['\"])\\s+[^>]*src=\\s*['\"]([^'\"]+)['\"][^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern protocolRelativePattern = Pattern.compile("\\s+(href|src)=(\"|')//", Pattern.CASE_INSENSITIVE);
    /**
     * Matches images whose src value ends in ".img".
     */
    private static final Pattern imgExtensionPattern = Pattern.compile("<img\\s+[^>]*src=\\s*['\"]([^'\"]+)\\.img['\"][^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern leadingBrPattern = Pattern.compile("^(\\s*<br\\s*[/]*>\\s*)*", Pattern.CASE_INSENSITIVE);
    private static final Pattern trailingBrPattern = Pattern.compile("(\\s*<br\\s*[/]*>\\s*)*$", Pattern.CASE_INSENSITIVE);
    /**
     * Needs three or more breaks in a row. Two in a row are left alone.
     */
    private static final Pattern multiBrPattern = Pattern.compile("(\\s*<br\\s*[/]*>\\s*){3,}", Pattern.CASE_INSENSITIVE);
    private static final Pattern emptyAnchorPattern = Pattern.compile("<a\\s+[^>]*></a>", Pattern.CASE_INSENSITIVE);

    /**
     * This method returns the Android user agent
     */
    @SuppressLint("NewApi")
    public static synchronized String getUserAgent() {
        // Only the first non-empty answer is cached. Synchronization keeps two threads from
        // writing the field at the same moment.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }

        return userAgent;
    }

    /**
     * Check if the string is a proper URL or not
     */
    public static boolean isWebUrl(String url) {
        boolean result = false;

        if (!TextUtils.isEmpty(url)) {
            result = Patterns.WEB_URL.matcher(url).matches();
            if (!result) {
                // Check that we didn't miss an url with unacceptable characters
                String encoded = UrlEncoder.encodeUrl(url);
                // Second chance for addresses that fail only because of characters the pattern
                // rejects, such as a space, once UrlEncoder has escaped them.
                result = Patterns.WEB_URL.matcher(encoded).matches();
            }
        }

        return result;
    }

    /**
     * Check if the string is a proper HTTP URL or not
     */
    public static boolean isHttpUrl(String url) {
        return (MiscUtils.startsWithIgnoreCase(url, "http://") || MiscUtils.startsWithIgnoreCase(url, "https://")) &&!url.equalsIgnoreCase("http://")&&!url.equalsIgnoreCase("https://");
    }

    public static String stripUrlScheme(String url) {
        boolean needStripping = false;
        if (url != null) {
            url = url.trim();
            if (MiscUtils.startsWithIgnoreCase(url, "feed://")) {
                url = url.substring("feed://".length());
                needStripping = true;
            } else if (MiscUtils.startsWithIgnoreCase(url, "itpc://")) {
                url = url.substring("itpc://".length());
                needStripping = true;
            } else if (MiscUtils.startsWithIgnoreCase(url, "itms://")) {
                url = url.substring("itms://".length());
                needStripping = true;
            } else if (MiscUtils.startsWithIgnoreCase(url, "pcast://")) {
                url = url.substring("pcast://".length());
                needStripping = true;
            } else if (MiscUtils.startsWithIgnoreCase(url, "podcast://")) {
                url = url.substring("podcast://".length());
                needStripping = true;
            } else if (MiscUtils.startsWithIgnoreCase(url, "podcastaddict://")) {
                url = url.substring("podcastaddict://".length());
                needStripping = true;
            } else if (!url.startsWith("//") && !url.startsWith("/") && !MiscUtils.startsWithIgnoreCase(url, "http://") && !MiscUtils.startsWithIgnoreCase(url, "https://")) {
                url = "http://" + url;
            }
            // The recursion ends once a pass strips nothing, since needStripping then stays false.
            if (needStripping) {
                url = stripUrlScheme(url);
            }
        }

        return url;
    }

    public static String normalizeEpisodeUrl(String url, boolean suppressReport) {
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            if (!WebTools.isHttpUrl(url)) {
                if (url.startsWith("//")) {
                    url = "http:" + url;
                } else {
                    if (!url.startsWith("/")) {
                        url = "http://" + url;
                    } else if (!suppressReport){
                        h.a(new Exception("DEBUG - normalizeEpisodeUrl() - Invalid Scheme => " + url));
                    }
                }
            }
        }
        return url;
    }

    /**
     * Returns true when the connectivity check is answered with a code other than 204,
     * which means that a walled garden (captive portal) intercepted the request
     */
    public static boolean isWalledGarden() {
        boolean result = false;

        // When the preference is off, no request is made and the answer is always false.
        if (AppPreferences.isPerformWalledGardenTest()) {
            int code = getHttpResponseCode("http://clients3.google.com/generate_204");
            // -1 means the probe itself failed, and that counts as no portal. Any other code,
            // including a redirect code from the probe, counts as a portal.
            if ((code != 204) && (code != -1)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * This method returns true if resource of passed URL is reachable, otherwise returns false
     */
    public static boolean isUrlReachable(String Url) {
        boolean result = false;

        // Any code other than exactly 200 counts as unreachable, including 204 and redirects,
        // because getHttpResponseCode does not follow redirects.
        int code = getHttpResponseCode(Url);
        if (code == 200) {
            result = true;
        }

        return result;
    }

    /**
     * This method returns response code
     */
    public static int getHttpResponseCode(String urlString) {
        // Stays -1 for an empty URL or any failure.
        int code = -1;
        if (!TextUtils.isEmpty(urlString)) {
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // A redirect comes back as its own 3xx code instead of the target's code, which
                // lets isWalledGarden see a portal's redirect.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(45000);
                urlConnection.setUseCaches(false);
                in = urlConnection.getInputStream();
                // The status is read only after getInputStream succeeds. HttpURLConnection's
                // getInputStream throws for 4xx and 5xx answers, so those come back as -1, not as
                // their own code.
                code = urlConnection.getResponseCode();
            } catch (Throwable e) {
                // we don't care about errors here, returning -1 means that some error had occurred.
                // We just need to know the connectivity state
                Log.w(TAG, "Walled garden check - probably not a portal: " + MiscUtils.getErrorMessage(e));
            } finally {
                // The stream and the connection are released on every path, including the early
                // failure where the connection was never opened.
                IoUtils.closeQuietly(in);
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Throwable e) {
                        // do nothing
                    }
                }
            }
        }

        return code;
    }

    /**
     * Writes on the client's own params object. For a client from createHttpClient that object is
     * the shared static HttpParams, so the user agent, redirect limit of 5 and timeouts of 10 s to
     * connect and 45 s to read land on shared state. The client must be an AbstractHttpClient, or
     * the redirect-handler cast fails.
     */
    public static void setupRequest(HttpClient client, HttpUriRequest request, boolean requestGzipCompression) {
        if ((client != null) && (request != null)) {
            final HttpParams httpParams = client.getParams();
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, getUserAgent());
            httpParams.setIntParameter(ClientPNames.MAX_REDIRECTS, 5);
            httpParams.setBooleanParameter(ClientPNames.REJECT_RELATIVE_REDIRECT, false);
            HttpConnectionParams.setSoTimeout(httpParams, 45000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpClientParams.setRedirecting(httpParams, true);
            // "identity" is sent when compression is not wanted, so Content-Length equals the
            // bytes actually read. downloadThumbnail relies on that in its truncation check.
            request.addHeader("Accept-Encoding", requestGzipCompression ? "gzip, deflate" : "identity");
            ((AbstractHttpClient) client).setRedirectHandler(new UrlEncodingRedirectHandler());
        }
    }

    /**
     * Works only when the host is empty but the authority is present. It writes the whole
     * authority string into the private host field by reflection, so any port or user info in the
     * authority also ends up in the host. Failures are logged and the URI is left as it was.
     */
    public static void fixUriHost(URI uri, String url) {
        if (!hasUriHost(uri)) { // Work around URIs whose host is null while the authority is set
            if (uri != null) {
                try {
                    if (TextUtils.isEmpty(uri.getHost()) && !TextUtils.isEmpty(uri.getAuthority())) {
                        Field field = URI.class.getDeclaredField("host");
                        field.setAccessible(true);
                        field.set(uri, uri.getAuthority());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to fix invalid hostName: " + url);
                    h.a(e);
                }
            }
        }
    }

    public static boolean hasUriHost(URI uri) {
        boolean result = false;
        if ((uri != null) && (!TextUtils.isEmpty(uri.getHost()))) {
            result = true;
        }
        return result;
    }

    /**
     * Parses a URL string, resolving a "/.." segment against the part before it. If parsing
     * throws, it falls back to an encoded copy. The result always goes through fixUriHost.
     */
    public static URI toUri(String urlString) {
        URI uri;
        try {
            if (!TextUtils.isEmpty(urlString) && urlString.contains("/..")) {
                try {
                    // Resolve the relative '..' part against the url before it
                    int index = urlString.indexOf("/..");
                    String hostname=urlString.substring(0,index+1);

                    String path=urlString.trim().substring(index+1);
                    URL baseUrl = new URL(hostname);
                    uri = baseUrl.toURI().resolve(path);
                } catch (Exception e) {
                    uri = URI.create(urlString.trim());
                }
            } else {
                uri = URI.create(urlString.trim());
            }
        } catch (Exception e) {
            // Last resort. Characters URI.create rejected are escaped by UrlEncoder, and a failure
            // here propagates to the caller.
            uri = URI.create(UrlEncoder.encodeUrl(urlString.trim()));
        }
        fixUriHost(uri, urlString);
        return uri;
    }

    /**
     * Builds a conditional GET from a cached entry: the label is sent as If-None-Match and the
     * code as If-Modified-Since. A null entry gives a plain GET. A server that honours these may
     * answer 304 with no body.
     */
    public static HttpGet createGetRequest(String url, CodeLabel cacheEntry) {
        URI uri = toUri(url);
        final HttpGet httpGet = new HttpGet(uri);
        if (cacheEntry != null) {
            String eTag = cacheEntry.getLabel();
            long lastModified = cacheEntry.getCode();
            if (!TextUtils.isEmpty(eTag)) {
                httpGet.addHeader("If-None-Match", eTag);
            }
            // Zero or negative means there is no timestamp, so the header is left out.
            if (lastModified > 0) {
                httpGet.addHeader("If-Modified-Since", DateFormatter.formatHttpDate(lastModified));
            }
        }
        return httpGet;
    }

    /**
     * Shutting down the connection manager closes all of that client's connections, so the client
     * cannot be reused afterwards. Either argument may be null.
     */
    public static void abortAndShutdown(HttpRequestBase request, HttpClient client) {
        if (request != null) {
            request.abort();
        }
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Creates a multi-threaded HttpClient fully configured.</br>
     * We use it to create a single connection and be able to make multiple parallel calls, from multiple thread.
     *
     * @return a fully configured HttpClient
     */
    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client;
        try {
            // multi-threaded support
            final ClientConnectionManager mgr = new ThreadSafeClientConnManager(getHttpParams(), getSchemeRegistry());
            // Uses the thread-safe manager so one client can serve calls from several threads.
            // Both the params and the registry are the shared lazily built instances.
            client = new DefaultHttpClient(mgr, getHttpParams());
        } catch (Throwable e) {
            // something went wrong, going back to single thread safe
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Double-checked locking. The registry is fully filled in a local variable before it is
     * published, so readers never see one with only http registered.
     */
    private static SchemeRegistry getSchemeRegistry() {
        if (schemeRegistry == null) {
            synchronized (schemeRegistryLock) {
                if (schemeRegistry == null) {
                    // create the SchemeRegistery
                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    // Registers http on port 80 and https on port 443 with the library's socket
                    // factories.
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    schemeRegistry = registry;
                }
            }
        }
        return schemeRegistry;
    }

    /**
     * Same lazy, double-checked scheme as getSchemeRegistry. The single instance is shared by all
     * clients from createHttpClient, so changes made to it through setupRequest reach all of them.
     */
    private static HttpParams getHttpParams() {
        if (httpParams == null) {
            synchronized (httpParamsLock) {
                if (httpParams == null) {
                    // configure HttpClient
                    HttpParams params = new BasicHttpParams();
                    // HTTP/1.1 with UTF-8 as the default content charset.
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                    httpParams = params;
                }
            }
        }
        return httpParams;
    }

    // Drops the user info so that credentials do not end up in the log
    private static String getLoggableUrl(URI uri) {
        String url = uri.toASCIIString();
        String userInfo = uri.getRawUserInfo();
        return TextUtils.isEmpty(userInfo) ? url : url.replace(userInfo + "@", "");
    }

    /**
     * Runs a GET on a fresh client and retries once, without the user agent, when the answer is
     * missing, 404, 410 or 500. On 401 it retries with the backup credentials. A returned
     * HttpDownload owns its client and must be released. IOExceptions from the first attempt are
     * logged rather than thrown, but redirect ClientProtocolExceptions propagate.
     */
    public static HttpDownload executeGet(HttpGet request, String backupCredentials, boolean requestGzipCompression, boolean allowRangeRequest, boolean recursiveCall) throws IOException {
        HttpDownload result = null;
        // One client per call, so shutting it down when retrying does not affect other callers.
        DefaultHttpClient client = (DefaultHttpClient) createHttpClient();

        setupRequest(client, request, requestGzipCompression);
        if (recursiveCall) {
            // The retry pass sends no User-Agent header at all. It removes the parameter that
            // setupRequest has just set.
            client.getParams().removeParameter(CoreProtocolPNames.USER_AGENT); // try different user agent ...
        }

        boolean userCredentialsAlreadySet = false;
        try {
            // Credentials embedded in the URL, such as "user:pass", are offered for any scope.
            // Without them the credentials provider is cleared so no stale login is sent.
            String userCredentials = request.getURI().getUserInfo();
            if (TextUtils.isEmpty(userCredentials)) {
                client.setCredentialsProvider(null);
            } else {
                userCredentialsAlreadySet = true;
                client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userCredentials));
            }
        } catch (Throwable e) {
            // Do nothing
        }

        BasicHttpContext httpContext = new BasicHttpContext();
        HttpResponse response;
        try {
            if (userCredentialsAlreadySet) {
                // Inserted at position 0 so that it runs before the client's other request
                // interceptors.
                client.addRequestInterceptor(new AuthRequestInterceptor(), 0);
            }
            response = client.execute(request, httpContext); // May throw IOException!!!
            // On success the client stays open inside the HttpDownload. Only the failure and retry
            // paths shut it down here.
            result = new HttpDownload(client, request, response, httpContext);
        } catch (ClientProtocolException clientProtocolException) {
            // Only redirect-related protocol errors reach the caller. Other protocol errors leave
            // result null, which starts the retry below.
            if (HttpRedirectUtils.isRedirectException(clientProtocolException)) {
                throw clientProtocolException;
            }
        } catch (IOException e) {
            try {
                Log.e(TAG, "Failed to connect to " + getLoggableUrl(request.getURI()) + " => " + e.getClass().getSimpleName());
            } catch (Exception e1) {
                // do nothing
            }
        } catch (Throwable e) {
            h.a(e);
        }

        // Trace: a first 404 shuts the client down and calls again with recursiveCall true. If
        // that call also gets 404, its own client is shut down, but no further retry happens and
        // the 404 response is returned.
        if ((result == null) || (result.getResponse() == null)
                || (result.getResponse().getStatusLine().getStatusCode() == 404)
                || (result.getResponse().getStatusLine().getStatusCode() == 500)
                || (result.getResponse().getStatusLine().getStatusCode() == 410)) {
            client.getConnectionManager().shutdown();
            if (!recursiveCall) {
                try {
                    // The retry keeps the backup credentials, so a 401 on the retry can still use
                    // them.
                    result = executeGet(request, backupCredentials, requestGzipCompression, allowRangeRequest, true);
                } catch (IOException e) {
                    try {
                        Log.e(TAG, "Failed to connect to " + getLoggableUrl(request.getURI()) + " => " + e.getClass().getSimpleName());
                    } catch (Exception e1) {
                        // do nothing
                    }
                    // Applies only when ranges were not yet ruled out. The Range header is removed
                    // and the request is sent a third time, with allowRangeRequest true so the
                    // same path is not taken again.
                    if (!allowRangeRequest && (e != null) && (e.getMessage() != null) && (e.getMessage().toUpperCase(Locale.US).contains("ECONNRESET"))) {
                        // "The error could occur because the server might not support range. So, if you encounter such exception,
                        // you could retry the request without the range header and that should work."
                        Log.e(TAG, "Server doesn't support range Header...");
                        request.removeHeaders("Range");
                        result = executeGet(request, backupCredentials, requestGzipCompression, true, true);
                    }
                } catch (Throwable e) {
                    h.a(e);
                    result = null;
                }
            }
        } else if (!userCredentialsAlreadySet && ((result != null) && (result.getResponse().getStatusLine().getStatusCode() == 401)) && (!TextUtils.isEmpty(backupCredentials))) {
            // try again with the backup credentials
            try {
                // Writes the backup credentials into the URI's private userInfo field. The
                // recursive call then finds them through getUserInfo and uses them as if they had
                // been in the URL.
                Field field = URI.class.getDeclaredField("userInfo");
                field.setAccessible(true);
                field.set(request.getURI(), backupCredentials);
            } catch (Exception e) {
                Log.e(TAG, "Failed to set backup User Credentials on url: " + String.valueOf(request.getURI()));
                h.a(e);
            }

            client.getConnectionManager().shutdown();
            // Passing null backup credentials ends the 401 retry chain after one extra attempt.
            result = executeGet(request, null, requestGzipCompression, true, recursiveCall);
        }

        return result;
    }

    /**
     * Prefers the path of the last request actually sent, so after a redirect the target's path is
     * used. The original request's path is used when that one is empty or just "/". Returns ""
     * when there is no download.
     */
    public static String getRequestPath(HttpDownload httpDownload) {
        String path = "";
        if (httpDownload != null) {
            // Use path from HttpContext (redirection check) or base path in doesn't work (better than nothing anyway)
            HttpContext context = httpDownload.getHttpContext();
            if (context != null) {
                // "http.request" is the library's context key for the request last executed, which
                // is the one after any redirects.
                final HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
                path = currentReq.getURI().getPath();
            }

            if (TextUtils.isEmpty(path) || "/".equals(path)) {
                HttpRequestBase baseRequest = httpDownload.getRequest();
                if (baseRequest != null) {
                    path = baseRequest.getURI().getPath();
                }
            }
        }

        return path;
    }

    public static void enqueueThumbnailDownload(Context context, NamedItem namedItem) {
        // Only items not yet marked enabled are queued, each on its own thread at Thread.MIN_PRIORITY.
        if (context != null && namedItem != null && !namedItem.isEnabled()) {
            try {
                BitmapDownloadTask task = new BitmapDownloadTask(namedItem, context);
                // Any failure to create or start the task is dropped, so the item simply stays not
                // enabled.
                ThreadHelper.startThreadWithPriority(task, Thread.MIN_PRIORITY);
            } catch (Throwable e) {
                // do nothing
            }
        }
    }

    /**
     * The item's name holds the image source, its url holds the local file name, and enabled means
     * that file is in place. Remote images are downloaded and local absolute paths are copied into
     * the thumbnails folder. Returns true only when a file was fully written.
     */
    public static boolean downloadThumbnail(Context context, NamedItem namedItem) {
        boolean result = false;
        OutputStream out = null;
        String bitmapFileName = null;
        if (namedItem != null) {
            try {
                // suppressReport is true because local paths such as "/sdcard/x.jpg" are expected
                // here and are handled by the else branch.
                String url = normalizeEpisodeUrl(namedItem.getName(), true);
                if (WebTools.isHttpUrl(url)) {
                    // A stored enabled flag counts only if the file still exists. If it does,
                    // nothing is downloaded and result stays false.
                    boolean enabled = namedItem.isEnabled() && FileTools.fileExistsInFolder("thumbnails", namedItem.getUrl(), false);
                    namedItem.setEnabled(enabled);
                    if (!enabled && (!TextUtils.isEmpty(url) && context != null)) {
                        if (NetworkUtils.isNetworkAllowed(context, 4)) {
                            HttpDownload httpDownload = null;
                            try {
                                // No gzip, so the Content-Length checked after the copy matches
                                // the raw bytes.
                                httpDownload = executeGet(createGetRequest(url, null), null, false, false, false);
                                if ((httpDownload != null) && (httpDownload.getResponse() != null)) {
                                    // Verify result
                                    final HttpEntity entity = httpDownload.getResponse().getEntity(); // either new content or not-modified ...
                                    if (httpDownload.getResponse().getStatusLine().getStatusCode() != 404) {
                                        // The name comes from the final, post-redirect path.
                                        // Example: key 12 and path "/img/cover.jpg" give
                                        // "12_cover.jpg", if sanitising leaves "cover.jpg"
                                        // unchanged.
                                        bitmapFileName = namedItem.getKey() + "_" + FileTools.getSanitizedBaseName(MiscUtils.getLastPathSegment(getRequestPath(httpDownload)));
                                        // A media-file suffix here means the address points at
                                        // something other than an image. The bitmap record is
                                        // dropped instead of saving the file.
                                        if (BitmapHelper.hasMediaSuffix(bitmapFileName)) {
                                            PodcastAddictApplication.getInstance().getDatabase().deleteBitmap(namedItem);
                                            // Make sure that no podcast keeps pointing to the deleted bitmap
                                            List<Podcast> podcasts = PodcastAddictApplication.getInstance().getPodcasts();
                                            for (Podcast podcast : podcasts) {
                                                if (podcast.getThumbnailId() == namedItem.getKey()) {
                                                    // -1 detaches every podcast that used this bitmap,
                                                    // so none of them refers to the deleted record.
                                                    podcast.setThumbnailId(-1);
                                                }
                                            }
                                            h.a(new Exception("Trying to download an invalid Bitmap: " + bitmapFileName + " / " + url));
                                        } else {
                                            namedItem.setUrl(bitmapFileName);
                                            InputStream inputStream = null;
                                            try {
                                                inputStream = getDecodedStream(entity);
                                                long expectedFileSize = entity.getContentLength();
                                                File bitmapFile = null;
                                                boolean errorOccurred = false;
                                                try {
                                                    bitmapFile = StorageHelper.getPodcastFile("thumbnails", bitmapFileName);
                                                    if (bitmapFile != null) {
                                                        // Copies in 8 KB chunks. out is the method-level
                                                        // stream so that the outer finally can still close
                                                        // it if this block is left early.
                                                        out = new BufferedOutputStream(new FileOutputStream(bitmapFile));
                                                        byte[] data = new byte[8192];
                                                        int copiedFileSize = 0;
                                                        int count;
                                                        while ((count = inputStream.read(data)) > -1) {
                                                            out.write(data, 0, count);
                                                            copiedFileSize += count;
                                                        }
                                                        // A length of -1 means the server sent none, so any
                                                        // size is accepted. Example: expected 50000 but
                                                        // 48000 copied marks the file truncated, and it is
                                                        // deleted in the finally.
                                                        if ((copiedFileSize == expectedFileSize) || (expectedFileSize == -1)) {
                                                            result = true;
                                                        } else {
                                                            errorOccurred = true;
                                                            Log.w("Failed to retrieve bitmap '" + url + "'", "truncated file. Downloaded file: " + copiedFileSize + ", expected file: " + expectedFileSize);
                                                        }
                                                    } else {
                                                        Log.w("Failed to retrieve Bitmap storage path...", "SD umounted ?");
                                                    }
                                                } catch (IOException e) {
                                                    errorOccurred = true;
                                                    Log.w("Failed to retrieve bitmap '" + url + "'", MiscUtils.getErrorMessage(e));
                                                } finally {
                                                    if (out != null) {
                                                        IoUtils.closeStream(out, true);
                                                        // Nulled so that the outer finally does not close it
                                                        // a second time.
                                                        out = null;
                                                    }
                                                    if (errorOccurred && (bitmapFile != null)) {
                                                        bitmapFile.delete();
                                                    }
                                                }
                                            } finally {
                                                IoUtils.closeQuietly(inputStream);
                                            }
                                            // A failed or truncated copy leaves the item disabled,
                                            // even though its url already holds the new file name.
                                            namedItem.setEnabled(result);
                                        }
                                    }
                                }
                            } catch (MalformedURLException e) {
                                Log.w("Failed to retrieve bitmap '" + url + "'", MiscUtils.getErrorMessage(e));
                            } catch (FileNotFoundException e) {
                                Log.w("Failed to retrieve bitmap '" + url + "'", MiscUtils.getErrorMessage(e));
                            } finally {
                                if (httpDownload != null) {
                                    httpDownload.release();
                                }
                                if (out != null) {
                                    IoUtils.closeStream(out, true);
                                }
                            }

                            // The item is saved whenever a download was attempted, whether it
                            // succeeded or not.
                            PodcastAddictApplication.getInstance().getDatabase().updateBitmap(namedItem);
                        }
                    }
                } else {
                    // Not an HTTP address. Only absolute local paths are handled, and any other
                    // value leaves result false.
                    String filepath = url;
                    if ((filepath != null) && (filepath.startsWith("/"))) {
                        if (!filepath.startsWith("thumbnails") && BitmapHelper.isSupportedImage(filepath)) {
                            String baseName = FileTools.getSanitizedBaseName(MiscUtils.getLastPathSegment(filepath));
                            // Example: key 7 and "/sdcard/Pics/cover.jpg" give
                            // "7_customThumbnail_cover.jpg" in the thumbnails folder, if
                            // sanitising keeps the name.
                            bitmapFileName = namedItem.getKey() + "_customThumbnail_" + baseName;
                            File file = new File(filepath);
                            File newFile = StorageHelper.getPodcastFile("thumbnails", bitmapFileName);
                            try {
                                FileTools.copyStream(new FileInputStream(file), new FileOutputStream(newFile));

                                namedItem.setUrl(bitmapFileName);
                                namedItem.setEnabled(true);
                                PodcastAddictApplication.getInstance().getDatabase().updateBitmap(namedItem);
                                return true;
                            } catch (Exception e) {
                                // A failed copy of a file named "logo.png" is neither logged nor
                                // reported. It falls through and returns false.
                                if (!"logo.png".equals(baseName)) {
                                    Log.e(TAG, "Failed to copy custom podcast thumbnail: " + filepath);
                                    h.a(e);
                                    return false;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                String errMsg = "Exception while downloading bitmap: "
                        + (namedItem == null ? "null"
                        : (namedItem.getName() == null ? "null" : namedItem.getName()));

                // Removes a partly written file. bitmapFileName is set only once a target name
                // exists.
                if (bitmapFileName != null) {
                    try {
                        File podcastFile = StorageHelper.getPodcastFile("thumbnails", bitmapFileName);
                        if (podcastFile != null) { // SD card unmounted
                            podcastFile.delete();
                        }
                    } catch (Exception e1) {
                        // DO NOTHING
                    }
                }

                h.a(new Exception(errMsg, e));

                Log.e(TAG, errMsg);
            }
        }
        return result;
    }

    /**
     * Returns the entity's content, wrapped in a decompressing stream for gzip or deflate. Returns
     * null for a null entity or null content. The caller closes the stream.
     */
    public static InputStream getDecodedStream(HttpEntity entity) throws IOException {
        InputStream result = null;
        if (entity != null) {
            result = entity.getContent();
            if (result != null) {
                // inflate stream if compress
                Header contentEncoding = entity.getContentEncoding();
                // Only gzip and deflate are unwrapped; any other encoding is returned raw. Deflate
                // uses the default Inflater, which reads zlib-wrapped data with its header and
                // trailer.
                if (contentEncoding != null) {
                    String contentEncodingValue = contentEncoding.getValue();
                    if (contentEncodingValue != null) {
                        // GZIP
                        if (contentEncodingValue.equalsIgnoreCase("gzip")) {
                            result = new GZIPInputStream(result);
                        } else if (contentEncodingValue.equalsIgnoreCase("deflate")) {
                            // DEFLATE
                            result = new InflaterInputStream(result, new Inflater());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * This method fetches a pseudo HTML page from the url.
     *
     * @param urlAddress Web address
     * @param forceUseMozilla - in case we have trouble with the response, force Mozilla on the code
     * @return actual HTML page
     */
    public static String fetchText(String urlAddress, boolean forceUseMozilla) throws IOException {
        // Runs a GET on a fresh client with compression requested. Returns the trimmed body only
        // for a 200 answer and "" otherwise. The client is always shut down. Execution
        // IOExceptions reach the caller, while errors while reading the body are dropped.
        String result = "";

        if (!TextUtils.isEmpty(urlAddress)) {
            HttpClient httpClient = createHttpClient();
            // Built straight from the string, without toUri, so "/.." resolution and the host
            // work-around do not apply.
            HttpGet httpRequest = new HttpGet(urlAddress);
            setupRequest(httpClient, httpRequest, true);
            if (forceUseMozilla) {
                String mozillaUserAgent = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:21.0) Gecko/20130331 Firefox/21.0";
                // Set after setupRequest so that this fixed desktop-browser string overrides the
                // default agent.
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, mozillaUserAgent);
            }
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        // Get correct encoding stream
                        InputStream inputStream = getDecodedStream(entity);
                        if (inputStream != null) {
                            try {
                                result = MiscUtils.readStreamAsString(inputStream).trim();
                            } catch (Throwable e) {
                                // do nothing
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "Failed to contact the server at " + DateFormatter.formatDateTime(PodcastAddictApplication.getInstance(), new Date()));
                }
            } finally {
                // Runs even when the body was read, so the connection is released before
                // returning.
                WebTools.abortAndShutdown(httpRequest, httpClient);
            }
        }

        return result;
    }

    public static String postForm(String urlAddress, List<? extends NameValuePair> urlParameters) throws IOException {
        String result = "";

        if (!TextUtils.isEmpty(urlAddress)) {
            // The app's own scheme registry: the platform SSLSocketFactory that DefaultHttpClient()'s default
            // registry picks up is not a SchemeSocketFactory of the bundled httpclient, so https POSTs failed.
            HttpClient httpClient = createHttpClient();
            HttpPost httpRequest = new HttpPost(urlAddress);
            setupRequest(httpClient, httpRequest, true);
            try {
                // A null or empty list sends a POST with no body.
                if ((urlParameters != null) && (!urlParameters.isEmpty())) {
                    httpRequest.setEntity(new UrlEncodedFormEntity(urlParameters));
                }
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // Like fetchText, only a 200 answer is read, and anything else gives "".
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        // Get correct encoding stream
                        InputStream inputStream = getDecodedStream(entity);
                        if (inputStream != null) {
                            try {
                                result = MiscUtils.readStreamAsString(inputStream).trim();
                            } catch (Throwable e) {
                                // wild network client exception
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "Failed to contact the server at " + DateFormatter.formatDateTime(PodcastAddictApplication.getInstance(), new Date()));
                }
            } finally {
                WebTools.abortAndShutdown(httpRequest, httpClient);
            }
        }

        return result;
    }

    /**
     * Posts a JSON body and returns the trimmed answer on 200, or "" otherwise. Protocol and
     * encoding errors are logged and give "", while other IOExceptions reach the caller.
     */
    public static String postJson(String urlAddress, JSONObject json) throws IOException {
        String result = "";

        if (!TextUtils.isEmpty(urlAddress)) {
            HttpClient client = null;
            HttpPost httpRequest = new HttpPost(urlAddress);
            try {
                // With null json, a POST with no body and no JSON headers is sent.
                if (json != null) {
                    httpRequest.setEntity(new StringEntity(json.toString(), "utf-8"));
                    httpRequest.setHeader("Accept", "application/json");
                    httpRequest.setHeader("Content-type", "application/json; charset=utf-8");
                }
                // Created inside the try, so client can still be null in the finally.
                // abortAndShutdown accepts null.
                client = WebTools.createHttpClient();
                setupRequest(client, httpRequest, true);
                HttpResponse httpResponse = client.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        // Get correct encoding stream
                        InputStream inputStream = getDecodedStream(entity);
                        if (inputStream != null) {
                            try {
                                result = MiscUtils.readStreamAsString(inputStream).trim();
                            } catch (Throwable e) {
                                // do nothing
                            }
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                Log.e(TAG, "PostData failure", e);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "PostData failure", e);
            } finally {
                WebTools.abortAndShutdown(httpRequest, client);
            }
        }

        return result;
    }

    public static String normalizeUrl(String url, boolean keepEndingSlash, boolean clearCreds) {
        String result = WebTools.stripUrlScheme(url); // strip scheme
        try {
            if (!keepEndingSlash) {
                // fix invalid ending slashes
                result = TextHelper.removeSuffix(result, "/");
            }
            // The slash is handled first, so a slash that sits before a trailing "#", "?" or "&"
            // is not reached by that step.
            result = TextHelper.removeSuffix(result, "#");
            result = TextHelper.removeSuffix(result, "?");
            result = TextHelper.removeSuffix(result, "&");
        } catch (Exception e) {
            h.a(e);
        }
        // Valid web URLs go through the YouTube, iTunes and SoundCloud feed rewriters, in that
        // order. Credential encoding applies only to strings that are not web URLs, and only when
        // clearCreds is false.
        if (WebTools.isWebUrl(result)) {
            result = ItunesFeedResolver.resolveFeedUrl(YoutubeUtils.getFeedUrl(result));
            result = SoundcloudHelper.normalizeFeedUrl(result);
        } else if (!clearCreds) {
            result = AuthUrlUtils.encodeUrlCredentials(result);
        }
        return result;
    }

    public static boolean isProtocolUrl(String url) {
        return !TextUtils.isEmpty(url) ? protocolPattern.matcher(url).matches() : false;
    }

    /**
     * Probes two touch-icon files in turn. Each probe is a network call with timeouts of up to 10
     * s to connect and 45 s to read. The favicon.ico fallback is returned without a probe, so the
     * result is not guaranteed to exist.
     */
    public static String getFaviconUrl(String website) {
        String result = null;
        if (!TextUtils.isEmpty(website)) {
            if (!website.endsWith("/")) {
                website += "/";
            }
            result = website + "apple-touch-icon-precomposed.png";
            if (!WebTools.isUrlReachable(result)) {
                result = website + "apple-touch-icon.png";
                if (!WebTools.isUrlReachable(result)) {
                    result = website + "favicon.ico";
                }
            }
        }
        return result;
    }

    /**
     * The order of steps matters. Lazy-load sources are rewritten first, so the later image
     * patterns see the real src. Anchors are removed before trimming, so breaks they leave behind
     * are trimmed too.
     */
    public static String cleanHtml(String html) {
        if (html != null) {
            html = viralDivPattern.matcher(html).replaceAll("");
            // Example: '<img src="blank.gif" original-src="real.jpg">' becomes '<img
            // src="real.jpg">'.
            html = originalSrcPattern.matcher(html).replaceAll(" src=$1");
            html = trackingPixelPattern.matcher(html).replaceAll("");
            html = imgExtensionPattern.matcher(html).replaceAll("");
            html = protocolRelativePattern.matcher(html).replaceAll(" $1=$2http://");
            html = emptyAnchorPattern.matcher(html).replaceAll("");
            html = leadingBrPattern.matcher(html).replaceAll("");
            html = trailingBrPattern.matcher(html).replaceAll("");
            // Example: "a<br><br><br><br>b" becomes "a<br><br>b".
            html = multiBrPattern.matcher(html).replaceAll("<br><br>");
        }
        return html;
    }

    /**
     * Always returns "Error N: " followed by a description. Any code not listed, such as 418, gets
     * the generic server-side message.
     */
    public static String getErrorMessage(int responseCode) {
        String result = null;
        Log.d(TAG, "getErrorMessageFromHttpCode(" + responseCode + ")");
        result = "Error " + responseCode;
        switch (responseCode) {
            case 400:
                result += ": The request cannot be fulfilled due to bad syntax...";
                break;
            case 401:
                result += ": The server is refusing to respond to the request. A valid Authentication is required...";
                break;
            case 403:
                result += ": The server is refusing to respond to the request...";
                break;
            case 404:
                result += ": The requested page could not be found but may be available again in the future...";
                break;
            case 407:
                result += ": The client must first authenticate itself with the proxy...";
                break;
            case 408:
                result += ": The server timed out waiting for the request...";
                break;
            case 410: // HTTP 410 Gone is an HTTP status code returned when a resource is permanently unavailable
                result += ": The requested resource is no longer available and will not be available again...";
                break;
            case 500:
                result += ": A generic error message, given when no more specific message is suitable...";
                break;
            case 501:
                result += ": The server either does not recognize the request method, or it lacks the ability to fulfill the request...";
                break;
            case 502:
                result += ": The server was acting as a gateway or proxy and received an invalid response from the upstream server...";
                break;
            case 503:
                result += ": The server is currently unavailable (overloaded or down)...";
                break;
            case 504:
                result += ": The server was acting as a gateway or proxy and did not receive a timely response from the upstream server...";
                break;
            case 505:
                result += ": The server does not support the HTTP protocol version used in the request...";
                break;
            case 511:
                result += ": The client needs to authenticate to gain network access...";
                break;
            default:
                result += ": This is a Podcast server error, not an app issue.\nOnce the podcast server is fixed, download and streaming will work properly...";
                break;
        }

        return result;
    }

    /**
     * Returns the status that executeGet, with its retries, ends on. If there is no response, or
     * an IOException is thrown (including a redirect error), the result is 404.
     */
    public static int checkUrlStatus(Context context, String url, String backupCreds) {
        int result = HttpURLConnection.HTTP_NOT_FOUND; // assume error
        HttpDownload httpDownload = null;
        try {
            if (NetworkUtils.isConnected(context)) {
                httpDownload = executeGet(createGetRequest(url, null), backupCreds, false, false, false);
                if ((httpDownload == null) || (httpDownload.getResponse() == null)) {
                    result = HttpURLConnection.HTTP_NOT_FOUND;
                } else {
                    result = httpDownload.getResponse().getStatusLine().getStatusCode();
                }
                // The finally still runs after this return, so the download and its client are
                // released.
                return result;
            } else {
                // When there is no connection, 200 is reported without any request, so an offline
                // check never reads as a failure.
                return HttpURLConnection.HTTP_OK;
            }
        } catch (UnsupportedEncodingException e) {
            h.a(e);
        } catch (IOException e) {
            h.a(e);
        } finally {
            if (httpDownload != null) {
                httpDownload.release();
            }
        }
        return result;
    }

    /**
     * Remove in feedUrls as ?=http://subscribeonandroid.com/<<feedUrl>>
     */
    public static String removeSubscribeDomain(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                if (result.contains("www.subscribeonandroid.com/")) {
                    result = result.replace("www.subscribeonandroid.com/", "");
                } else if (result.contains("subscribeonandroid.com/")) {
                    result = result.replace("subscribeonandroid.com/", "");
                }

                result = stripUrlScheme(result);
            } catch (Exception e) {
                h.a(e);
            }
        }
        return result;
    }
}
