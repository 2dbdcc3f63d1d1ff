/*
 * Turns Android SQLite cursor rows into the app's model objects and runs small counting queries.
 * Each to* method reads the row at the cursor's current position without moving it. The read*
 * methods walk the cursor with moveToNext, call the matching to* method for each row, and most of
 * them close the cursor when done. Most columns are looked up by name. toEpisodeByIndex and the
 * stats part of toPodcastWithStats read by position instead, so they depend on the exact column
 * order of the query. countRows and queryFirstLong open, read and close their own cursor.
 */
package com.velbero.podcast.addict.v2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.AttributeType;
import com.velbero.podcast.addict.v2.EntityType;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.model.Tag;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.EpisodeSummary;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PodcastStats;
import com.velbero.podcast.addict.v2.model.SubscriptionRecord;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to map a database row to the Java Beans.
 */
public class CursorMapper {

	/**
	 * Maps the current row to an Episode by column name. The query may list columns in any order
	 * but must include every name read here. Returns null for a null cursor or one past the last
	 * row.
	 */
	public static Episode toEpisode(Cursor cursor) {
		Episode currentEpisode = null;
		if (cursor != null && !cursor.isAfterLast()) {
			currentEpisode = new Episode();
			currentEpisode.setKey(cursor.getLong(cursor.getColumnIndex("_id")));
			currentEpisode.setTitle(cursor.getString(cursor.getColumnIndex("name")));
			currentEpisode.setPodcastId(cursor.getLong(cursor.getColumnIndex("podcast_id")));
			currentEpisode.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
			currentEpisode.setLink(cursor.getString(cursor.getColumnIndex("url")));
			currentEpisode.setCommentsUrl(cursor.getString(cursor.getColumnIndex("comments")));
			currentEpisode.setPubDate(cursor.getLong(cursor.getColumnIndex("publication_date")));
			currentEpisode.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
			currentEpisode.setCategories(cursor.getString(cursor.getColumnIndex("categories")));
			currentEpisode.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			currentEpisode.setShortDescription(cursor.getString(cursor.getColumnIndex("short_description")));
			currentEpisode.setHtmlDescription(cursor.getString(cursor.getColumnIndex("content")));
			currentEpisode.setCoverId(cursor.getLong(cursor.getColumnIndex("thumbnail_id")));
			currentEpisode.setCommentRssUrl(cursor.getString(cursor.getColumnIndex("comment_rss")));
			currentEpisode.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
			currentEpisode.setMimeType(cursor.getString(cursor.getColumnIndex("type")));
			currentEpisode.setDurationText(cursor.getString(cursor.getColumnIndex("duration")));
			currentEpisode.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			currentEpisode.setRating(cursor.getFloat(cursor.getColumnIndex("rating")));
			// favorite, seen_status and new_status are passed on as raw ints; the Episode setters
			// decide what they mean.
			currentEpisode.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
			currentEpisode.setSeen(cursor.getInt(cursor.getColumnIndex("seen_status")));
			currentEpisode.setDownloadStatus(cursor.getString(cursor.getColumnIndex("downloaded_status")));
			currentEpisode.setDownloadedDate(cursor.getLong(cursor.getColumnIndex("downloaded_date")));
			currentEpisode.setNew(cursor.getInt(cursor.getColumnIndex("new_status")));
			currentEpisode.setPositionToResume(cursor.getLong(cursor.getColumnIndex("position_to_resume")));
			currentEpisode.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted_status")));
			currentEpisode.setLocalFileName(cursor.getString(cursor.getColumnIndex("local_file_name")));
			// normalizedType holds a MediaType ordinal: a stored 2 becomes MediaType.values()[2].
			// A value outside the enum's range throws ArrayIndexOutOfBoundsException, so the order
			// of the enum constants is part of the stored format.
			currentEpisode.setMediaType(MediaType.values()[cursor.getInt(cursor.getColumnIndex("normalizedType"))]);
			// The last-modified time and etag of the comments feed are paired into one CodeLabel,
			// the long first and the string second.
			currentEpisode.setCommentsSyncInfo(new CodeLabel(cursor.getLong(cursor.getColumnIndex("comments_last_modified")), cursor.getString(cursor.getColumnIndex("comments_etag"))));
			currentEpisode.setDuration(cursor.getLong(cursor.getColumnIndex("duration_ms")));
			currentEpisode.setFlattrUrl(cursor.getString(cursor.getColumnIndex("flattr")));
			// Flag columns count as true only when exactly 1, so a stored 2 reads as false.
			currentEpisode.setVirtual(cursor.getInt(cursor.getColumnIndex("is_virtual")) == 1);
			currentEpisode.setArtworkExtracted(cursor.getInt(cursor.getColumnIndex("is_artwork_extracted")) == 1);
			currentEpisode.setVirtualPodcastName(cursor.getString(cursor.getColumnIndex("virtualPodcastName")));
			currentEpisode.setFlattred(cursor.getInt(cursor.getColumnIndex("hasBeenFlattred")) == 1);
		}
		return currentEpisode;
	}

	/**
	 * Positional version of toEpisode, used by readEpisodes. Each getter takes the next column
	 * index, so the query must select these columns in exactly this order. Unlike toEpisode, it
	 * returns an empty Episode rather than null when there is no row.
	 */
	public static Episode toEpisodeByIndex(Cursor cursor) {
		Episode currentEpisode = new Episode();
		if (cursor != null && !cursor.isAfterLast()) {
			// i is the running column index; adding or removing a getter shifts every later
			// column.
			int i = 0;
			currentEpisode.setKey(cursor.getLong(i++));
			currentEpisode.setTitle(cursor.getString(i++));
			currentEpisode.setPodcastId(cursor.getLong(i++));
			currentEpisode.setGuid(cursor.getString(i++));
			currentEpisode.setLink(cursor.getString(i++));
			currentEpisode.setPubDate(cursor.getLong(i++));
			currentEpisode.setShortDescription(cursor.getString(i++));
			currentEpisode.setCommentRssUrl(cursor.getString(i++));
			currentEpisode.setDownloadUrl(cursor.getString(i++));
			currentEpisode.setMimeType(cursor.getString(i++));
			currentEpisode.setDurationText(cursor.getString(i++));
			currentEpisode.setSize(cursor.getLong(i++));
			currentEpisode.setRating(cursor.getFloat(i++));
			currentEpisode.setFavorite(cursor.getInt(i++));
			currentEpisode.setSeen(cursor.getInt(i++));
			currentEpisode.setDownloadStatus(cursor.getString(i++)); //15
			currentEpisode.setDownloadedDate(cursor.getLong(i++));
			currentEpisode.setNew(cursor.getInt(i++));
			currentEpisode.setLocalFileName(cursor.getString(i++));
			currentEpisode.setCoverId(cursor.getLong(i++));
			currentEpisode.setPositionToResume(cursor.getLong(i++));
			// Java evaluates arguments left to right, so the long comes from column i and the etag
			// from column i+1, and i then advances twice.
			currentEpisode.setCommentsSyncInfo(new CodeLabel(cursor.getLong(i++), cursor.getString(i++)));
			currentEpisode.setDuration(cursor.getLong(i++));
			currentEpisode.setVirtual(cursor.getInt(i++) == 1);
			currentEpisode.setArtworkExtracted(cursor.getInt(i++) == 1);
			currentEpisode.setVirtualPodcastName(cursor.getString(i++));
			// Same ordinal decoding as in toEpisode, here taken from the column at this position.
			currentEpisode.setMediaType(MediaType.values()[cursor.getInt(i++)]);//27
			currentEpisode.setFlattrUrl(cursor.getString(i++));
			currentEpisode.setFlattred(cursor.getInt(i++) == 1);
		}
		return currentEpisode;
	}

	/**
	 * Collects the first column of each remaining row as a Long. Any exception ends the loop
	 * quietly and the ids gathered so far are returned. The cursor is closed in every case, so it
	 * must not be null.
	 */
	public static List readIds(Cursor cursor) {
		List ids = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} catch (Exception e) {
			// do nothing
		} finally {
			cursor.close();
		}
		return ids;
	}

	/**
	 * Reads the first column of the current row without moving or closing the cursor. -1 means a
	 * null cursor or no current row, unlike the 0 returned by queryFirstLong.
	 */
	public static long readFirstLong(Cursor cursor) {
		long result = -1;
		if (cursor != null && !cursor.isAfterLast()) {
			result = cursor.getLong(0);
		}
		return result;
	}
	
	/**
	 * moveToFirst positions the cursor because toEpisode reads wherever the cursor already is. An
	 * empty result yields null, and the cursor is closed whether or not mapping succeeds.
	 */
	public static Episode readFirstEpisode(Cursor cursor) {
		Episode result = null;
		try {
			if(cursor != null && cursor.moveToFirst()) {
				result = toEpisode(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Maps rows through the positional toEpisodeByIndex, so the cursor must come from a query with
	 * that column order. With keepOpen true the caller keeps ownership and must close the cursor
	 * itself.
	 */
	public static List readEpisodes(Cursor cursor, boolean keepOpen) {
		// getCount only sizes the list; Math.max keeps the capacity from going negative, and a
		// null cursor gives an empty list.
		List episodes = new ArrayList(cursor != null ? Math.max(0, cursor.getCount()) : 0);
		if (cursor != null) {
			try {
				// moveToNext starts from the cursor's current position, so rows the caller has
				// already stepped past are not read.
				while (cursor.moveToNext()) {
					Episode episode = toEpisodeByIndex(cursor);
					episodes.add(episode);
				}
			} catch (Exception e) {
				// return the episodes read so far
			} finally {
				if (!keepOpen) {
					cursor.close();
				}
			}
		}
		return episodes;
	}

	/**
	 * Name-based variant of readEpisodes: any column order works as long as every name toEpisode
	 * reads is present. The cursor must be non-null and is always closed.
	 */
	public static List readAllEpisodes(Cursor cursor) {
		List episodes = new ArrayList(Math.max(0, cursor.getCount()));
		try {
			while (cursor.moveToNext()) {
				Episode episode = toEpisode(cursor);
				if (episode != null) {
					episodes.add(episode);
				}
			}
		} finally {
			cursor.close();
		}
		return episodes;
	}

	/**
	 * Maps the current row to a Podcast by column name without moving the cursor, and returns null
	 * when there is no row. toPodcastWithStats relies on this name lookup so that its stats
	 * columns can follow the podcast columns.
	 */
	public static Podcast toPodcast(Cursor cursor) {
		Podcast currentPodcast = null;
		if (cursor != null && !cursor.isAfterLast()) {
			currentPodcast = new Podcast();
			currentPodcast.setTitle(cursor.getString(cursor.getColumnIndex("name")));
			currentPodcast.setKey(cursor.getLong(cursor.getColumnIndex("_id")));
			currentPodcast.setTeamId(cursor.getLong(cursor.getColumnIndex("team_id")));
			currentPodcast.setTypeByName(cursor.getString(cursor.getColumnIndex("type")));
			currentPodcast.setThumbnailId(cursor.getLong(cursor.getColumnIndex("thumbnail_id")));
			// subscribed_status and favorite are passed on as raw ints; the Podcast setters
			// convert them.
			currentPodcast.setSubscribedFromInt(cursor.getInt(cursor.getColumnIndex("subscribed_status")));
			currentPodcast.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			currentPodcast.setHomepage(cursor.getString(cursor.getColumnIndex("homepage")));
			currentPodcast.setLatestPublicationDate(cursor.getLong(cursor.getColumnIndex("latest_publication_date")));
			currentPodcast.setFeedUrl(cursor.getString(cursor.getColumnIndex("feed_url")));
			currentPodcast.setFavoriteFromInt(cursor.getInt(cursor.getColumnIndex("favorite")));
			currentPodcast.setRating(cursor.getDouble(cursor.getColumnIndex("rating")));
			currentPodcast.setStoreUrl(cursor.getString(cursor.getColumnIndex("store_url")));
			currentPodcast.setSyncInfo(new CodeLabel(cursor.getLong(cursor.getColumnIndex("last_modified")), cursor.getString(cursor.getColumnIndex("etag"))));
			currentPodcast.setInitialized(cursor.getInt(cursor.getColumnIndex("initialized_status")) == 1);
			currentPodcast.setCharset(cursor.getString(cursor.getColumnIndex("CHARSET")));
			currentPodcast.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("update_date")));

			// update_status is an UpdateStatus ordinal, so reordering that enum changes how stored
			// rows decode.
			currentPodcast.setUpdateStatus(UpdateStatus.values()[cursor.getInt(cursor.getColumnIndex("update_status"))]);
			// Unlike the == 1 flags below, any non-zero value counts as a failure here.
			currentPodcast.setLastUpdateFailed(cursor.getInt(cursor.getColumnIndex("last_update_failure")) != 0);
			currentPodcast.setFlattrUrl(cursor.getString(cursor.getColumnIndex("flattr")));
			currentPodcast.setVirtual(cursor.getInt(cursor.getColumnIndex("is_virtual")) == 1);
			currentPodcast.setComplete(cursor.getInt(cursor.getColumnIndex("is_complete")) == 1);

			currentPodcast.setCategories(cursor.getString(cursor.getColumnIndex("category")));
			currentPodcast.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
			currentPodcast.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			currentPodcast.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			currentPodcast.setCustomName(cursor.getString(cursor.getColumnIndex("custom_name")));
			currentPodcast.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));

			currentPodcast.setAcceptAudio(cursor.getInt(cursor.getColumnIndex("accept_audio")) == 1);
			currentPodcast.setAcceptVideo(cursor.getInt(cursor.getColumnIndex("accept_video")) == 1);
			currentPodcast.setAcceptText(cursor.getInt(cursor.getColumnIndex("accept_text")) == 1);
			currentPodcast.setIncludedKeywords(cursor.getString(cursor.getColumnIndex("filter_included_keywords")));
			currentPodcast.setExcludedKeywords(cursor.getString(cursor.getColumnIndex("filter_excluded_keywords")));
		}
		return currentPodcast;
	}

	public static Tag toTag(Cursor cursor) {
		Tag tag = null;
		if (cursor != null && !cursor.isAfterLast()) {
			tag = new Tag();
			tag.setName(cursor.getString(cursor.getColumnIndex("name")));
			tag.setKey(cursor.getLong(cursor.getColumnIndex("_id")));
			tag.setRefreshFrequency(cursor.getLong(cursor.getColumnIndex("refresh_frequency")));
			tag.setRefreshTime(cursor.getLong(cursor.getColumnIndex("refresh_time")));
		}
		return tag;
	}

	/**
	 * Expects the podcast columns followed by six aggregate columns in a fixed order: total,
	 * non-unread count, unplayed, downloading, downloaded and downloads. Returns an empty
	 * PodcastStats when there is no row.
	 */
	public static PodcastStats toPodcastWithStats(Cursor cursor) {
		PodcastStats podcastStats = new PodcastStats();
		if (cursor != null && !cursor.isAfterLast()) {
			podcastStats.setOwner(toPodcast(cursor));
			// The stats columns start right after the columns counted by
			// PodcastDatabase.PODCAST_COLUMNS, so the query must select all of those first.
			int index = PodcastDatabase.PODCAST_COLUMNS.length;
			int userStatusCount = cursor.getInt(index++);
			int notUnread = cursor.getInt(index++);
			podcastStats.setTotal(userStatusCount);
			// Played is derived: with 10 episodes in total and 4 in the second column, played
			// becomes 10 - 4 = 6.
			podcastStats.setPlayed(userStatusCount - notUnread);
			podcastStats.setUnplayed(cursor.getInt(index++));
			int downloading = cursor.getInt(index++);
			int downloaded = cursor.getInt(index++);
			// Downloading takes precedence over downloaded: 1 downloading and 5 downloaded give
			// DOWNLOAD_IN_PROGRESS. Only 0 and 0 give NOT_DOWNLOADED.
			if (downloading > 0) {
				podcastStats.setStatus(DownloadStatus.DOWNLOAD_IN_PROGRESS);
			} else if (downloaded > 0) {
				podcastStats.setStatus(DownloadStatus.DOWNLOADED);
			} else {
				podcastStats.setStatus(DownloadStatus.NOT_DOWNLOADED);
			}
			podcastStats.setDownloads(cursor.getInt(index++));
			podcastStats.setErrors(downloaded);
		}
		return podcastStats;
	}

	/**
	 * Same pattern as readFirstEpisode: move to the first row, map it by name, and close the
	 * cursor. Returns null when the result is empty.
	 */
	public static Podcast readFirstPodcast(Cursor cursor) {
		Podcast result = null;
		try {
			if(cursor != null && cursor.moveToFirst()) {
				result = toPodcast(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Maps every remaining row through toPodcast and always closes the cursor. The cursor must be
	 * non-null, since getCount is called before the loop.
	 */
	public static List readAllPodcasts(Cursor cursor) {
		List podcastStats = new ArrayList(Math.max(0, cursor.getCount()));
		try {
			while (cursor.moveToNext()) {
				Podcast podcastStat = toPodcast(cursor);
				podcastStats.add(podcastStat);
			}
		} finally {
			cursor.close();
		}
		return podcastStats;
	}

	/**
	 * Maps one row to a SubscriptionRecord. entityType and type hold ordinals of EntityType and
	 * AttributeType, so the order of both enums is part of the stored format. Returns null when
	 * there is no row.
	 */
	public static SubscriptionRecord toEntityStat(Cursor cursor) {
		SubscriptionRecord entityStats = null;
		if (cursor != null && !cursor.isAfterLast()) {
			entityStats = new SubscriptionRecord();
			entityStats.setKey(cursor.getLong(cursor.getColumnIndex("_id")));
			entityStats.setEntityType(EntityType.values()[cursor.getInt(cursor.getColumnIndex("entityType"))]);
			entityStats.setEntityId(cursor.getLong(cursor.getColumnIndex("entityId")));
			entityStats.setAttributeType(AttributeType.values()[cursor.getInt(cursor.getColumnIndex("type"))]);
			entityStats.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			entityStats.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		}
		return entityStats;
	}

	/**
	 * Same loop-and-close pattern, here for SubscriptionRecord rows; the cursor must be non-null.
	 */
	public static List readAllEntityStats(Cursor cursor) {
		List episodes = new ArrayList(Math.max(0, cursor.getCount()));
		try {
			while (cursor.moveToNext()) {
				SubscriptionRecord entityStatistics = toEntityStat(cursor);
				episodes.add(entityStatistics);
			}
		} finally {
			cursor.close();
		}
		return episodes;
	}

	/**
	 * Maps the current row to a MediaFile by column name and returns null when there is no row.
	 */
	public static MediaFile toTeam(Cursor cursor) {
		MediaFile source = null;
		if (cursor != null && !cursor.isAfterLast()) {
			source = new MediaFile();
			source.setKey(cursor.getInt(cursor.getColumnIndex("_id")));
			source.setName(cursor.getString(cursor.getColumnIndex("name")));
			source.setHomePage(cursor.getString(cursor.getColumnIndex("home_page")));
			source.setThumbnailId(cursor.getLong(cursor.getColumnIndex("thumbnail_id")));
			source.setStoreUrl(cursor.getString(cursor.getColumnIndex("store_url")));
			source.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			source.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
			source.setLastModificationTimestamp(cursor.getLong(cursor.getColumnIndex("last_modification_timestamp")));
		}
		return source;
	}

	/**
	 * Collects one MediaFile per remaining row and closes the cursor.
	 */
	public static List readAllTeams(Cursor cursor) {
		List sources = new ArrayList(Math.max(0, cursor.getCount()));
		try {
			while (cursor.moveToNext()) {
				MediaFile source = toTeam(cursor);
				sources.add(source);
			}
		} finally {
			cursor.close();
		}
		return sources;
	}

	/**
	 * Collects one Tag per remaining row through toTag and closes the cursor.
	 */
	public static List readAllTags(Cursor cursor) {
		List tags = new ArrayList(Math.max(0, cursor.getCount()));
		try {
			while (cursor.moveToNext()) {
				Tag tag = toTag(cursor);
				tags.add(tag);
			}
		} finally {
			cursor.close();
		}
		return tags;
	}

	/**
	 * Maps a row to an EpisodeSummary by name. Unlike most mappers here, it returns an empty
	 * object rather than null when there is no row. new_status counts as new when it is non-zero.
	 */
	public static EpisodeSummary toComment(Cursor cursor) {
		EpisodeSummary comment = new EpisodeSummary();
		if (cursor != null && !cursor.isAfterLast()) {
			comment.setKey(cursor.getLong(cursor.getColumnIndex("_id")));
			comment.setEpisodeId(cursor.getLong(cursor.getColumnIndex("episode_id")));
			comment.setPodcastId(cursor.getLong(cursor.getColumnIndex("podcast_id")));
			comment.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			comment.setAuthor(cursor.getString(cursor.getColumnIndex("creator")));
			comment.setUrl(cursor.getString(cursor.getColumnIndex("link")));
			comment.setPubDate(cursor.getLong(cursor.getColumnIndex("pubdate")));
			comment.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
			comment.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			comment.setContent(cursor.getString(cursor.getColumnIndex("content")));
			comment.setNew(cursor.getInt(cursor.getColumnIndex("new_status")) != 0);
		}
		return comment;
	}

	/**
	 * Numbers each summary by its position. When the preference reports inverted display,
	 * numbering starts at getCount and counts down, so three rows get 3, 2, 1; otherwise they get
	 * 1, 2, 3. The list keeps the cursor's row order either way, and the cursor is closed
	 * afterwards.
	 */
	public static List readComments(Cursor cursor) {
		List comments = new ArrayList(Math.max(0, cursor.getCount()));
		boolean isInverted = AppPreferences.isCommentRevertDisplay();
		// The start number is fixed before iterating, which assumes the cursor sits before its
		// first row.
		long index = isInverted ? cursor.getCount() : 1;
		try {
			while (cursor.moveToNext()) {
				EpisodeSummary feedItem = toComment(cursor);
				if (isInverted) {
					feedItem.setNumber(index);
					index--;
				} else {
					feedItem.setNumber(index);
					index++;
				}
				comments.add(feedItem);
			}
		} finally {
			cursor.close();
		}
		return comments;
	}

	/**
	 * Maps a row to a NamedItem: the url column fills the name, local_file fills the url, and
	 * is_downloaded equal to 1 sets enabled. Returns null when there is no row.
	 */
	public static NamedItem toLocalFile(Cursor cursor) {
		NamedItem localFile = null;
		if (cursor != null && !cursor.isAfterLast()) {
			localFile = new NamedItem();
			localFile.setKey(cursor.getLong(cursor.getColumnIndex("_id")));
			localFile.setName(cursor.getString(cursor.getColumnIndex("url")));
			localFile.setUrl(cursor.getString(cursor.getColumnIndex("local_file")));
			localFile.setEnabled(cursor.getShort(cursor.getColumnIndex("is_downloaded")) == 1);
		}
		return localFile;
	}

	/**
	 * Adds toLocalFile's result for each remaining row and closes the cursor.
	 */
	public static List readLocalFiles(Cursor cursor) {
		List localFiles = new ArrayList(Math.max(0, cursor.getCount()));
		try {
			while (cursor.moveToNext()) {
				localFiles.add(toLocalFile(cursor));
			}
		} finally {
			cursor.close();
		}
		return localFiles;
	}

	/**
	 * Counts rows without bind arguments, so the selection is used as literal SQL text.
	 */
	public static long countRowsWhere(SQLiteDatabase db, String table, String selection) {
		return countRows(db, table, selection, null);
	}

	/**
	 * Builds "select count(*) from " plus the table, adding " where " and the selection only when
	 * the selection is non-empty. For table t and selection seen_status = 1 the query is select
	 * count(*) from t where seen_status = 1.
	 */
	public static long countRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) from ");
		sb.append(table);
		sb.append(TextHelper.nullToEmpty(!TextUtils.isEmpty(selection) ? " where " + selection : null));
		return queryFirstLong(db, sb.toString(), selectionArgs);
	}

	/**
	 * Runs raw SQL and returns the first column of the first row. A null database, empty SQL or an
	 * empty result all give 0. The cursor it opens is closed even if reading throws.
	 */
	public static long queryFirstLong(SQLiteDatabase db, String sql, String[] selectionArgs) {
		long result = 0;
		Cursor cursor = null;
		if (db != null && !TextUtils.isEmpty(sql)) {
			try {
				cursor = db.rawQuery(sql, selectionArgs);
				if (cursor.moveToNext()) {
					result = cursor.getLong(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}
}
