/*
 * Reads an OPML document, either over HTTP or through the content resolver, and parses it into
 * items sorted by title for an OPMLImportResultActivity. doWork keeps the stream and the HTTP
 * download in fields. After the background work, onTaskFinished uses them to deliver results,
 * close the stream and release the connection. onTaskResult toasts either the item count or an
 * invalid-file message, with -1 marking failure.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.Context;
import android.net.Uri;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.OPMLImportResultActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.parser.exception.XmlFormatException;
import com.velbero.podcast.addict.v2.util.HttpDownload;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class OpmlImportTask extends DialogAsyncTask {

    /**
     * Kept apart from the inherited context; it supplies the content resolver and toast strings,
     * and when it is null doWork returns -1.
     */
    private final Context context2;
    private final Uri uri;
    private final boolean fromNetwork;
    /**
     * Holds the parse result between doWork and sendResultToActivity.
     */
    private List opmlItems = null;
    private HttpDownload httpDownload;
    private InputStream inputStream;

    public OpmlImportTask(Context context2, Uri uri, boolean fromNetwork) {
        this.context2 = context2;
        this.uri = uri;
        this.fromNetwork = fromNetwork;
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        long result = 0;
        if (context2 != null) {
            try {
                if (fromNetwork) {
                    // Create the HttpGet
                    HttpGet requestZip = WebTools.createGetRequest(uri.toString(), (CodeLabel) null);
                    // Get the response
                    httpDownload = WebTools.executeGet(requestZip, null, true, false, false);
                    if ((httpDownload != null) && (httpDownload.getResponse() != null)) {
                        HttpEntity responseZip = httpDownload.getResponse().getEntity();
                        // A 404 leaves inputStream null, so the result stays 0 rather than -1; any
                        // other status has its body parsed.
                        if ((httpDownload.getResponse().getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND)) {
                            inputStream = WebTools.getDecodedStream(responseZip);
                        }
                    }
                } else {
                    inputStream = new BufferedInputStream(context2.getContentResolver().openInputStream(uri));
                }
                if (inputStream != null) {
                    opmlItems = RSSFeedTool.importOpml(inputStream);
                    Collections.sort(opmlItems, new OpmlItemComparator(this));
                    if (opmlItems != null) {
                        result = opmlItems.size();
                    }
                }
            } catch (XmlFormatException | IOException e) {
                // Only XML format and I/O failures map to -1. onTaskFinished then skips delivery,
                // and onTaskResult shows the invalid-file message.
                result = -1L;
            }
        } else {
            result = -1L;
        }

        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // Results are delivered before the stream is closed and the download released; a count of
        // 0 is still delivered.
        if (result != -1) {
            sendResultToActivity();
        }
        if (inputStream != null) {
            IoUtils.closeQuietly(inputStream);
        }
        if (httpDownload != null) {
            try {
                httpDownload.release();
            } catch (Exception e) {
                //skipping
            }
        }

        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        StringBuilder sb = new StringBuilder();
        if (result == -1) {
            sb.append(context2.getString(R.string.opmlInvalidFile));
        } else {
            // The count selects the plural form; for example, 5 detected items picks the form for
            // 5 and inserts 5.
            sb.append(context2.getResources().getQuantityString(R.plurals.podcastsDetected, (int) result, (int) result));
        }
        ActivityHelper.showToast(context2, sb.toString());
    }


    private void sendResultToActivity() {
        // Holds the inherited lock while checking and using the activity reference, and delivers
        // only to an OPMLImportResultActivity.
        synchronized (lock) {
            if (activity != null && activity instanceof OPMLImportResultActivity) {
                ((OPMLImportResultActivity) activity).setResults(opmlItems);
            }
        }
    }
}
