package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.File;

public class ShareHelper {

    /**
     * Play an episode outside of the Podcast App Player
     */
    public static void releaseEpisode(final Context context, final Episode episode) {
        if ((context != null) && (episode != null)) {
            final PlayerTask player = PlayerTask.getInstance();
            if ((player != null) && (player.getCurrentEpisodeId() != -1L)) {
                player.stopPlayback();
            }

            PlayerHelper.playEpisodeExternally(context, episode);
        }
    }

    /**
     * Share / Tweet an Episode
     */
    public static void shareEpisode(final Context context, final Episode episode) {
        if (episode != null) {
            final StringBuilder tweetText = new StringBuilder();
            final Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
            if (podcast != null) {
                tweetText.append("[").append(PodcastHelper.getPodcastTitle(podcast, episode)).append("] ");
            }
            tweetText.append(episode.getTitle());
            String url = episode.getDownloadUrl();
            if (TextUtils.isEmpty(url)) {
                url = episode.getLink();
            }

            shareTweet(context, episode.getTitle(), tweetText.toString(), url);
        }
    }

    /**
     * Convert {@link Episode} to HTML
     */
    public static Spanned buildEpisodeHtml(final Episode episode) {
        String htmlBody = "";
        if (!TextUtils.isEmpty(episode.getDownloadUrl())) {
            htmlBody += ("<a href=\"" + episode.getDownloadUrl() + "\">Episode</a><br><br>");
        }
        htmlBody += episode.getHtmlDescription();
        htmlBody = TextHelper.nullToEmpty(String.format("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>%s</body></html>", htmlBody));
        return Html.fromHtml(htmlBody);
    }

    /**
     * Convert {@link Episode} to plain text
     */
    public static String buildEpisodeText(final Episode episode) {
        String text = "";
        if (episode != null) {
            if (!TextUtils.isEmpty(episode.getDownloadUrl())) {
                text += ("Episode: " + episode.getDownloadUrl() + "\n\n");
            }
            text += MiscUtils.stripHtml(episode.getHtmlDescription());
        }
        return text;
    }

    /**
     * Share {@link Episode} contents
     */
    public static void shareEpisodeContent(final Context context, final Episode episode, final boolean isHtml) {
        if ((context != null) && (episode != null)) {
            final String subject = episode.getTitle();
            final CharSequence content = isHtml ? buildEpisodeHtml(episode) : buildEpisodeText(episode);
            sendShareIntent(context, subject, content, isHtml);
        }
    }

    /**
     * Send a share {@link Intent}
     */
    public static void sendShareIntent(final Context context, final String subject, final CharSequence content, final boolean isHtml) {
        if (context != null) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType(isHtml ? "text/html" : "text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TextHelper.nullToEmpty(subject));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content == null ? "" : content);
            context.startActivity(Intent.createChooser(emailIntent, context.getText(R.string.share)));
        }
    }

    /**
     * Share / Tweet a Podcast
     */
    public static void sharePodcast(final Context context, final Podcast podcast) {
        if (podcast != null) {
            final String title = PodcastHelper.getPodcastTitle(podcast);
            String url = podcast.getHomepage();
            if (TextUtils.isEmpty(url)) {
                url = podcast.getFeedUrl();
            }

            shareTweet(context, title, context.getString(R.string.podcastSharing) + " " + title, url);
        }
    }

    public static void shareTeam(final Context context, final MediaFile team) {
        String title = team.getName();
        String body = context.getString(R.string.teamSharing) + " " + team.getName();
        shareTweet(context, title, body, team.getHomePage());
    }

    /**
     * Shares a tweet-sized text: the title, shortened when needed, followed by the link.
     * Nothing is shared when the url is empty.
     */
    public static void shareTweet(final Context context, final String description, final String title, final String url) {
        if (!TextUtils.isEmpty(url)) {
            String tweetUrl = " => " + url;
            tweetUrl += " via @ShowCatcher";

            String tweetTitle = title;
            // Calculate available space for Title
            final int maxLength = 140 - (" via @ShowCatcher".length() + 25);
            final int currentLength = tweetTitle.length();
            if (currentLength > maxLength) {
                tweetTitle = tweetTitle.substring(0, maxLength - " [...]".length());
                final int index = tweetTitle.lastIndexOf(" ");
                if (index != -1) {
                    tweetTitle = tweetTitle.substring(0, index) + " [...]";
                }
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, tweetTitle + tweetUrl);

            context.startActivity(Intent.createChooser(emailIntent, description));
        }
    }

    /**
     * Share a File content through an Intent
     */
    public static void shareFile(final Context context, final String dialogTitle, final String subject, final String text, final String filePath) {
        try {
            if ((context != null) && (!TextUtils.isEmpty(filePath)) && (!TextUtils.isEmpty(dialogTitle))) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("application/xml");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TextHelper.nullToEmpty(subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, TextHelper.nullToEmpty(text));
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(filePath).getAbsolutePath()));

                context.startActivity(Intent.createChooser(emailIntent, dialogTitle));
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Send a share HTML {@link Intent} for an {@link Episode}
     */
    public static void shareEpisodeHtml(final Context context, final Episode episode, long position) {
        if ((context != null) && (episode != null)) {
            final StringBuilder tweetText = new StringBuilder();
            tweetText.append("<BODY>");
            final Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
            if (podcast != null) {
                tweetText.append("<B>").append(context.getString(R.string.podcastTitle)).append(": </B>").append(PodcastHelper.getPodcastTitle(podcast, episode)).append("<BR>");
            }
            tweetText.append("<B>").append(context.getString(R.string.episodeTitle)).append(": </B>").append(episode.getTitle()).append("<BR>");
            if (position <= 0) {
                position = episode.getPositionToResume();
            }
            tweetText.append("<B>").append(context.getString(R.string.position)).append(": </B>").append(DateFormatter.formatDuration(position)).append("<BR><BR>");
            String publicationLink = episode.getDownloadUrl();
            if (TextUtils.isEmpty(publicationLink)) {
                publicationLink = episode.getLink();
            }
            tweetText.append("<B>").append("<a href=\"").append(publicationLink).append("\">").append(context.getString(R.string.link)).append("</a></B>");
            tweetText.append("</BODY>");
            final Spanned text = Html.fromHtml(tweetText.toString());

            sendShareIntent(context, context.getString(R.string.episodeSharing), text, true);
        }
    }

    /**
     * Send a share text {@link Intent} for an {@link Episode}
     */
    public static void shareEpisodeText(final Context context, final Episode episode, long position) {
        if ((context != null) && (episode != null)) {
            final StringBuilder tweetText = new StringBuilder();
            final Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
            if (podcast != null) {
                tweetText.append(context.getString(R.string.podcastTitle)).append(": ").append(PodcastHelper.getPodcastTitle(podcast, episode)).append("\n");
            }
            tweetText.append(context.getString(R.string.episodeTitle)).append(": ").append(episode.getTitle()).append("\n");
            if (position <= 0) {
                position = episode.getPositionToResume();
            }
            tweetText.append(context.getString(R.string.position)).append(": ").append(DateFormatter.formatDuration(position)).append("\n");
            String publicationLink = episode.getDownloadUrl();
            if (TextUtils.isEmpty(publicationLink)) {
                publicationLink = episode.getLink();
            }
            tweetText.append(context.getString(R.string.link)).append(": ").append(publicationLink).append("\n");

            sendShareIntent(context, context.getString(R.string.episodeSharing), tweetText.toString(), false);
        }
    }
}
