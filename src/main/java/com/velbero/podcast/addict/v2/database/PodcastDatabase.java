/*
 * Stores and queries the app's podcasts, episodes, comments, tags, teams, bitmaps, ordered
 * playlists, trash timestamps, pending server actions and statistics in one shared SQLite handle.
 * SQL is built either through SQLiteDatabase query, update, insert and delete with bound
 * arguments, or as raw strings assembled from the filter constants at the top of the class.
 * getDatabase and releaseDatabase keep a reference count that opens the writable handle on the
 * first acquire and closes it when the count returns to zero. Batch writes wrap
 * beginTransactionCompat, setTransactionSuccessful and endTransaction around single-row methods of
 * the same class, and those single-row methods also run unwrapped when called directly. The
 * tag-filtered queries such as countPodcasts, getPodcastIdsByTag and clearCommentsNewStatus read a
 * Long where null means no filter, -1 means podcasts without any tag, and any other value selects
 * one tag.
 */
package com.velbero.podcast.addict.v2.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.AttributeType;
import com.velbero.podcast.addict.v2.CategoryType;
import com.velbero.podcast.addict.v2.DatabaseAction;
import com.velbero.podcast.addict.v2.DisplayMode;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.EntityType;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.SpinnerEntry;
import com.velbero.podcast.addict.v2.TimestampType;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Tag;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.EpisodeSummary;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.SubscriptionRecord;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;
import com.velbero.podcast.addict.v2.util.CategoryCatalog;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared access to the SQLite file. initializeInstance must run before getInstance. The database
 * field is only set by getDatabase or restoreDatabase, so every query method assumes getDatabase
 * has already been called and not released.
 */
public class PodcastDatabase
{
	/**
	 * Static, so every caller shares one helper; initializeInstance creates it once, and
	 * restoreDatabase closes and reopens it around a file copy.
	 */
	private static SQLiteOpenHelper dbHelper;
	private static PodcastDatabase instance = null;
	/**
	 * Serializes instance creation, the open and close reference counting, restore, export and
	 * ANALYZE/VACUUM, so a restore cannot interleave with a getDatabase call.
	 */
	private static final Object instanceLock = new Object();
	private static final Object helperLock = new Object();

	/**
	 * Cursor columns come back in this order, and the static block builds PODCAST_STATS_QUERY from
	 * this same array, so a column added here also appears as P2.column in the stats query and in
	 * the P.* of its result.
	 */
	public static final String[] PODCAST_COLUMNS = new String[]{
			"_id",
			"name",
			"team_id",
			"category",
			"type",
			"subscribed_status",
			"version",
			"homepage",
			"latest_publication_date",
			"feed_url",
			"favorite",
			"rating",
			"update_status",
			"update_date",
			"thumbnail_id",
			"store_url",
			"last_modified",
			"etag",
			"initialized_status",
			"CHARSET",
			"last_update_failure",
			"flattr",
			"is_virtual",
			"is_complete",
			"language",
			"author",
			"description",
			"custom_name",
			"priority",
			"accept_audio",
			"accept_video",
			"accept_text",
			"filter_included_keywords",
			"filter_excluded_keywords"};

	/**
	 * Meant to follow a podcast id column directly: "_id" plus this gives "_id in (select
	 * podcast_id from tag_relation where tag_id = ?)", and the caller must bind the tag id at that
	 * placeholder.
	 */
	public static final String TAG_FILTER_CLAUSE = new StringBuilder(" in (select ").append("podcast_id").append(" from ").append("tag_relation").append(" where ").append("tag_id").append(" = ?)").toString();
	/**
	 * Same subquery with %d in place of the placeholder, for callers that inline the id through
	 * String.format instead of binding it.
	 */
	public static final String TAG_FILTER_FORMAT = new StringBuilder(" in (select ").append("podcast_id").append(" from ").append("tag_relation").append(" where ").append("tag_id").append(" = %d)").toString();
	/**
	 * Matches podcasts that appear in no tag_relation row at all; it has no placeholder, so
	 * callers pass no argument for the -1 tag case.
	 */
	public static final String NO_TAG_FILTER_CLAUSE = new StringBuilder(" not in (select distinct ").append("podcast_id").append(" from ").append("tag_relation").append(")").toString();

	/**
	 * A complete predicate for any table with a podcast_id column: keeps rows whose podcast is
	 * subscribed.
	 */
	public static final String SUBSCRIBED_PODCAST_FILTER = new StringBuilder("podcast_id").append(" in (select ").append("_id").append(" from ").append("podcasts").append(" where ").append("subscribed_status").append(" = 1)").toString();
	/**
	 * Correlated EXISTS for the episodes table: inside it _id belongs to podcasts while
	 * podcast_id, which podcasts lacks, resolves to the outer episode row. The podcast with _id
	 * -99 passes even when its subscribed_status is 0.
	 */
	public static final String SUBSCRIBED_EPISODE_FILTER = new StringBuilder().append(" exists (select 1 from ").append("podcasts").append(" where (").append("subscribed_status").append(" = 1 OR ").append("_id").append(" = ").append(-99L).append(") and ").append("_id").append(" = ").append("podcast_id").append(")").toString();
	/**
	 * Still carries the %d of TAG_FILTER_FORMAT, so it has to go through String.format with a tag
	 * id before it is valid SQL.
	 */
	public static final String SUBSCRIBED_TAG_FILTER = new StringBuilder(SUBSCRIBED_PODCAST_FILTER).append(" and ").append("podcast_id").append(TAG_FILTER_FORMAT).toString();
	public static final String SUBSCRIBED_NO_TAG_FILTER = new StringBuilder(SUBSCRIBED_PODCAST_FILTER).append(" and ").append("podcast_id").append(NO_TAG_FILTER_CLAUSE).toString();

	/**
	 * Two placeholders, podcast id then status ordinal; the <> test leaves a podcast already at
	 * the target status untouched, so its update_date is not refreshed and the update returns 0.
	 */
	public static final String UPDATE_PODCAST_WHERE = new StringBuilder("_id").append(" = ? and ").append("update_status").append(" <> ? and ").append("subscribed_status").append(" = 1").toString();

	/**
	 * Download status is stored as the quoted enum name, so these literals only match while the
	 * DownloadStatus constant names stay the same.
	 */
	public static final String DOWNLOADED_WHERE = "downloaded_status = '" + DownloadStatus.DOWNLOADED.name() + "' ";
	public static final String DOWNLOAD_IN_PROGRESS_WHERE = "downloaded_status = '" + DownloadStatus.DOWNLOAD_IN_PROGRESS.name() + "' ";
	/**
	 * Position above 1000, a known duration and more than 5000 left: position 2000 of 10000 leaves
	 * 8000 and matches, position 7000 leaves 3000 and does not.
	 */
	public static final String RESUMABLE_WHERE = new StringBuilder("position_to_resume").append(" > 1000 and ").append("duration_ms").append(" > 0 and (").append("duration_ms").append(" - ").append("position_to_resume").append(") > 5000 ").toString();

	/**
	 * Update status is stored as the enum ordinal and inlined as a number, so the constants must
	 * keep their positions in UpdateStatus for stored rows to match.
	 */
	private static final String VIRTUAL_TO_UPDATE_WHERE = "subscribed_status = 1 and update_status = " + UpdateStatus.TO_BE_UPDATED.ordinal() + " and is_virtual = 1";
	private static final String REAL_TO_UPDATE_WHERE = "subscribed_status = 1 and update_status = " + UpdateStatus.TO_BE_UPDATED.ordinal() + " and is_virtual = 0";

	/**
	 * Holds only the opening of the statistics query; queryPodcastEpisodeStats appends the where
	 * clause and both outer joins and closes the nested selects.
	 */
	public static final String PODCAST_STATS_QUERY;

	/**
	 * Applied to the comments table by hasNewComments, counting the new comments of one episode.
	 */
	private static final String NEW_EPISODE_WHERE = new StringBuilder("episode_id").append(" = ? and ").append("new_status").append(" = 1").toString();
	/**
	 * Used by getCommentGuidsOfEpisode so null guids never reach the result set.
	 */
	private static final String COMMENT_GUID_WHERE = new StringBuilder("episode_id").append(" = ? and ").append("guid").append(" is not null").toString();
	/**
	 * Read through DatabaseUtils.longForQuery in getLatestCommentDate, giving the newest comment
	 * pubdate of one episode.
	 */
	private static final String LATEST_COMMENT_QUERY = new StringBuilder("select distinct max(").append("pubdate").append(") from ").append("comments").append(" where ").append("episode_id").append(" = ?").toString();

	static
	{
		// Opens three nested selects at once: P2 is the filtered podcast rows, P1 wraps it for the
		// episode-counter join E, and P wraps that for the comment-counter join C;
		// queryPodcastEpisodeStats must close the levels in that order.
		StringBuilder builder = new StringBuilder("select P.*, C.commentsNb from (select P1.*, E.totalEpNb, E.seenEpNb, E.favNb, E.inProgressDlNb, E.downloadedNb from (select ");
		for (int i = 0; i < PODCAST_COLUMNS.length; i++)
		{
			if (i > 0)
			{
				builder.append(", ");
			}
			// Qualifying each column with P2 makes the innermost select yield exactly
			// PODCAST_COLUMNS, which P1.* and P.* then pass outward unchanged.
			builder.append("P2." + PODCAST_COLUMNS[i]);
		}
		builder.append(" from ").append("podcasts").append(" P2 ");
		PODCAST_STATS_QUERY = builder.toString();
	}

	/**
	 * After releaseDatabase closes the handle, this field still refers to the closed object until
	 * the next getDatabase that brings the count to 1 replaces it.
	 */
	private SQLiteDatabase database;
	/**
	 * Counts getDatabase calls not yet matched by releaseDatabase; only the step from 0 to 1 opens
	 * the handle, and only the step from 1 to 0 or a forced release closes it.
	 */
	private AtomicInteger openCounter = new AtomicInteger();

	private String lastSearch = null;

	/**
	 * Held only by mergePodcasts, so two merges never interleave their feed-URL lookups and
	 * inserts.
	 */
	private final Object listLock = new Object();
	/**
	 * Held only by insertTeams, so two team imports cannot both find a team missing and insert it
	 * twice.
	 */
	private final Object bitmapLock = new Object();

	private final String[] TAG_COLUMNS = new String[]{
			"_id",
			"name",
			"refresh_frequency",
			"refresh_time"};

	private final String[] TAG_RELATION_COLUMNS = new String[]{
			"_id",
			"tag_id",
			"podcast_id"};

	private final String[] TEAM_COLUMNS = new String[]{
			"_id",
			"name",
			"home_page",
			"version",
			"banner_id",
			"thumbnail_id",
			"store_url",
			"language",
			"last_modification_timestamp"};

	private final String[] EPISODE_COLUMNS = new String[]{
			"_id",
			"name",
			"podcast_id",
			"guid",
			"url",
			"comments",
			"publication_date",
			"creator",
			"categories",
			"description",
			"short_description",
			"content",
			"thumbnail_url",
			"comment_rss",
			"download_url",
			"type",
			"duration",
			"size",
			"rating",
			"favorite",
			"seen_status",
			"downloaded_status",
			"downloaded_date",
			"new_status",
			"position_to_resume",
			"deleted_status",
			"local_file_name",
			"thumbnail_id",
			"comments_last_modified",
			"comments_etag",
			"duration_ms",
			"flattr",
			"is_virtual",
			"is_artwork_extracted",
			"virtualPodcastName",
			"normalizedType",
			"hasBeenFlattred"};

	private final String[] COMMENT_COLUMNS = new String[]{
			"_id",
			"episode_id",
			"podcast_id",
			"title",
			"creator",
			"link",
			"pubdate",
			"guid",
			"description",
			"content",
			"new_status"};

	private final String[] BITMAP_COLUMNS = new String[]{
			"_id",
			"url",
			"is_asset",
			"is_downloaded",
			"local_file"};

	private final String[] TIMESTAMP_COLUMNS = new String[]{
			"_id",
			"item_id",
			"timestamp",
			"type"};

	/**
	 * List projection: it leaves out description, content, comments, creator, categories and
	 * deleted_status, so cursors built from it carry none of those columns.
	 */
	private final String[] EPISODE_SUMMARY_COLUMNS = new String[]{
			"_id",
			"name",
			"podcast_id",
			"guid",
			"url",
			"publication_date",
			"short_description",
			"comment_rss",
			"download_url",
			"type",
			"duration",
			"size",
			"rating",
			"favorite",
			"seen_status",
			"downloaded_status",
			"downloaded_date",
			"new_status",
			"local_file_name",
			"thumbnail_id",
			"position_to_resume",
			"comments_last_modified",
			"comments_etag",
			"duration_ms",
			"is_virtual",
			"is_artwork_extracted",
			"virtualPodcastName",
			"normalizedType",
			"flattr",
			"hasBeenFlattred"};

	/**
	 * getLanguageNames reads positions 1 and 2 of this array, so long_name and short_name must
	 * stay in those slots.
	 */
	private final String[] LANGUAGE_COLUMNS = new String[]{
			"_id",
			"long_name",
			"short_name"};

	private final String[] SERVER_ACTION_COLUMNS = new String[]{
			"_id",
			"type",
			"entity",
			"entityId",
			"value",
			"timestamp"};

	private final String[] STATISTICS_COLUMNS = new String[]{
			"_id",
			"entityType",
			"entityId",
			"type",
			"value",
			"timestamp"};

	private PodcastDatabase(Context context)
	{

	}

	/**
	 * Only the first call creates the instance and the helper; later calls, with any Context,
	 * change nothing. From API 11 the helper is built with a DatabaseCorruptionHandler, earlier
	 * platforms use the constructor without one.
	 */
	public static void initializeInstance(Context context)
	{
		synchronized (instanceLock)
		{
			if (instance == null)
			{
				instance = new PodcastDatabase(context);
				if (Build.VERSION.SDK_INT >= 11)
					dbHelper = new PodcastDatabaseHelper(context, "podcastAddict.db", null, new DatabaseCorruptionHandler());
				else
					dbHelper = new PodcastDatabaseHelper(context, "podcastAddict.db", null);
			}
		}
	}

	/**
	 * A call before initializeInstance reports the IllegalStateException to CrashReporter and then
	 * throws it, so the failure is both recorded and fatal to the caller.
	 */
	public static PodcastDatabase getInstance()
	{
		synchronized (instanceLock)
		{
			if (instance == null)
			{
				IllegalStateException e = new IllegalStateException(PodcastDatabase.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
				CrashReporter.report(e);
				throw e;
			}
		}
		return instance;
	}

	/**
	 * Each call must be matched by one releaseDatabase(false). Two callers push the count to 1 and
	 * 2; only the first opens the writable handle and both get the same object.
	 */
	public SQLiteDatabase getDatabase()
	{
		synchronized (instanceLock)
		{
			// Incrementing and opening under instanceLock keeps the check and the open atomic, so
			// two threads cannot both see 1 and open twice.
			if (openCounter.incrementAndGet() == 1)
			{
				// Opening new database
				database = dbHelper.getWritableDatabase();
			}
		}
		return database;
	}

	/**
	 * With force the handle closes whatever the count, and the counter is replaced by a new zero
	 * so the next getDatabase reopens. Without force a count of 2 drops to 1 and nothing closes; 1
	 * drops to 0 and the handle closes.
	 */
	public void releaseDatabase(boolean force)
	{
		synchronized (instanceLock)
		{
			if (force || openCounter.decrementAndGet() == 0)
			{
				// Closing database
				if (database != null)
				{
					database.close();
				}
				if (force) { // Reset
					openCounter = new AtomicInteger(0);
				}
			}
		}
	}

	/**
	 * The value from MiscUtils.getWeekAgoStartTime is inlined as a literal, so the clause is fixed
	 * when built and must be rebuilt to move the window.
	 */
	public static String getRecentPublicationFilter() {
		return "publication_date > " + MiscUtils.getWeekAgoStartTime() + " ";
	}

	/**
	 * Same inlining with the start of today; unlike getRecentPublicationFilter there is no
	 * trailing space, so callers add their own separator.
	 */
	public static String getPublicationDateFilter() {
		return "publication_date > " + MiscUtils.getTodayStartTime();
	}

	/**
	 * ORs the per-keyword clauses inside one pair of parentheses: {a, b} gives "(clauseA or
	 * clauseB)". An empty set returns an empty string, leaving the caller to decide whether
	 * anything is appended.
	 */
	public String buildSearchClauses(Set<String> keywordsList) {
		StringBuilder searchFilter = new StringBuilder();
		int size = keywordsList.size();
		if (size > 0) {
			searchFilter.append("(");
			int count = 0;
			for (String keyword : keywordsList) {
				searchFilter.append(buildSearchClause(keyword));
				count++;
				// Comparing the running count with size puts " or " between clauses but never
				// after the last one.
				if (count < size) {
					searchFilter.append(" or ");
				}
			}
			searchFilter.append(")");
		}
		return searchFilter.toString();
	}

	/**
	 * Spaces become % wildcards, so "tech news" becomes %tech%news% and matches both words in that
	 * order with anything between. appendEscapedSQLString quotes the pattern and doubles any
	 * embedded quote, so the keyword is inlined rather than bound, and one literal is tested
	 * against name, content and description.
	 */
	public String buildSearchClause(String keyword) {
		StringBuilder where = new StringBuilder();
		if (!TextUtils.isEmpty(keyword)) {
			StringBuilder queryText = new StringBuilder();
			DatabaseUtils.appendEscapedSQLString(queryText, "%" + keyword.replaceAll(" ", "%") + "%");
			String escaped = queryText.toString();
			where.append("(").append("name").append(" like (").append(escaped).append(") or ").append("content").append(" like (").append(escaped).append(") or ").append("description").append(" like (").append(escaped).append("))");
		}
		return where.toString();
	}

	/**
	 * The filter grows in two steps, seen_status = 0 when onlyUnseen and then
	 * SUBSCRIBED_EPISODE_FILTER, each prefixed with AND only when something precedes it: "favorite
	 * = 1" becomes "favorite = 1 AND seen_status = 0 AND exists (...)". A limit of -1 sends null,
	 * which means no LIMIT; idsOnly projects only _id.
	 */
	public Cursor queryEpisodes(Boolean onlyUnseen, String whereClause, String sortOrder, int limit, boolean idsOnly) {
		if (onlyUnseen) {
			if (!TextUtils.isEmpty(whereClause)) {
				whereClause += " AND ";
			}
			whereClause += "seen_status = 0";
		}
		if (!TextUtils.isEmpty(whereClause)) {
			whereClause += " AND ";
		}
		whereClause += SUBSCRIBED_EPISODE_FILTER;
		String[] columns = idsOnly ? new String[]{"_id"} : EPISODE_SUMMARY_COLUMNS;
		return database.query("episodes", columns, whereClause, null, null, null, sortOrder, limit == -1 ? null : String.valueOf(limit));
	}

	public Cursor queryAllEpisodes() {
		return database.query("episodes", EPISODE_COLUMNS, null, null, null, null, null);
	}

	/**
	 * The sort order comes from the episode sorting preference stored for podcast id -1.
	 */
	public Cursor queryEpisodeNames(String whereClause) {
		return database.query("episodes", new String[]{"name"}, whereClause, null, null, null, getEpisodeSortOrder(-1L));
	}

	/**
	 * whereClause is placed first unchanged and must not be empty. The added seen_status test
	 * selects only rows holding the opposite value, so for newStatus true the argument is "0" and
	 * only rows that really change are updated and counted.
	 */
	public long updateSeenStatusWhere(String whereClause, boolean newStatus) {
		String where = whereClause + " and " + "seen_status" + " = ?";
		String[] whereArgs = new String[]{newStatus ? "0" : "1"};
		ContentValues value = new ContentValues();
		value.put("seen_status", newStatus);
		return database.update("episodes", value, where, whereArgs);
	}

	/**
	 * Assembles the same filter as queryEpisodes, so the count equals the rows that query returns
	 * without a limit.
	 */
	public long countEpisodesWhere(boolean onlyUnseen, String whereClause) {
		if (onlyUnseen) {
			if (!TextUtils.isEmpty(whereClause)) {
				whereClause += " AND ";
			}
			whereClause += "seen_status = 0";
		}
		if (!TextUtils.isEmpty(whereClause)) {
			whereClause += " AND ";
		}
		whereClause += SUBSCRIBED_EPISODE_FILTER;
		return CursorMapper.countRowsWhere(database, "episodes", whereClause);
	}

	/**
	 * Counts subscribed podcasts waiting with TO_BE_UPDATED whose is_virtual is 1;
	 * hasPodcastsToUpdateReal below does the same for 0.
	 */
	public boolean hasPodcastsToUpdateVirtual() {
		return CursorMapper.countRowsWhere(database, "podcasts", VIRTUAL_TO_UPDATE_WHERE) > 0L;
	}

	public boolean hasPodcastsToUpdateReal() {
		return CursorMapper.countRowsWhere(database, "podcasts", REAL_TO_UPDATE_WHERE) > 0L;
	}

	/**
	 * With virtual false the is_virtual test is left out, so both kinds are returned. Virtual
	 * podcasts come first, then the oldest update_date, then names, so a podcast given an
	 * update_date below the others by markPodcastForUpdate sorts ahead within its kind.
	 */
	public List<Long> getPodcastIdsByUpdateStatus(UpdateStatus status, boolean virtual)
	{
		StringBuilder where = new StringBuilder()
				.append("subscribed_status").append(" = 1 and ")
				.append("update_status").append(" = ?");
		if (virtual) {
			where.append(" and ").append("is_virtual").append(" = 1");
		}
		String[] whereArguments = new String[]{Integer.toString(status.ordinal())};
		return CursorMapper.readIds(database.query("podcasts", new String[]{"_id"}, where.toString(), whereArguments, null, null, "is_virtual DESC, update_date, custom_name COLLATE NOCASE, name COLLATE NOCASE"));
	}

	/**
	 * Maps every row of querySubscribedPodcasts, ordered by custom_name then name, both
	 * case-insensitive.
	 */
	public List<Podcast> getSubscribedPodcasts()
	{
		return CursorMapper.readAllPodcasts(querySubscribedPodcasts());
	}

	public Cursor querySubscribedPodcastIds()
	{
		return database.query("podcasts", new String[]{"_id"}, "subscribed_status = 1", null, null, null,
				"custom_name COLLATE NOCASE, name COLLATE NOCASE");
	}

	public Cursor querySubscribedPodcasts()
	{
		return database.query("podcasts", PODCAST_COLUMNS, "subscribed_status = 1", null, null, null,
				"custom_name COLLATE NOCASE, name COLLATE NOCASE");
	}

	/**
	 * The podcastId argument works as a tag filter: null counts every subscribed podcast, -1 only
	 * those without a tag, any other value is bound to the placeholder of TAG_FILTER_CLAUSE. With
	 * the hide-empty preference, podcasts without an unseen episode are not counted.
	 */
	public int countPodcasts(Long podcastId)
	{
		boolean hidePodcastsWithoutNewEpisode = AppPreferences.isHideEmptyPodcasts();

		StringBuilder selectQuery = new StringBuilder();
		selectQuery.append("select count(*) from ").append("podcasts").append(" P where P.").append("subscribed_status").append(" = 1 ");
		if (podcastId != null)
		{
			selectQuery.append(" AND P.").append("_id");
			if (podcastId == -1L) {
				selectQuery.append(NO_TAG_FILTER_CLAUSE);
			}
			else {
				selectQuery.append(TAG_FILTER_CLAUSE);
			}
		}
		if (hidePodcastsWithoutNewEpisode) {
			selectQuery.append(" AND exists (select 1 from ").append("episodes").append(" where ").append("seen_status").append(" = 0 AND ").append("podcast_id").append(" = P.").append("_id").append(")");
		}
		// Arguments are passed only when the SQL holds a placeholder; for null and -1 it has none.
		Cursor cursor = database.rawQuery(selectQuery.toString(), (podcastId == null || podcastId == -1L) ? null : new String[]{Long.toString(podcastId)});
		try
		{
			// count(*) without GROUP BY returns one row; the 0 fallback only covers a cursor with
			// no row.
			return cursor.moveToNext() ? cursor.getInt(0) : 0;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Returns the PODCAST_COLUMNS of each matching podcast plus totalEpNb, seenEpNb, favNb,
	 * inProgressDlNb, downloadedNb and commentsNb. The argument is a tag filter read like
	 * countPodcasts. Both joins are left outer, so podcasts without episodes or comments still
	 * appear, with NULL counters.
	 */
	public Cursor queryPodcastEpisodeStats(Long podcastId)
	{
		boolean hidePodcastsWithoutNewEpisode = AppPreferences.isHideEmptyPodcasts();

		StringBuilder selectQuery = new StringBuilder(PODCAST_STATS_QUERY);
		// All podcast filters go on P2, the innermost select, so the counter joins only meet
		// podcasts that pass them.
		selectQuery.append(" where P2.").append("subscribed_status").append(" = 1 ");
		if (podcastId != null)
		{
			selectQuery.append(" AND P2.").append("_id");
			if (podcastId == -1L) {
				selectQuery.append(NO_TAG_FILTER_CLAUSE);
			}
			else
				selectQuery.append(TAG_FILTER_CLAUSE);
		}
		if (hidePodcastsWithoutNewEpisode)
			selectQuery.append(" AND exists (select 1 from ").append("episodes").append(" where ").append("seen_status").append(" = 0 AND ").append("podcast_id").append(" = P2.").append("_id").append(")");

		// Closes the P2 select under the alias P1 and opens the episode-counter subquery E.
		selectQuery.append(") P1 left outer join (");
		// Only the LIST display mode computes favorites, download counts and new comments; the
		// other branch fills those columns with 0 so the cursor keeps the same column set.
		if (AppPreferences.getPodcastDisplayMode() == DisplayMode.LIST)
		{
			// Episode counters subquery
			selectQuery.append("select distinct EPCOUNTER1.totalEpNb, EPCOUNTER1.seenEpNb, EPCOUNTER1.favNb, ")
					.append("(select count(1) as inProgressDlNb from ").append("episodes").append(" where ").append("downloaded_status").append(" = '").append(DownloadStatus.DOWNLOAD_IN_PROGRESS).append("' and ").append("podcast_id").append(" = EPCOUNTER1.").append("podcast_id").append(" group by ").append("podcast_id").append(") as inProgressDlNb, ")
					.append("(select count(1) as downloadedNb from ").append("episodes").append(" where ").append("downloaded_status").append(" = '").append(DownloadStatus.DOWNLOADED).append("' and ").append("podcast_id").append(" = EPCOUNTER1.").append("podcast_id").append(" group by ").append("podcast_id").append(") as downloadedNb, EPCOUNTER1.").append("podcast_id").append(" from ")
					.append(" (select count(1) as totalEpNb ").append(", sum(").append("seen_status").append(") as seenEpNb, sum(").append("favorite").append(") as favNb, ").append("podcast_id").append(" from ").append("episodes").append(" group by ").append("podcast_id").append(") EPCOUNTER1 group by EPCOUNTER1.").append("podcast_id");
			// EPCOUNTER1 groups episodes per podcast into totalEpNb, seenEpNb as the sum of the
			// 0/1 seen flag, and favNb; the two correlated subqueries add the in-progress and
			// finished download counts. E is then joined to P1 on the podcast id.
			selectQuery.append(") E on P1.").append("_id").append(" = E.").append("podcast_id");

			// Closes P1 and E under the alias P and opens the comment subquery C.
			selectQuery.append(") P left outer join (");
			// Comments subquery
			selectQuery.append("select count(1) as commentsNb, ").append("podcast_id").append(" from ").append("comments").append(" where ").append("new_status").append(" = 1").append(" group by ").append("podcast_id");
			// C counts only comments with new_status 1 per podcast; the sort order comes last and
			// uses the P alias.
			selectQuery.append(") C on P.").append("_id").append(" = C.").append("podcast_id").append(buildPodcastSortOrder());
		}
		else
		{
			// Fast computation
			selectQuery.append("select distinct EPCOUNTER1.totalEpNb, EPCOUNTER1.seenEpNb, EPCOUNTER1.favNb, 0 as inProgressDlNb, 0 as downloadedNb, EPCOUNTER1.").append("podcast_id").append(" from ").append(" (select count(1) as totalEpNb ").append(", sum(").append("seen_status").append(") as seenEpNb, 0 as favNb, ").append("podcast_id").append(" from ").append("episodes").append(" group by ").append("podcast_id").append(") EPCOUNTER1 group by EPCOUNTER1.").append("podcast_id");
			selectQuery.append(") E on P1.").append("_id").append(" = E.").append("podcast_id");

			selectQuery.append(") P left outer join (");
			// C is a single constant row joined without a condition, so every podcast gets
			// commentsNb 0 and the row count does not change.
			selectQuery.append("select 0 as commentsNb) C ").append(buildPodcastSortOrder());
		}

		// The argument rule matches countPodcasts: a bound tag id only when the clause has a
		// placeholder.
		return database.rawQuery(selectQuery.toString(), (podcastId == null || podcastId == -1L) ? null : new String[]{Long.toString(podcastId)});
	}

	/**
	 * Every branch starts with a space and "order by", so the result can follow the join condition
	 * directly; an unrecognized sort value keeps the default order by custom_name.
	 */
	private String buildPodcastSortOrder() {
		String sortOrder = " order by P.custom_name COLLATE NOCASE";
		switch (AppPreferences.getPodcastListSorting()) {
			case SORT_BY_NAME_ASC:
				sortOrder = " order by P.custom_name COLLATE NOCASE";
				break;
			case SORT_BY_NAME_DESC:
				sortOrder = " order by P.custom_name COLLATE NOCASE DESC";
				break;
			case SORT_BY_LAST_PUBLICATION_DATE_ASC:
				sortOrder = " order by P.latest_publication_date DESC, custom_name COLLATE NOCASE";
				break;
			case SORT_BY_LAST_PUBLICATION_DATE_DESC:
				sortOrder = " order by P.latest_publication_date, custom_name COLLATE NOCASE";
				break;
			case SORT_BY_PRIORITY_ASC:
				sortOrder = " order by P.priority ASC, P.custom_name COLLATE NOCASE";
				break;
			case SORT_BY_PRIORITY_DESC:
				sortOrder = " order by P.priority DESC, P.custom_name COLLATE NOCASE";
				break;
			default:
				break;
		}
		return sortOrder;
	}

	/**
	 * Collected in a HashSet, so duplicate feed URLs collapse; the comparison is exact here, while
	 * getPodcastByFeedUrl ignores case.
	 */
	public Set<String> getSubscribedFeedUrlSet()
	{
		Set<String> result = new HashSet<>();
		Cursor cursor = database.query("podcasts", new String[]{"feed_url"}, "subscribed_status = 1", null, null, null, null);
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					result.add(cursor.getString(0));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * A null tag returns -1 without touching the database; otherwise the new row id, or -1 when
	 * insert fails, is written back into the tag's key.
	 */
	public long insertTag(Tag item)
	{
		long tagId = -1;
		if (item != null)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", item.getName());
			initialValues.put("refresh_frequency", item.getRefreshFrequency());
			initialValues.put("refresh_time", item.getRefreshTime());
			tagId = database.insert("tags", null, initialValues);
			item.setKey(tagId);
		}
		return tagId;
	}

	/**
	 * Matches by key only and returns the number of rows changed, 0 when no tag has that key.
	 */
	public int updateTag(Tag item)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", item.getName());
		initialValues.put("refresh_frequency", item.getRefreshFrequency());
		initialValues.put("refresh_time", item.getRefreshTime());
		String[] where = new String[1];
		where[0] = Long.toString(item.getKey());
		return database.update("tags", initialValues, "_id = ?", where);
	}

	/**
	 * Insert the given podcast into the database
	 * @param podcast - the podcast to insert
	 */
	public void insertPodcast(Podcast podcast, boolean forceId)
	{
		// Hands a fresh container to writePodcastValues; insertPodcasts instead reuses one
		// container for the whole batch.
		writePodcastValues(podcast, new ContentValues(), forceId);
	}

	/**
	 * Insert the given podcast into the database, reusing the given values container
	 * @param podcast - the podcast to insert
	 */
	public void writePodcastValues(Podcast podcast, ContentValues initialValues, boolean forceId)
	{
		// Null podcast or container makes the call do nothing, and then the podcast's key is not
		// touched.
		if (podcast != null && initialValues != null)
		{
			// Erase existing content
			initialValues.clear();

			// With forceId the podcast's own key becomes _id and is kept afterwards; without it
			// SQLite picks the id and it is copied back below.
			if (forceId)
			{
				initialValues.put("_id", podcast.getKey());
			}
			initialValues.put("name", podcast.getTitle());
			initialValues.put("custom_name", podcast.getCustomName());
			initialValues.put("team_id", podcast.getTeamId());
			initialValues.put("category", podcast.getCategories());
			// getType, getUpdateStatus and getSyncInfo are dereferenced here, so all three must be
			// non-null.
			initialValues.put("type", podcast.getType().name());
			initialValues.put("thumbnail_id", podcast.getThumbnailId());
			initialValues.put("subscribed_status", podcast.isSubscribed());
			initialValues.put("version", podcast.getVersion());
			initialValues.put("homepage", podcast.getHomepage());
			initialValues.put("latest_publication_date", podcast.getLatestPublicationDate());
			initialValues.put("feed_url", podcast.getFeedUrl());
			initialValues.put("favorite", podcast.isFavorite());
			initialValues.put("rating", podcast.getRating());
			initialValues.put("update_status", podcast.getUpdateStatus().ordinal());
			initialValues.put("update_date", podcast.getLastUpdateTime());
			initialValues.put("store_url", podcast.getStoreUrl());
			// The sync info's code is stored in last_modified and its label in etag; updatePodcast
			// and updatePodcastCacheStatus use the same mapping.
			initialValues.put("last_modified", podcast.getSyncInfo().getCode());
			initialValues.put("etag", podcast.getSyncInfo().getLabel());
			initialValues.put("initialized_status", podcast.isInitialized());
			initialValues.put("CHARSET", podcast.getCharset());
			initialValues.put("last_update_failure", podcast.isLastUpdateFailed());
			initialValues.put("flattr", podcast.getFlattrUrl());
			initialValues.put("is_virtual", podcast.isVirtual());
			initialValues.put("is_complete", podcast.isComplete());
			initialValues.put("language", podcast.getLanguage());
			initialValues.put("author", podcast.getAuthor());
			initialValues.put("description", podcast.getDescription());
			initialValues.put("priority", podcast.getPriority());
			initialValues.put("accept_audio", podcast.isAcceptAudio());
			initialValues.put("accept_video", podcast.isAcceptVideo());
			initialValues.put("accept_text", podcast.isAcceptText());
			initialValues.put("filter_included_keywords", podcast.getIncludedKeywords());
			initialValues.put("filter_excluded_keywords", podcast.getExcludedKeywords());

			// insert returns -1 on failure; without forceId that -1 becomes the key, and the tag
			// step below then writes nothing because insertTagRelation ignores -1.
			long podcastId = database.insert("podcasts", null, initialValues);
			if (!forceId)
			{
				podcast.setKey(podcastId);
			}

			// Insert tag
			String label = podcast.getCategory();
			// The relation uses the single getCategory value, not getCategories; getOrInsertTagId
			// creates the tag on first use, so importing podcasts can add new tags.
			if (!TextUtils.isEmpty(label))
			{
				insertTagRelation(podcastId, getOrInsertTagId(label));
			}
		}
	}

	/**
	 * One transaction for the batch: an exception from any row ends it before
	 * setTransactionSuccessful, so none of the inserts are committed.
	 */
	public void insertPodcasts(Collection<Podcast> podcastList)
	{
		if (podcastList != null)
		{
			try
			{
				beginTransactionCompat();
				// writePodcastValues clears this shared container first, so no value from one
				// podcast carries over into the next.
				ContentValues initialValues = new ContentValues();
				for (Podcast podcast : podcastList)
				{
					writePodcastValues(podcast, initialValues, false);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	/**
	 * Insert the podcast tag relation
	 * @param podcastId - the podcast id
	 * @param tagId - the tag id
	 */
	public long insertTagRelation(long podcastId, long tagId)
	{
		// -1 in either id, the value insertTag and insert return on a skipped or failed write,
		// short-circuits to -1 without writing.
		long rowId = -1;
		if (podcastId != -1 && tagId != -1) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("podcast_id", podcastId);
			initialValues.put("tag_id", tagId);
			rowId = database.insert("tag_relation", null, initialValues);
		}
		return rowId;
	}

	/**
	 * Returns the rows deleted, 0 when either id is -1.
	 */
	public int deleteTagRelation(long podcastId, long tagId)
	{
		int ret = 0;
		if (podcastId != -1 && tagId != -1) {
			String where = "podcast_id = ? AND tag_id = ?";
			String[] whereArgs = new String[]{String.valueOf(podcastId), String.valueOf(tagId)};
			ret = database.delete("tag_relation", where, whereArgs);
		}
		return ret;
	}

	/**
	 * NamedItem fields are reused: name is stored as url, url as local_file, and isEnabled as
	 * is_downloaded, while is_asset is always 0 here. The new id, or -1 on failure, is written
	 * back into the item.
	 */
	public long insertBitmap(NamedItem localFile)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("url", localFile.getName());
		initialValues.put("is_downloaded", (localFile.isEnabled() ? 1 : 0));
		initialValues.put("is_asset", 0);
		initialValues.put("local_file", localFile.getUrl());
		long entryID = database.insert("bitmaps", null, initialValues);
		localFile.setKey(entryID);
		return entryID;
	}

	/**
	 * Replaces the podcast's sync info with a fresh CodeLabel before writing, so stored
	 * last_modified and etag take its values and the in-memory object matches. subscribed_status,
	 * favorite, rating, update_date, initialized_status, CHARSET and is_virtual are not written
	 * and keep their stored values.
	 */
	public int updatePodcast(Podcast podcast)
	{
		podcast.setSyncInfo(new CodeLabel());
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", podcast.getTitle());
		initialValues.put("custom_name", podcast.getCustomName());
		initialValues.put("team_id", podcast.getTeamId());
		initialValues.put("category", podcast.getCategories());
		initialValues.put("type", podcast.getType().name());
		initialValues.put("thumbnail_id", podcast.getThumbnailId());
		initialValues.put("version", podcast.getVersion());
		initialValues.put("homepage", podcast.getHomepage());
		initialValues.put("latest_publication_date", podcast.getLatestPublicationDate());
		initialValues.put("feed_url", podcast.getFeedUrl());
		initialValues.put("store_url", podcast.getStoreUrl());
		initialValues.put("last_modified", podcast.getSyncInfo().getCode());
		initialValues.put("etag", podcast.getSyncInfo().getLabel());
		initialValues.put("update_status", podcast.getUpdateStatus().ordinal());
		initialValues.put("is_complete", podcast.isComplete());
		initialValues.put("language", podcast.getLanguage());
		initialValues.put("author", podcast.getAuthor());
		initialValues.put("description", podcast.getDescription());
		initialValues.put("last_update_failure", podcast.isLastUpdateFailed());
		initialValues.put("flattr", podcast.getFlattrUrl());
		initialValues.put("priority", podcast.getPriority());
		initialValues.put("accept_audio", podcast.isAcceptAudio());
		initialValues.put("accept_video", podcast.isAcceptVideo());
		initialValues.put("accept_text", podcast.isAcceptText());
		initialValues.put("filter_included_keywords", podcast.getIncludedKeywords());
		initialValues.put("filter_excluded_keywords", podcast.getExcludedKeywords());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcast.getKey());
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	/**
	 * Writes the refresh fields that updatePodcast leaves alone, plus last_modified, etag and
	 * thumbnail_id, taking the sync info as it is rather than resetting it.
	 */
	public int updatePodcastCacheStatus(Podcast podcast)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("initialized_status", podcast.isInitialized());
		initialValues.put("CHARSET", podcast.getCharset());
		initialValues.put("update_date", podcast.getLastUpdateTime());
		initialValues.put("last_update_failure", podcast.isLastUpdateFailed());
		initialValues.put("last_modified", podcast.getSyncInfo().getCode());
		initialValues.put("etag", podcast.getSyncInfo().getLabel());
		initialValues.put("thumbnail_id", podcast.getThumbnailId());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcast.getKey());
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	/**
	 * Entries are matched to stored podcasts by feed URL, ignoring case. Unknown entries are
	 * collected. With initializeWithBlank, only those with getTeamId() above 0 are kept. Known
	 * entries receive the local key and subscription state. Collected entries are added to the
	 * library only after the transaction has ended.
	 */
	public List<Podcast> mergePodcasts(Collection<Podcast> collection, boolean updateRow, boolean initializeWithBlank) {
		// Only entries with no stored match are collected here; matched entries are updated in
		// place and never returned.
		List<Podcast> result = new ArrayList<>();
		synchronized (listLock)
		{
			if (collection != null)
			{
				try
				{
					// Lookups, saves and thumbnail queries of the whole collection run in one
					// transaction, so the merge is committed as a unit.
					beginTransactionCompat();
					for (Podcast entry : collection)
					{
						// The lookup uses COLLATE NOCASE, so feeds whose URLs differ only in
						// letter case merge into the same stored row.
						Podcast podcast = getPodcastByFeedUrl(entry.getFeedUrl());
						if (podcast == null) {
							// An entry is kept unless initializeWithBlank is set and its team id
							// is 0 or below: team 5 is kept either way, team 0 only when the flag
							// is off.
							if (!initializeWithBlank || (initializeWithBlank && entry.getTeamId() > 0))
								result.add(entry);
						} else {
							// Keep track of some attributes from the local podcast.
							entry.setKey(podcast.getKey());
							// From here the entry carries the stored key and subscription state,
							// whichever branch follows.
							entry.setSubscribed(podcast.isSubscribed());
							// A full refresh happens only when updateRow is set and the stored row
							// either has isComplete() false or a different getTeamId(). Otherwise
							// only the listed fields are compared.
							if (updateRow && (!podcast.isComplete() || podcast.getTeamId() != entry.getTeamId())) {
								podcast.setTeamId(entry.getTeamId());
								podcast.setTitle(entry.getTitle());
								podcast.setType(entry.getType());
								if (!TextUtils.isEmpty(entry.getLanguage()))
									podcast.setLanguage(entry.getLanguage());
								// A new thumbnail is taken only when its bitmap row exists and has
								// a URL, and its download is queued at once.
								if (podcast.getThumbnailId() != entry.getThumbnailId()) {
									NamedItem localFile = getBitmapById(entry.getThumbnailId());
									if (localFile != null && !TextUtils.isEmpty(localFile.getName())) {
										podcast.setThumbnailId(entry.getThumbnailId());
										WebTools.enqueueThumbnailDownload(PodcastAddictApplication.getInstance(), localFile);
									}
								}

								// For unsubscribed podcasts the custom name and description follow the
								// incoming entry. Subscribed podcasts keep their own values,
								// except that an empty description is filled in.
								if (!podcast.isSubscribed()) {
									podcast.setCustomName(entry.getTitle());
									podcast.setDescription(entry.getDescription());
									// A publication date of 0 or less from the entry is ignored
									// and the stored date stays.
									if (entry.getLatestPublicationDate() > 0)
										podcast.setLatestPublicationDate(entry.getLatestPublicationDate());
								} else if (TextUtils.isEmpty(podcast.getDescription())) {
									podcast.setDescription(entry.getDescription());
								}
								// Empty categories or author in the entry never overwrite stored
								// values.
								if (!TextUtils.isEmpty(entry.getCategories()))
									podcast.setCategories(entry.getCategories());
								if (!TextUtils.isEmpty(entry.getAuthor()))
									podcast.setAuthor(entry.getAuthor());
								// Saved while still inside the merge transaction opened above.
								PodcastHelper.savePodcast(podcast, true);
							} else {
								// dirty records whether any compared field changed, so podcasts
								// with no change are not written back.
								boolean dirty = false;
								if (!TextUtils.isEmpty(entry.getLanguage()) && !entry.getLanguage().equals(podcast.getLanguage())) {
									podcast.setLanguage(entry.getLanguage());
									dirty = true;
								}
								// The type only moves to AUDIO or VIDEO; an entry of any other
								// type leaves the stored type alone.
								if (entry.getType() != podcast.getType() && (entry.getType() == MediaType.AUDIO || entry.getType() == MediaType.VIDEO)) {
									podcast.setType(entry.getType());
									dirty = true;
								}
								// Here the stored thumbnail is replaced only when its own bitmap
								// row is missing or has no URL, so a usable local thumbnail is
								// kept even when the entry points elsewhere.
								if (podcast.getThumbnailId() != entry.getThumbnailId()) {
									NamedItem localFile = getBitmapById(podcast.getThumbnailId());
									if (localFile == null || TextUtils.isEmpty(localFile.getName())) {
										podcast.setThumbnailId(entry.getThumbnailId());
										WebTools.enqueueThumbnailDownload(PodcastAddictApplication.getInstance(), getBitmapById(entry.getThumbnailId()));
										dirty = true;
									}
								}
								if (!TextUtils.isEmpty(entry.getCategories()) && !entry.getCategories().equals(podcast.getCategories())) {
									podcast.setCategories(entry.getCategories());
									dirty = true;
								}
								// Unlike the fields above, a non-empty author sets dirty without
								// comparing it with the stored value, so every entry with an
								// author leads to a save.
								if (!TextUtils.isEmpty(entry.getAuthor())) {
									podcast.setAuthor(entry.getAuthor());
									dirty = true;
								}
								if (dirty) {
									PodcastHelper.savePodcast(podcast, true);
								}
							}
						}
					}
					setTransactionSuccessful();
				}
				finally
				{
					endTransaction();
				}
				// Unknown entries join the library after endTransaction, outside the merge
				// transaction but still under listLock.
				if (result != null && !result.isEmpty()) {
					PodcastFactory.addToLibrary(null, result, false);
				}
			}
		}
		return result;
	}

	public Podcast getPodcastByFeedUrl(String feedUrl)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = feedUrl;
		// The comparison ignores case through COLLATE NOCASE; a null URL binds nothing that = can
		// match.
		return CursorMapper.readFirstPodcast(database.query("podcasts", PODCAST_COLUMNS, "feed_url = ? COLLATE NOCASE", whereArgs, null, null, null));
	}

	/**
	 * Teams are matched by getName and getLanguage, which are stored as name and language. New
	 * teams are inserted and returned. An existing team is rewritten only when the incoming
	 * getVersion is larger. The capacity falls back to 100 when the collection is null.
	 */
	public List<MediaFile> insertTeams(Collection<MediaFile> teams)
	{
		List<MediaFile> result = new ArrayList<>(teams == null ? 100 : teams.size());
		PodcastAddictApplication application = PodcastAddictApplication.getInstance();
		if (teams != null && !teams.isEmpty())
		{
			synchronized (bitmapLock)
			{
				try
				{
					beginTransactionCompat();
					for (MediaFile team : teams)
					{
						// The lookup and the insert both happen under bitmapLock and inside the
						// transaction, so another insertTeams call cannot add the same name and
						// language in between.
						MediaFile existing = getTeamByNameAndLanguage(team.getName(), team.getLanguage());
						if (existing == null)
						{
							insertTeam(team);
							result.add(team);
							// A newly inserted team is cached in the application and returned; an
							// updated one is cached but not returned.
							application.cachePodcast(team);
						}
						else
						{
							// The incoming team takes the stored key even when no update follows,
							// so callers always get a team that refers to an existing row.
							team.setKey(existing.getKey());
							// Version decides: an incoming version of 3 against a stored 2
							// rewrites the row, equal or lower versions leave it.
							if (team.getVersion() > existing.getVersion())
							{
								updateTeam(team);
								application.cachePodcast(team);
							}
						}
					}
					setTransactionSuccessful();
				}
				finally
				{
					endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * name and banner_id are the team columns of insertTeam not written here; name stays as the
	 * lookup key together with language.
	 */
	public int updateTeam(MediaFile team)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("home_page", team.getHomePage());
		initialValues.put("store_url", team.getStoreUrl());
		initialValues.put("version", team.getVersion());
		initialValues.put("thumbnail_id", team.getThumbnailId());
		initialValues.put("language", team.getLanguage());
		initialValues.put("last_modification_timestamp", team.getLastModificationTimestamp());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(team.getKey());
		return database.update("teams", initialValues, where, whereArgs);
	}

	public int updatePodcastLatestPublication(long podcastId, long date)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("latest_publication_date", date);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public int updatePodcastType(long podcastId, MediaType type)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("type", type.name());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public int updatePodcastCacheInfo(long podcastId, CodeLabel cacheInfo)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("last_modified", cacheInfo.getCode());
		initialValues.put("etag", cacheInfo.getLabel());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public int markPodcastForUpdate(long podcastId)
	{
		// Defaults to the current time, used when no subscribed podcast is waiting.
		long date = new Date().getTime();
		int toBeUpdated = UpdateStatus.TO_BE_UPDATED.ordinal();
		String query = "select min(update_date) from podcasts where update_status = " + toBeUpdated + " and subscribed_status = 1";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			try {
				// Place the podcast just before the oldest podcast waiting for an update
				if (cursor.moveToFirst() && !cursor.isAfterLast() && !cursor.isNull(0)) {
					// If the oldest waiting podcast has update_date 5000, this one gets 4999 and
					// sorts ahead of it in getPodcastIdsByUpdateStatus.
					date = cursor.getLong(0) - 1;
				}
			} finally {
				cursor.close();
			}
		}

		// A podcast already waiting or not subscribed is left as is and 0 is returned, so marking
		// it again does not move it in the queue.
		String where = "_id = ? and update_status <> " + UpdateStatus.TO_BE_UPDATED.ordinal() + " and subscribed_status = 1";
		ContentValues initialValues = new ContentValues();
		initialValues.put("update_status", UpdateStatus.TO_BE_UPDATED.ordinal());
		initialValues.put("update_date", date);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	/**
	 * Stamps update_date with the current time; returns 0 when the podcast already has this status
	 * or is not subscribed.
	 */
	public int updatePodcastUpdateStatus(long podcastId, UpdateStatus status)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("update_status", status.ordinal());
		initialValues.put("update_date", new Date().getTime());

		String[] whereArgs = new String[2];
		whereArgs[0] = Long.toString(podcastId);
		whereArgs[1] = Integer.toString(status.ordinal());
		return database.update("podcasts", initialValues, UPDATE_PODCAST_WHERE, whereArgs);
	}

	public int updatePodcastsUpdateStatus(Collection<Long> podcastIds, UpdateStatus status) {
		int count = 0;
		if (podcastIds != null) {
			// Returns the size of the collection rather than the rows changed, so podcasts skipped
			// by UPDATE_PODCAST_WHERE are counted too.
			count = podcastIds.size();
			try
			{
				beginTransactionCompat();
				ContentValues initialValues = new ContentValues();
				for (Long podcastId : podcastIds) {
					initialValues.clear();
					initialValues.put("update_status", status.ordinal());
					// Each row reads the clock again, so later ids in the loop can get slightly
					// later dates.
					initialValues.put("update_date", new Date().getTime());
					String[] whereArgs = new String[2];
					whereArgs[0] = Long.toString(podcastId);
					whereArgs[1] = Integer.toString(status.ordinal());
					database.update("podcasts", initialValues, UPDATE_PODCAST_WHERE, whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return count;
	}

	public int updateAllPodcastsUpdateStatus(UpdateStatus status)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("update_status", status.ordinal());
		initialValues.put("update_date", new Date().getTime());
		StringBuilder where = new StringBuilder().append("update_status").append(" <> ? and ").append("subscribed_status").append(" = 1");

		// Touches every subscribed podcast whose status differs from the new one and stamps them
		// all with the same time.
		return database.update("podcasts", initialValues, where.toString(), new String[]{Integer.toString(status.ordinal())});
	}

	/**
	 * The tag argument is read like countPodcasts; the filter only narrows which subscribed
	 * podcasts change status.
	 */
	public int updateFilteredPodcastsStatus(UpdateStatus status, Long tagId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("update_status", status.ordinal());
		initialValues.put("update_date", new Date().getTime());
		StringBuilder where = new StringBuilder().append("update_status").append(" <> ? and ").append("subscribed_status").append(" = 1");

		String[] whereArgs = null;
		if (tagId != null) {
			if (tagId == -1L) {
				where.append(" AND ").append("_id").append(NO_TAG_FILTER_CLAUSE);
			}
			else {
				where.append(" AND ").append("_id").append(TAG_FILTER_CLAUSE);
				// Arguments follow placeholder order: the status for update_status <> ?, then the
				// tag id for TAG_FILTER_CLAUSE.
				whereArgs = new String[]{Integer.toString(status.ordinal()), Long.toString(tagId)};
			}
		}

		// Null and -1 reach here with only the status placeholder to bind, since
		// NO_TAG_FILTER_CLAUSE has none.
		if (whereArgs == null) {
			whereArgs = new String[]{Integer.toString(status.ordinal())};
		}
		return database.update("podcasts", initialValues, where.toString(), whereArgs);
	}

	public void updatePodcastsSubscribed(List<Podcast> list) {
		try
		{
			beginTransactionCompat();
			for (Podcast podcast : list) {
				setPodcastSubscribed(podcast.getKey(), podcast.isSubscribed());
			}
			setTransactionSuccessful();
		}
		finally
		{
			endTransaction();
		}
	}

	/**
	 * Returns the rows changed; unlike setEpisodeSeen there is no test on the current value, so a
	 * podcast already in that state still counts 1.
	 */
	public int setPodcastSubscribed(long podcastId, boolean status)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("subscribed_status", status ? 1 : 0);
		// Reset the completion flag after unsubscription
		if (!status)
		{
			// A cleared is_complete makes the next mergePodcasts with updateRow refresh this row
			// fully.
			initialValues.put("is_complete", 0);
		}

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, "_id = ?", whereArgs);
	}

	/**
	 * A null value writes nothing and returns 0; an empty string is written.
	 */
	public int updatePodcastFlattr(long podcastId, String flattr)
	{
		String where = "_id = ?";
		int ret = 0;
		if (flattr != null)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("flattr", flattr);

			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(podcastId);
			ret = database.update("podcasts", initialValues, where, whereArgs);
		}
		return ret;
	}

	/**
	 * Sums the per-podcast results of setPodcastSubscribed inside one transaction.
	 */
	public long setPodcastsSubscribed(Collection<Long> podcasts, boolean status)
	{
		long modificationNb = 0;
		if (podcasts != null)
		{
			try
			{
				beginTransactionCompat();
				for (Long id : podcasts)
				{
					modificationNb += setPodcastSubscribed(id, status);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return modificationNb;
	}

	public List<Episode> getEpisodesOfPodcast(long podcastId)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		// Summary columns only, newest row id first.
		return CursorMapper.readEpisodes(database.query("episodes", EPISODE_SUMMARY_COLUMNS, "podcast_id = ?", whereArgs, null, null, "_id desc"), false);
	}

	public List<Long> getEpisodeIdsOfPodcast(long podcastId)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return CursorMapper.readIds(database.query("episodes", new String[]{"_id"}, "podcast_id = ?", whereArgs, null, null, "_id desc"));
	}

	public Cursor queryTeamsByLanguageAndName(String likeName)
	{
		StringBuilder sql = new StringBuilder();
		// Only teams whose language appears in supported_languages.short_name are returned.
		sql.append("language").append(" in (SELECT ").append("short_name").append(" FROM ").append("supported_languages").append(")");
		// The name pattern is built like buildSearchClause, spaces becoming % and the literal
		// quoted and inlined.
		if (!TextUtils.isEmpty(likeName)) {
			sql.append(" AND ").append("name").append(" LIKE ");
			DatabaseUtils.appendEscapedSQLString(sql, "%" + likeName.replaceAll(" ", "%") + "%");
		}
		return database.query("teams", TEAM_COLUMNS, sql.toString(), null, null, null, "name COLLATE NOCASE");
	}

	/**
	 * Retrieve the list of Team that can be found in the database
	 * @return a list of Team
	 */
	public List<MediaFile> getAllTeams()
	{
		// Passing null drops the name filter, so all teams in supported languages come back by
		// name.
		return CursorMapper.readAllTeams(queryTeamsByLanguageAndName(null));
	}

	public Cursor queryTags()
	{
		return database.query("tags", TAG_COLUMNS, null, null, null, null, "name COLLATE NOCASE");
	}

	/**
	 * Retrieve the list of Tag that can be found in the database
	 * @return a list of Tag
	 */
	public List<Tag> getAllTags()
	{
		return CursorMapper.readAllTags(queryTags());
	}

	/**
	 * Return the Team identified by the given name and language
	 * @param name - name of the team
	 * @param language - language of the team
	 * @return the Team
	 */
	public MediaFile getTeamByNameAndLanguage(String name, String language)
	{
		MediaFile team = null;
		String[] whereArgs = new String[2];
		whereArgs[0] = name;
		// A null language is searched as the empty string, since = ? bound to NULL would match no
		// row.
		whereArgs[1] = TextHelper.nullToEmpty(language);
		Cursor cursor = database.query("teams", TEAM_COLUMNS, "name = ? AND language = ?", whereArgs, null, null, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					team = CursorMapper.toTeam(cursor);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return team;
	}

	/**
	 * Return the Tag identified by the given name
	 * @param name - name of the tag
	 * @return the Tag
	 */
	public Tag getTagByName(String name)
	{
		Tag tag = null;
		String[] whereArgs = new String[1];
		whereArgs[0] = name;
		Cursor cursor = database.query("tags", TAG_COLUMNS, "name = ?", whereArgs, null, null, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					tag = CursorMapper.toTag(cursor);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return tag;
	}

	public Cursor queryEpisodesOfPodcast(long podcastId, String whereClause)
	{
		// Hiding seen episodes is read from preferences here rather than passed in.
		boolean onlyUnseen = AppPreferences.isHideSeenEpisodes();
		StringBuilder selection = new StringBuilder().append("podcast_id").append(" = ?");
		if (onlyUnseen) {
			if (!TextUtils.isEmpty(selection.toString())) {
				selection.append(" AND ");
			}
			selection.append("seen_status = 0");
		}
		// whereClause follows AND unchanged and must hold no placeholder, because only the podcast
		// id is bound.
		if (!TextUtils.isEmpty(whereClause)) {
			selection.append(" AND ").append(whereClause);
		}

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.query("episodes", EPISODE_SUMMARY_COLUMNS, selection.toString(), whereArgs, null, null, getEpisodeSortOrder(podcastId));
	}

	/**
	 * Most orders end with publication_date and _id so equal primary values still sort in a fixed
	 * order; preference values without a case fall to ascending publication date.
	 */
	public static String getEpisodeSortOrder(long podcastId) {
		String sortOrder;
		switch (AppPreferences.getEpisodeSorting(podcastId)) {
			case SORT_BY_PUBLICATION_DATE_ASC:
				sortOrder = "publication_date desc, _id desc";
				break;
			case SORT_BY_NAME_ASC:
				sortOrder = "name asc, publication_date asc, _id asc";
				break;
			case SORT_BY_NAME_DESC:
				sortOrder = "name desc, publication_date desc, _id desc";
				break;
			case SORT_BY_DURATION_ASC:
				sortOrder = "duration_ms asc, publication_date asc, _id asc";
				break;
			case SORT_BY_DURATION_DESC:
				sortOrder = "duration_ms desc, publication_date desc, _id desc";
				break;
			case SORT_BY_REMAINING_TIME_ASC:
				// Remaining time is computed in SQL: duration_ms 60000 with position_to_resume
				// 20000 sorts as 40000.
				sortOrder = " (duration_ms - position_to_resume) asc, duration_ms asc";
				break;
			case SORT_BY_REMAINING_TIME_DESC:
				sortOrder = " (duration_ms - position_to_resume) desc, duration_ms desc";
				break;
			case SORT_BY_SIZE_ASC:
				sortOrder = "size asc, publication_date asc, _id asc";
				break;
			case SORT_BY_SIZE_DESC:
				sortOrder = "size desc, publication_date desc, _id desc";
				break;
			case SORT_BY_DOWNLOAD_DATE_ASC:
				sortOrder = "downloaded_date desc, publication_date desc, _id desc";
				break;
			case SORT_BY_DOWNLOAD_DATE_DESC:
				sortOrder = "downloaded_date asc, publication_date asc, _id asc";
				break;
			case SORT_BY_RATING_ASC:
				sortOrder = "rating asc, publication_date desc, _id desc";
				break;
			case SORT_BY_RATING_DESC:
				sortOrder = "rating desc, publication_date desc, _id desc";
				break;
			default:
				sortOrder = "publication_date asc, _id asc";
				break;
		}
		return sortOrder;
	}

	public Episode getEpisodeById(long episodeId)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return CursorMapper.readFirstEpisode(database.query("episodes", EPISODE_COLUMNS, "_id = ?", whereArgs, null, null, null));
	}

	public Podcast getPodcastById(long podcastId)
	{
		Podcast podcast = null;
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		// Reads through readAllPodcasts and keeps the first element, null when no row has this id.
		List<Podcast> podcasts = CursorMapper.readAllPodcasts(database.query("podcasts", PODCAST_COLUMNS, "_id = ?", whereArgs, null, null, null));
		if (podcasts.size() > 0) {
			podcast = podcasts.get(0);
		}
		return podcast;
	}

	public Tag getTagById(long id)
	{
		Tag item = null;
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(id);
		List<Tag> items = CursorMapper.readAllTags(database.query("tags", TAG_COLUMNS, "_id = ?", whereArgs, null, null, null));
		if (items.size() > 0) {
			item = items.get(0);
		}
		return item;
	}

	public boolean hasSubscribedPodcasts() {
		return CursorMapper.countRowsWhere(database, "podcasts", "subscribed_status = 1") > 0L;
	}

	public long countEpisodesOfPodcast(long podcastId) {
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return CursorMapper.countRows(database, "episodes", "podcast_id = ?", whereArgs);
	}

	public long countEpisodesBySeenOfPodcast(long podcastId, boolean seen)
	{
		StringBuilder where = new StringBuilder().append("podcast_id").append(" = ? and ").append("seen_status").append(" = ?");
		String[] whereArgs = new String[2];
		whereArgs[0] = Long.toString(podcastId);
		whereArgs[1] = seen ? "0" : "1";

		return CursorMapper.countRows(database, "episodes", where.toString(), whereArgs);
	}

	/**
	 * Joins episodes to podcasts instead of using SUBSCRIBED_EPISODE_FILTER, so the podcast with
	 * id -99 is not admitted here unless subscribed.
	 */
	public long countNewEpisodesOfSubscribed() {
		final StringBuilder query = new StringBuilder()
				.append("select count(*) from ")
				.append("episodes")
				.append(" E, ")
				.append("podcasts")
				.append(" P where E.").append("new_status").append(" = 1 and P.").append("_id")
				.append(" = E.").append("podcast_id")
				.append(" and P.").append("subscribed_status").append(" = 1");

		SQLiteStatement sqLiteStatement = database.compileStatement(query.toString());
		try {
			return sqLiteStatement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			return 0L;
		} finally {
			sqLiteStatement.close();
		}
	}

	/**
	 * Sums the per-episode results, so episodes already in the requested state add nothing.
	 */
	public long setEpisodesSeen(Collection<Long> episodeIds, boolean newStatus)
	{
		long modificationNb = 0;
		if (episodeIds != null)
		{
			try
			{
				beginTransactionCompat();
				for (Long id : episodeIds)
				{
					modificationNb += setEpisodeSeen(id, newStatus);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return modificationNb;
	}

	public long setEpisodeSeen(long episodeId, boolean newStatus)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("seen_status", newStatus);
		// Marking seen also clears new_status; marking unseen leaves it as it is.
		if (newStatus)
		{
			initialValues.put("new_status", false);
		}

		// The <> guard turns the update into a no-op returning 0 when the episode already has the
		// requested status.
		String where = "_id = ? and seen_status <> " + (newStatus ? 1 : 0);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	/**
	 * EpisodeHelper.removeFromSmallCache runs inside the same transaction, before any position is
	 * reset.
	 */
	public long resetPositionsToResume(Collection<Long> episodeIds)
	{
		long modificationNb = 0;
		if (episodeIds != null)
		{
			try
			{
				beginTransactionCompat();
				EpisodeHelper.removeFromSmallCache(episodeIds);

				// Counts only ids that match a row; unknown ids add 0.
				for (Long id : episodeIds)
				{
					modificationNb += resetPositionToResume(id);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return modificationNb;
	}

	public long resetPositionToResume(long episodeId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("position_to_resume", 0);

		String where = "_id = ?";

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	/**
	 * Same guard as setEpisodeSeen applied to every episode of one podcast, returning how many
	 * flipped.
	 */
	public long setPodcastEpisodesSeen(long podcastId, boolean newStatus)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("seen_status", newStatus);
		if (newStatus)
		{
			initialValues.put("new_status", 0);
		}

		String where = "podcast_id = ? and seen_status <> " + (newStatus ? 1 : 0);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateDownloadStatus(Collection<Long> ids, DownloadStatus status)
	{
		int updateCount = 0;
		if (ids != null)
		{
			try
			{
				beginTransactionCompat();
				boolean notDownloaded = status == DownloadStatus.NOT_DOWNLOADED;
				// NOT_DOWNLOADED writes download date 0 for every id; other statuses start at the
				// current time.
				long timestamp = notDownloaded ? 0 : new Date().getTime();
				for (Long id : ids)
				{
					updateCount += updateEpisodeDownloadStatus(id, status, timestamp);
					// Keep the download dates distinct so that the list order is preserved
					if (!notDownloaded) {
						// Three ids at time T get T, T+1000 and T+2000, so sorting by
						// downloaded_date gives back the list order.
						timestamp += 1000;
					}
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return updateCount;
	}

	public int resetInProgressDownloads()
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("downloaded_status", DownloadStatus.DOWNLOAD_IN_PROGRESS.name());

		String where = DOWNLOADED_WHERE + " AND " + SUBSCRIBED_EPISODE_FILTER;

		return database.update("episodes", initialValues, where, null);
	}

	/**
	 * Update the download status of the episode having the given id
	 *
	 * @param episodeId - the id of the episode to update
	 * @param status    - the new download status
	 * @param timestamp - the download date, or -1 to leave it unchanged
	 * @return the number of row affected
	 */
	public int updateEpisodeDownloadStatus(long episodeId, DownloadStatus status, long timestamp)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("downloaded_status", status.name());
		// Going back to NOT_DOWNLOADED also empties local_file_name, so the episode no longer
		// names a file.
		if (DownloadStatus.NOT_DOWNLOADED == status)
		{
			initialValues.put("local_file_name", "");
		}

		// -1 leaves downloaded_date untouched; any other value, 0 included, is written.
		if (timestamp != -1) {
			initialValues.put("downloaded_date", timestamp);
		}

		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodeRating(long episodeId, double rating)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("rating", rating);

		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodeContent(long episodeId, String content)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("content", content);

		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodesFavorite(List<Long> episodeIds, boolean favorite)
	{
		int ret = 0;
		// A null or empty list returns 0 without opening a transaction.
		if (episodeIds != null && !episodeIds.isEmpty())
		{
			try
			{
				beginTransactionCompat();
				for (Long id : episodeIds)
				{
					ContentValues initialValues = new ContentValues();
					initialValues.put("favorite", favorite);

					String where = "_id = ?";
					String[] whereArgs = new String[1];
					whereArgs[0] = Long.toString(id);
					ret += database.update("episodes", initialValues, where, whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return ret;
	}

	public int updateEpisodeNewStatus(long episodeId, boolean newStatus)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("new_status", newStatus);

		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateAllEpisodesNewStatus(boolean newStatus)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("new_status", newStatus);
		// Only episodes of subscribed podcasts or podcast -99 whose flag differs are changed, and
		// the result says how many flipped.
		StringBuilder where = new StringBuilder().append("new_status").append(" <> ").append(newStatus ? "1" : "0").append(" and ").append(SUBSCRIBED_EPISODE_FILTER);
		return database.update("episodes", initialValues, where.toString(), null);
	}

	public void insertEpisodes(Collection<Episode> episodes, boolean ignoreErrors)
	{
		if (episodes != null)
		{
			try
			{
				beginTransactionCompat();
				for (Episode episode : episodes)
				{
					ContentValues initialValues = buildEpisodeValues(episode);
					// SQLiteDatabase.insert returns -1 instead of throwing on a failed row, so
					// such an episode gets key -1 and the batch still commits.
					episode.setKey(database.insert("episodes", null, initialValues));
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	public long insertTeam(MediaFile team)
	{
		long teamId = -1;
		if (team != null)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", team.getName());
			initialValues.put("home_page", team.getHomePage());
			initialValues.put("thumbnail_id", team.getThumbnailId());
			initialValues.put("store_url", team.getStoreUrl());
			initialValues.put("version", team.getVersion());
			initialValues.put("language", team.getLanguage());
			initialValues.put("last_modification_timestamp", team.getLastModificationTimestamp());
			// banner_id always starts at -1, and updateTeam never changes it.
			initialValues.put("banner_id", -1L);
			teamId = database.insert("teams", null, initialValues);
			team.setKey(teamId);
		}
		return teamId;
	}

	public long countUnseenSubscribedEpisodes()
	{
		// Unlike SUBSCRIBED_EPISODE_FILTER, this exists test makes no exception for podcast -99.
		StringBuilder where = new StringBuilder().append("seen_status").append(" = 0 and exists (select 1 from ").append("podcasts").append(" where ").append("subscribed_status").append(" = 1 and ").append("_id").append(" = ").append("podcast_id").append(")");
		return CursorMapper.countRowsWhere(database, "episodes", where.toString());
	}

	public Set<String> getGuidsOfPodcast(long podcastId)
	{
		Set<String> result = new HashSet<>();
		// Null guids are excluded in SQL and duplicates collapse in the HashSet.
		StringBuilder where = new StringBuilder().append("podcast_id").append(" = ? and ").append("guid").append(" is not null");
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		Cursor cursor = database.query("episodes", new String[]{"guid"}, where.toString(), whereArgs, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				result.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	public DownloadStatus getEpisodeDownloadStatus(long episodeId)
	{
		// A missing episode yields NOT_DOWNLOADED.
		DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		Cursor cursor = database.query("episodes", new String[]{"downloaded_status"}, "_id = ?", whereArgs, null, null, null);
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				// valueOf throws IllegalArgumentException if the stored text is not a
				// DownloadStatus name.
				status = DownloadStatus.valueOf(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return status;
	}

	public String getEpisodeLocalFileName(long episodeId)
	{
		String ret = "";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		Cursor cursor = database.query("episodes", new String[]{"local_file_name"}, "_id = ?", whereArgs, null, null, null);
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				ret = cursor.getString(0);
			}
			else
			{
				// A missing episode is reported to CrashReporter, and the empty string is returned
				// instead of throwing.
				Exception e = new Exception("Failed to retrieve episode in Db while trying to retrieve localFileName");
				CrashReporter.report(e);
			}
		}
		finally
		{
			cursor.close();
		}
		return ret;
	}

	public void insertComments(Collection<EpisodeSummary> items)
	{
		if (items != null && !items.isEmpty())
		{
			try
			{
				beginTransactionCompat();
				for (EpisodeSummary item : items)
				{
					ContentValues initialValues = new ContentValues();
					initialValues.put("episode_id", item.getEpisodeId());
					initialValues.put("podcast_id", item.getPodcastId());
					initialValues.put("title", item.getTitle());
					initialValues.put("creator", item.getAuthor());
					initialValues.put("link", item.getUrl());
					initialValues.put("pubdate", item.getPubDate());
					initialValues.put("guid", item.getGuid());
					initialValues.put("description", item.getDescription());
					initialValues.put("content", item.getContent());
					initialValues.put("new_status", item.isNew());
					// Each comment item receives its new row id, or -1 when the insert failed.
					item.setKey(database.insert("comments", null, initialValues));
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	public Cursor queryCommentsOfEpisode(long episodeId)
	{
		// The comment order preference flips between newest and oldest first by pubdate.
		String orderBy = AppPreferences.isCommentRevertDisplay() ? "pubdate" + " DESC" : "pubdate";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.query("comments", COMMENT_COLUMNS, "episode_id = ?", whereArgs, null, null, orderBy);
	}

	public List<EpisodeSummary> getCommentsOfEpisode(long episodeId) {
		return CursorMapper.readComments(queryCommentsOfEpisode(episodeId));
	}

	public boolean hasNewComments(long episodeId)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		// True as soon as one comment of the episode still has new_status 1.
		return CursorMapper.countRows(database, "comments", NEW_EPISODE_WHERE, whereArgs) > 0L;
	}

	public Set<String> getCommentGuidsOfEpisode(long episodeId)
	{
		Set<String> result = new HashSet<>();
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		Cursor cursor = database.query("comments", new String[]{"guid"}, COMMENT_GUID_WHERE, whereArgs, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				result.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	public long getLatestCommentDate(long episodeId)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return DatabaseUtils.longForQuery(database, LATEST_COMMENT_QUERY, whereArgs);
	}

	public int updateCommentNewStatus(long commentId, boolean newStatus)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("new_status", newStatus);

		// The <> guard returns 0 when the comment already has the requested flag.
		String where = "_id = ? and new_status <> " + (newStatus ? 1 : 0);
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(commentId);
		return database.update("comments", initialValues, where, whereArgs);
	}

	public int clearCommentsNewStatusOfEpisode(long episodeId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("new_status", false);

		String where = "episode_id = ? and new_status <> 0";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("comments", initialValues, where, whereArgs);
	}

	public int clearCommentsNewStatusOfPodcast(long podcastId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("new_status", false);

		String where = "podcast_id = ? and new_status <> 0";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("comments", initialValues, where, whereArgs);
	}

	public int clearCommentsNewStatus(Long tagId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("new_status", false);

		// With a null tag every new comment is cleared; -1 and tag ids narrow it by podcast.
		String where = "new_status <> 0 ";
		// The tag id is inlined through String.format rather than bound, so update receives no
		// arguments.
		if (tagId != null) {
			if (tagId == -1L) {
				where += " and podcast_id" + NO_TAG_FILTER_CLAUSE;
			} else {
				where += " and podcast_id" + String.format(TAG_FILTER_FORMAT, tagId);
			}
		}

		return database.update("comments", initialValues, where, null);
	}

	public int markAllPodcastsDone()
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("update_status", UpdateStatus.DONE.ordinal());
		initialValues.put("update_date", new Date().getTime());

		// Unlike the status updates above, this ignores subscription and touches every podcast not
		// already DONE.
		String where = "update_status <> " + UpdateStatus.DONE.ordinal();
		return database.update("podcasts", initialValues, where, null);
	}

	public long getOrInsertBitmapId(String url) {
		long id = -1;
		// Empty URLs and the text null in any letter case return -1 without querying.
		if (!TextUtils.isEmpty(url) && "null".compareToIgnoreCase(url) != 0) {
			// Lookup and storage both use the normalized URL, so two spellings that normalize to
			// the same string share one bitmap row.
			String normalizedUrl = WebTools.normalizeEpisodeUrl(url, true);
			NamedItem bitmap = getBitmapByUrl(normalizedUrl);
			if (bitmap == null) {
				NamedItem newBitmap = new NamedItem();
				newBitmap.setName(normalizedUrl);
				id = insertBitmap(newBitmap);
			} else {
				id = bitmap.getKey();
			}
		}
		return id;
	}

	public long getOrInsertBitmap(NamedItem bitmap) {
		long id = -1;
		if (bitmap != null) {
			// The item's name is looked up as given, without the normalization getOrInsertBitmapId
			// applies.
			NamedItem localFile = getBitmapByUrl(bitmap.getName());
			id = localFile == null ? insertBitmap(bitmap) : localFile.getKey();
		}
		return id;
	}

	private NamedItem getBitmapByUrl(String url)
	{
		NamedItem localFile = null;
		// An empty URL returns null without querying.
		if (!TextUtils.isEmpty(url)) {
			String[] whereArgs = new String[1];
			whereArgs[0] = url;
			Cursor cursor = database.query("bitmaps", BITMAP_COLUMNS, "url =  ?", whereArgs, null, null, null);
			try
			{
				if (cursor.moveToFirst())
				{
					localFile = CursorMapper.toLocalFile(cursor);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return localFile;
	}

	public NamedItem getBitmapById(long id)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(id);
		Cursor cursor = database.query("bitmaps", BITMAP_COLUMNS, "_id =  ?", whereArgs, null, null, null);
		try
		{
			// Null when no bitmap has this id, so callers test before reading the name.
			return cursor.moveToFirst() ? CursorMapper.toLocalFile(cursor) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	public int updateBitmap(NamedItem localFile)
	{
		int ret = 0;
		if (localFile != null)
		{
			String where = "_id = ?";
			ContentValues initialValues = new ContentValues();
			// Same field mapping as insertBitmap: url goes to local_file and isEnabled to
			// is_downloaded; the url column itself is not rewritten.
			initialValues.put("local_file", localFile.getUrl());
			initialValues.put("is_downloaded", localFile.isEnabled());

			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(localFile.getKey());
			ret = database.update("bitmaps", initialValues, where, whereArgs);
		}
		return ret;
	}

	public List<Episode> getEpisodesByDownloadStatus(long podcastId, DownloadStatus status)
	{
		String statusVal = status.name();
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		// The status name is inlined as a quoted literal; most recent download first.
		return CursorMapper.readEpisodes(database.query("episodes", EPISODE_SUMMARY_COLUMNS, "podcast_id = ? and downloaded_status = '" + statusVal + "'", whereArgs, null, null, "downloaded_date desc"), false);
	}

	public int deleteEpisodesOfPodcast(long podcastId) {
		String where = "podcast_id" + " = ?";
		String[] whereArgs = new String[]{String.valueOf(podcastId)};
		return database.delete("episodes", where, whereArgs);
	}

	public int deleteCommentsOfPodcast(long podcastId) {
		String where = "podcast_id" + " = ?";
		String[] whereArgs = new String[]{String.valueOf(podcastId)};
		return database.delete("comments", where, whereArgs);
	}

	public int deletePodcast(long id) {
		// Tag relations go first; episodes and comments of the podcast have their own delete
		// methods and are not touched here.
		deleteTagRelationsOfPodcast(id);
		String where = "_id" + " = ?";
		String[] whereArgs = new String[]{String.valueOf(id)};
		return database.delete("podcasts", where, whereArgs);
	}

	public List<Long> getEpisodeIdsByDownloadStatus(DownloadStatus status)
	{
		String statusVal = status.name();
		return CursorMapper.readIds(database.query("episodes", new String[]{"_id"}, "downloaded_status = '" + statusVal + "'", null, null, null, "downloaded_date asc"));
	}

	@TargetApi(11)
	public void beginTransactionCompat() {
		// beginTransactionNonExclusive starts an IMMEDIATE transaction, letting other connections
		// keep reading while this one writes; older platforms fall back to beginTransaction.
		// Android transactions nest, and an inner end without setTransactionSuccessful fails the
		// outer one, which is how replacePlaylist can call addToPlaylist inside its own
		// transaction.
		if (PodcastAddictApplication.honeycombOrLater) {
			database.beginTransactionNonExclusive();
		} else {
			database.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		// Commits when setTransactionSuccessful was called since the matching begin, otherwise
		// rolls back; the methods here call it from finally blocks so an exception still ends the
		// transaction.
		database.endTransaction();
	}

	public int updateEpisodeSize(long episodeId, long size) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("size", size);

		String where = "_id" + " = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodeType(long episodeId, String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("type", type);

		String where = "_id" + " = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodeLocalFileName(long episodeId, String localFileName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("local_file_name", localFileName);

		String where = "_id" + " = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public long countEpisodesNewAndSeen(boolean seen) {
		StringBuilder where = new StringBuilder().append("seen_status").append(" = ? and ").append("new_status").append(" = 1");
		String[] whereArgs = new String[1];
		whereArgs[0] = seen ? "0" : "1";

		return CursorMapper.countRows(database, "episodes", where.toString(), whereArgs);
	}

	public long countDownloadedUnseenSubscribed(boolean newStatus)
	{
		StringBuilder where = new StringBuilder().append("downloaded_status").append(" = '").append(DownloadStatus.DOWNLOADED.name()).append("' and ").append("seen_status").append(" = ? and ").append("podcast_id").append(" in (select ").append("_id").append(" from ").append("podcasts").append(" where ").append("subscribed_status").append(" = 1)");

		String[] whereArgs = new String[1];
		whereArgs[0] = newStatus ? "0" : "1";

		return CursorMapper.countRows(database, "episodes", where.toString(), whereArgs);
	}

	public void analyzeAndVacuum()
	{
		try
		{
			// Held under instanceLock so it cannot overlap a restore, export or open and close
			// step.
			synchronized (instanceLock)
			{
				// ANALYZE refreshes the query planner statistics and VACUUM rebuilds the file;
				// VACUUM fails inside an open transaction, and that error, like any other here, is
				// swallowed.
				database.execSQL("ANALYZE");
				database.execSQL("VACUUM");
			}
		}
		catch (Exception e)
		{
			// Maintenance is optional, failures are ignored
		}
	}

	public int updateEpisodeCommentsCacheInfo(long itemId, CodeLabel cacheInfo)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("comments_last_modified", cacheInfo.getCode());
		initialValues.put("comments_etag", cacheInfo.getLabel());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(itemId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public long countNewCommentsOfPodcast(long id) {
		StringBuilder where = new StringBuilder().append("podcast_id").append(" = ? and ").append("new_status").append(" = 1");
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(id);

		return CursorMapper.countRows(database, "comments", where.toString(), whereArgs);
	}

	/**
	 * The tag argument is read like clearCommentsNewStatus, the id inlined through String.format.
	 */
	public long countNewCommentsOfPodcastOrAll(Long tagId) {
		String where = "new_status = 1 ";
		if (tagId != null) {
			if (tagId == -1L) {
				where += " and podcast_id" + NO_TAG_FILTER_CLAUSE;
			} else {
				where += " and podcast_id" + String.format(TAG_FILTER_FORMAT, tagId);
			}
		}
		return CursorMapper.countRowsWhere(database, "comments", where);
	}

	public int updateEpisodePosition(long episodeId, int positionInMs) {
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("position_to_resume", positionInMs);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodeDuration(Episode episode) {
		int result = 0;
		if (episode != null) {
			ContentValues initialValues = new ContentValues();
			// Both representations of the duration are written together so the millisecond value
			// and the text stay in step.
			initialValues.put("duration_ms", episode.getDuration());
			initialValues.put("duration", episode.getDurationText());

			String where = "_id = ?";
			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(episode.getKey());
			result = database.update("episodes", initialValues, where, whereArgs);
		}
		return result;
	}

	public int updateEpisodeThumbnail(long episodeId, long thumbnailId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("thumbnail_id", thumbnailId);
		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updateEpisodeCreator(long episodeId, String creator) {
		ContentValues initialValues = new ContentValues();
		// A null creator is stored as the empty string.
		initialValues.put("creator", TextHelper.nullToEmpty(creator));
		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public int updatePodcastInitialized(long podcastId, boolean initialized) {
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("initialized_status", initialized);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public int updatePodcastCharset(long podcastId, String charset) {
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("CHARSET", charset);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public List<Long> getUnseenNotDownloadedEpisodes(long podcastId)
	{
		String statusVal = DownloadStatus.NOT_DOWNLOADED.name();
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		// download_url <> '' also drops NULL URLs, since a comparison with NULL is never true; the
		// old-first preference is read per podcast.
		return CursorMapper.readIds(database.query("episodes", new String[]{"_id"}, "podcast_id = ? and downloaded_status = '" + statusVal + "' and seen_status = 0 and download_url <> ''", whereArgs, null, null, AppPreferences.isDownloadOldEpisodesFirst(podcastId) ? "publication_date asc, _id asc" : "publication_date desc, _id desc"));
	}

	public List<Long> getEpisodeIdsForPlaylist(long id, PlaylistType type, boolean includedUndownloaded) {
		// Any playlist type other than PLAYLIST_VIDEO selects audio episodes.
		MediaType mediaType = (type == PlaylistType.PLAYLIST_VIDEO ? MediaType.VIDEO : MediaType.AUDIO);
		// The id is matched against podcast_id, and the type test is a case-insensitive substring
		// match on the MediaType's string form.
		String where = "podcast_id" + " = ? and " + "seen_status" + " = 0 and " + "download_url" + " <> ''" + " and UPPER(" + "type" + ") like '%" + mediaType + "%'";
		// Undownloaded episodes are kept when the caller asks for them or when streaming is
		// enabled for smart playlists.
		if (!includedUndownloaded && !AppPreferences.isSmartPlaylistStreamingEnabled()) {
			where += " and " + "downloaded_status" + " = '" + DownloadStatus.DOWNLOADED.name() + "'";
		}

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(id);
		String order = AppPreferences.isSmartPlaylistOlderFirst() ? " asc" : " desc";
		return CursorMapper.readIds(database.query("episodes", new String[]{"_id"}, where, whereArgs, null, null, "publication_date" + order));
	}

	public int removeFromAudioPlaylist(List<Long> episodeIds) {
		return removePlaylistEntries(PlaylistType.PLAYLIST_AUDIO, episodeIds, -1);
	}

	public int removeFromVideoPlaylist(List<Long> episodeIds) {
		return removePlaylistEntries(PlaylistType.PLAYLIST_VIDEO, episodeIds, -1);
	}

	/**
	 * Only rows with this exact filter value are removed; the audio and video callers pass -1.
	 * Remaining ranks are not renumbered, so gaps can appear while order by rank still holds.
	 */
	private int removePlaylistEntries(PlaylistType type, List<Long> episodeIds, int filter) {
		int count = 0;
		if (episodeIds != null) {
			String[] whereArgs = new String[3];
			try
			{
				beginTransactionCompat();
				whereArgs[0] = Integer.toString(type.ordinal());
				whereArgs[1] = Integer.toString(filter);
				String where = "type" + " = ? and " + "filter" + " = ? AND " + "id" + " = ?";
				for (long id : episodeIds) {
					whereArgs[2] = Long.toString(id);
					// Sums the deleted rows, so ids absent from the playlist add 0.
					count += database.delete("ordered_list", where, whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return count;
	}

	public void addToAudioPlaylist(List<Long> episodeIds) {
		addToPlaylist(PlaylistType.PLAYLIST_AUDIO, episodeIds);
	}

	public void addToVideoPlaylist(List<Long> episodeIds) {
		addToPlaylist(PlaylistType.PLAYLIST_VIDEO, episodeIds);
	}

	/**
	 * Append the given episodes at the end of the playlist of the given type
	 * @param type - the playlist type
	 * @param episodeIds - the episodes to append
	 */
	public void addToPlaylist(PlaylistType type, List<Long> episodeIds) {
		if (episodeIds != null) {
			try
			{
				beginTransactionCompat();
				// The current maximum is read inside the transaction, so the ranks of the inserts
				// below continue from it: with a maximum of 7, three ids get 8, 9 and 10.
				long maxRank = getMaxPlaylistRank(type);
				for (long id : episodeIds) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("type", type.ordinal());
					initialValues.put("rank", ++maxRank);
					initialValues.put("id", id);
					database.insert("ordered_list", null, initialValues);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	private long getMaxPlaylistRank(PlaylistType type) {
		String query = "select distinct max(" + "rank" + ") from " + "ordered_list" + " where " + "type" + " = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(type.ordinal());
		return DatabaseUtils.longForQuery(database, query, whereArgs);
	}

	public void cleanupPlaylists()
	{
		try
		{
			beginTransactionCompat();
			// Only the three episode playlist types are cleaned; suggestion lists and other
			// ordered_list types stay. Podcast -99 is exempt from the first two deletes but not
			// from the third.
			String where = "type in (" + PlaylistType.PLAYLIST.ordinal() + ", " + PlaylistType.PLAYLIST_AUDIO.ordinal() + ", " + PlaylistType.PLAYLIST_VIDEO.ordinal() + ")";

			// Remove virtual episodes that are not downloaded
			database.execSQL("DELETE FROM ordered_list where " + where + " and id in (select _id from episodes where is_virtual = 1 and downloaded_status <> '" + DownloadStatus.DOWNLOADED.name() + "' and podcast_id <> -99)");

			// Remove episodes that are no more subscribed to.
			database.execSQL("DELETE FROM ordered_list where " + where + " and exists (select 1 from episodes E, podcasts P where E._id = id AND E.podcast_id = P._id AND P.subscribed_status = 0 AND P._id <> -99)");

			// Remove episodes that do no longer exist.
			database.execSQL("DELETE FROM ordered_list where " + where + " and not exists (select 1 from episodes E , podcasts P where P._id = E.podcast_id and E._id = id)");

			setTransactionSuccessful();
		}
		finally
		{
			endTransaction();
		}
	}

	public List<Long> getAudioPlaylistIds() {
		return getPlaylistIds(PlaylistType.PLAYLIST_AUDIO);
	}

	public List<Long> getVideoPlaylistIds() {
		return getPlaylistIds(PlaylistType.PLAYLIST_VIDEO);
	}

	public List<Long> getPlaylistIds(PlaylistType type)
	{
		return CursorMapper.readIds(database.query("ordered_list", new String[]{"id"}, "type = ?", new String[]{Integer.toString(type.ordinal())}, null, null, "rank"));
	}

	public Cursor queryAudioPlaylistEpisodes()
	{
		return queryPlaylistEpisodes(PlaylistType.PLAYLIST_AUDIO);
	}

	public Cursor queryVideoPlaylistEpisodes()
	{
		return queryPlaylistEpisodes(PlaylistType.PLAYLIST_VIDEO);
	}

	public Cursor queryPlaylistEpisodes(PlaylistType type)
	{
		StringBuilder selectQuery = new StringBuilder("select ");
		// Every summary column is prefixed with E. because ordered_list also has a type column;
		// the playlist type ordinal is inlined.
		for (int i = 0; i < EPISODE_SUMMARY_COLUMNS.length; i++)
		{
			if (i == 0)
			{
				selectQuery.append("E.");
			}
			else
			{
				selectQuery.append(", E.");
			}
			selectQuery.append(EPISODE_SUMMARY_COLUMNS[i]);
		}
		// Result rows follow the playlist rank, not any episode column.
		selectQuery.append(" from ").append("episodes").append(" E, ").append("ordered_list").append(" P where E.").append("_id").append(" = P.").append("id").append(" and P.").append("type").append(" = ").append(type.ordinal()).append(" order by P.").append("rank");
		return database.rawQuery(selectQuery.toString(), null);
	}

	public int updateLastUpdateFailure(long podcastId, boolean status)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("last_update_failure", status);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public int updatePodcastUpdateDate(long podcastId, long updateDate)
	{
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("update_date", updateDate);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public void replaceAudioPlaylist(List<Long> episodeIds) {
		replacePlaylist(PlaylistType.PLAYLIST_AUDIO, episodeIds);
	}

	public void replaceVideoPlaylist(List<Long> episodeIds) {
		replacePlaylist(PlaylistType.PLAYLIST_VIDEO, episodeIds);
	}

	/**
	 * Replace the content of the playlist of the given type
	 * @param type - the playlist type
	 * @param episodeIds - the new playlist content
	 */
	public void replacePlaylist(PlaylistType type, List<Long> episodeIds) {
		if (episodeIds != null) {
			try
			{
				beginTransactionCompat();
				// Delete and the nested addToPlaylist share this outer transaction, so if adding
				// fails the delete is rolled back and the old content stays.
				database.delete("ordered_list", "type = ?", new String[]{Integer.toString(type.ordinal())});
				addToPlaylist(type, episodeIds);
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	public List<Episode> getDownloadedEpisodesByDate()
	{
		StringBuilder where = new StringBuilder().append(DOWNLOADED_WHERE).append(" AND ").append(SUBSCRIBED_EPISODE_FILTER);
		// Oldest download first, full episode columns.
		return CursorMapper.readAllEpisodes(database.query("episodes", EPISODE_COLUMNS, where.toString(), null, null, null, "downloaded_date"));
	}

	public List<Episode> getDownloadedEpisodesByType(MediaType type)
	{
		StringBuilder where = new StringBuilder()
				.append(DOWNLOADED_WHERE).append(" AND ").append(SUBSCRIBED_EPISODE_FILTER)
				.append(" and UPPER(").append("type").append(") like '%").append(type.name()).append("%'");
		// The type is matched as a case-insensitive substring of the stored MIME type, e.g. VIDEO
		// against "video/mp4".
		return CursorMapper.readAllEpisodes(database.query("episodes", EPISODE_COLUMNS, where.toString(), null, null, null, "downloaded_date"));
	}

	public int clearBitmapLocalFile(long bitmapId)
	{
		int ret = 0;
		// -1 is treated as no bitmap and returns 0 without writing.
		if (bitmapId != -1)
		{
			String where = "_id = ?";
			ContentValues initialValues = new ContentValues();
			initialValues.put("is_downloaded", false);
			initialValues.put("local_file", "");

			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(bitmapId);
			ret = database.update("bitmaps", initialValues, where, whereArgs);
		}
		return ret;
	}

	public List<Episode> getEpisodesByIds(List<Long> episodeIds)
	{
		List<Episode> result = new ArrayList<>();
		if (episodeIds != null)
		{
			try
			{
				beginTransactionCompat();
				for (Long id : episodeIds)
				{
					// Ids with no row are skipped, so the result can be shorter than the input
					// while keeping input order.
					Episode episode = getEpisodeById(id);
					if (episode != null)
					{
						result.add(episode);
					}
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return result;
	}

	private ContentValues buildEpisodeValues(Episode episode) {
		ContentValues initialValues = new ContentValues();
		// A null episode yields empty values; otherwise getCommentsSyncInfo, getDownloadStatus and
		// getMediaType must be non-null.
		if (episode != null) {
			initialValues.put("name", episode.getTitle());
			initialValues.put("podcast_id", episode.getPodcastId());
			initialValues.put("guid", episode.getGuid());
			initialValues.put("url", episode.getLink());
			initialValues.put("comments", episode.getCommentsUrl());
			initialValues.put("publication_date", episode.getPubDate());
			initialValues.put("creator", episode.getCreator());
			initialValues.put("categories", episode.getCategories());
			initialValues.put("description", episode.getDescription());
			initialValues.put("short_description", episode.getShortDescription());
			initialValues.put("content", episode.getHtmlDescription());
			initialValues.put("thumbnail_id", episode.getCoverId());
			initialValues.put("comment_rss", episode.getCommentRssUrl());
			initialValues.put("download_url", episode.getDownloadUrl());
			initialValues.put("type", episode.getMimeType());
			initialValues.put("duration", episode.getDurationText());
			initialValues.put("size", episode.getSize());
			initialValues.put("rating", episode.getRating());
			initialValues.put("favorite", episode.isFavorite());
			// playing_status is always written as 0, so updateEpisode also resets it.
			initialValues.put("playing_status", 0);
			initialValues.put("seen_status", episode.isSeen());
			initialValues.put("downloaded_status", episode.getDownloadStatus().name());
			initialValues.put("downloaded_date", episode.getDownloadedDate());
			initialValues.put("new_status", episode.isNew());
			initialValues.put("position_to_resume", episode.getPositionToResume());
			initialValues.put("deleted_status", episode.isDeleted());
			initialValues.put("local_file_name", episode.getLocalFileName());
			initialValues.put("comments_last_modified", episode.getCommentsSyncInfo().getCode());
			initialValues.put("comments_etag", episode.getCommentsSyncInfo().getLabel());
			initialValues.put("duration_ms", episode.getDuration());
			initialValues.put("flattr", episode.getFlattrUrl());
			initialValues.put("is_virtual", episode.isVirtual());
			initialValues.put("is_artwork_extracted", episode.isArtworkExtracted());
			initialValues.put("virtualPodcastName", episode.getVirtualPodcastName());
			// The media type is stored as its ordinal, unlike the download status, which is stored
			// by name.
			initialValues.put("normalizedType", episode.getMediaType().ordinal());
			initialValues.put("hasBeenFlattred", episode.isFlattred() ? 1 : 0);
		}
		return initialValues;
	}

	public boolean updateEpisode(Episode episode) {
		if (episode != null) {
			ContentValues initialValues = buildEpisodeValues(episode);
			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(episode.getKey());
			// Every column from buildEpisodeValues is rewritten, not only changed ones; true only
			// when exactly one row matched.
			return database.update("episodes", initialValues, "_id = ?", whereArgs) == 1;
		}
		return false;
	}

	public int updateArtworkExtracted(long episodeId, boolean extracted) {
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("is_artwork_extracted", extracted);

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public Cursor queryPodcastIdsByTeamAndType(long teamId, MediaType type) {
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(teamId);
		StringBuilder where = new StringBuilder()
				.append("team_id").append(" = ?");
		// MediaType.NONE drops the type filter, so all podcasts of the team are returned.
		if (type != MediaType.NONE) {
			where.append(" AND ").append("type").append(" = '").append(type.name()).append("'");
		}
		return database.query("podcasts", new String[]{"_id"}, where.toString(), whereArgs, null, null, "custom_name COLLATE NOCASE, name COLLATE NOCASE");
	}

	public long countPodcastsOfTeam(long id) {
		return CursorMapper.countRows(database, "podcasts", "team_id = ?", new String[]{Long.toString(id)});
	}

	public int updateTeamTimestamp(long id, long timestamp) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("last_modification_timestamp", timestamp);
		String where = "_id = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(id);
		return database.update("teams", initialValues, where, whereArgs);
	}

	public int deleteSupportedLanguage(String language) {
		// Deletes by long_name, while queryTeamsByLanguageAndName filters by short_name.
		return database.delete("supported_languages", "long_name = ?", new String[]{language});
	}

	public long insertSupportedLanguage(String longName, String shortName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("long_name", longName);
		initialValues.put("short_name", shortName);
		return database.insert("supported_languages", null, initialValues);
	}

	public Map<String, String> getLanguageNames() {
		Map<String, String> result = new HashMap<>();
		Cursor cursor = database.query("supported_languages", LANGUAGE_COLUMNS, null, null, null, null, null);
		if (cursor != null) {
			try
			{
				while (cursor.moveToNext())
				{
					// Maps long_name to short_name; when long names repeat, the row read last
					// wins.
					result.put(cursor.getString(1), cursor.getString(2));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return result;
	}

	private boolean isPlaylistEmpty(PlaylistType type, int filter) {
		// Counts rows of this type and filter; true means none are stored.
		return CursorMapper.countRows(database, "ordered_list", "type = ? and filter = ?", new String[]{String.valueOf(type.ordinal()), String.valueOf(filter)}) == 0L;
	}

	public void removePlaylistFilter(PlaylistType type, int filter) {
		database.delete("ordered_list", "type = ? and filter = ?", new String[]{String.valueOf(type.ordinal()), String.valueOf(filter)});
	}

	public boolean hasNoMatchingPlaylistEntries(PlaylistType type, CategoryType filter) {
		StringBuilder query = new StringBuilder("select count(*) ")
				.append(" from ").append("podcasts").append(" P, ").append("ordered_list").append(" O WHERE P.").append("_id").append(" = O.").append("id")
				.append(" AND O.").append("type").append(" =  ? ")
				.append(" AND O.").append("filter").append(" = ? ")
				.append(" AND EXISTS (SELECT 1 FROM ").append("supported_languages").append(" where P.").append("language")
				.append(" = ").append("short_name").append(" OR P.").append("language").append(" = ").append("long_name").append(")")
				.append(" ORDER BY O.").append("rank");
		// Counts ordered_list rows of this type and filter whose podcast language appears in
		// supported_languages as short or long name; a null filter is searched as -1.
		return CursorMapper.queryFirstLong(database, query.toString(), new String[]{
				String.valueOf(type.ordinal()),
				String.valueOf(filter == null ? -1 : filter.ordinal())
		}) == 0L;
	}

	/**
	 * ordered_list.id is joined to podcasts._id, so the ids returned are podcast ids, limited to
	 * supported languages and in rank order.
	 */
	public Cursor queryPlaylistEpisodeIdsByFilter(PlaylistType type, int filter) {
		StringBuilder query = new StringBuilder("select ")
				.append("_id")
				.append(" from ").append("podcasts").append(" P, ").append("ordered_list").append(" O WHERE P.").append("_id").append(" = O.").append("id")
				.append(" AND O.").append("type").append(" = ? ")
				.append(" AND O.").append("filter").append(" = ? ")
				.append(" AND EXISTS (SELECT 1 FROM ").append("supported_languages").append(" where P.").append("language").append(" = ").append("short_name").append(" OR P.").append("language").append(" = ").append("long_name").append(")")
				.append(" ORDER BY O.").append("rank");
		return database.rawQuery(query.toString(), new String[]{String.valueOf(type.ordinal()), String.valueOf(filter)});
	}

	public Cursor queryPlaylistEpisodeIdsByFilterObject(PlaylistType type, CategoryType filter) {
		return queryPlaylistEpisodeIdsByFilter(type, filter.ordinal());
	}

	public Cursor queryPodcastSuggestions() {
		return queryPlaylistEpisodeIdsByFilter(PlaylistType.PODCASTS_SUGGESTIONS, -1);
	}

	public void replaceFilteredPlaylist(List<Long> podcastIds, PlaylistType type, int filter, int offset) {
		// Offset 0 starts a fresh list by deleting the stored one for this type and filter; that
		// delete runs before and outside the insert transaction.
		if (offset == 0) {
			removePlaylistFilter(type, filter);
		}

		if (podcastIds != null) {
			ContentValues initialValues = new ContentValues();
			try
			{
				// A later page passes the count already stored, e.g. 20, so its entries get ranks
				// 20, 21 and so on after the existing ones.
				beginTransactionCompat();
				initialValues.put("type", type.ordinal());
				initialValues.put("filter", filter);
				for (int i = 0; i < podcastIds.size(); i++) {
					// One container serves every row; rank and id are overwritten each pass while
					// type and filter stay set.
					initialValues.put("rank", i + offset);
					initialValues.put("id", podcastIds.get(i));
					database.insert("ordered_list", null, initialValues);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	public boolean hasNoPodcastSuggestions() {
		return isPlaylistEmpty(PlaylistType.PODCASTS_SUGGESTIONS, -1);
	}

	public void replaceFilteredPlaylistByFilter(PlaylistType type, CategoryType filter, List<Long> podcastIds, int offset) {
		replaceFilteredPlaylist(podcastIds, type, filter.ordinal(), offset);
	}

	public MediaFile getTeamById(long id)
	{
		MediaFile team = null;
		String[] whereArgs = new String[1];
		whereArgs[0] = String.valueOf(id);
		Cursor cursor = database.query("teams", TEAM_COLUMNS, "_id = ?", whereArgs, null, null, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					team = CursorMapper.toTeam(cursor);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return team;
	}

	public List<Long> getEpisodesWithoutDownloadUrl() {
		List<Long> result = new ArrayList<>();
		// Only NULL download URLs match; an empty string is not selected here.
		String query = "(UPPER(type) like '%" + MediaType.AUDIO.name() + "%' OR UPPER(type) like '%" + MediaType.VIDEO.name() + "%') AND download_url is null";
		Cursor cursor = database.query("episodes", new String[]{"_id"}, query, null, null, null, null);
		if (cursor != null) {
			result = CursorMapper.readIds(cursor);
		}
		return result;
	}

	public void removeBlockedImages() {
		try
		{
			beginTransactionCompat();
			// Each media extension is inlined into LIKE patterns matching bitmap URLs that end
			// with it.
			for (String ext : PlayerHelper.MEDIA_EXTENSIONS) {
				// Episodes are unlinked first, because this subquery needs the bitmap rows the
				// next statement deletes; podcasts and teams pointing at those bitmaps are not
				// changed here.
				database.execSQL("UPDATE episodes set thumbnail_id = -1 WHERE thumbnail_id IN (SELECT _id FROM bitmaps WHERE url like '%" + ext + "')");
				database.execSQL("DELETE FROM bitmaps WHERE url like '%" + ext + "'");
			}

			setTransactionSuccessful();
		}
		finally
		{
			endTransaction();
		}
	}

	public List<NamedItem> getBitmapsWithBadUrl() {
		List<NamedItem> result = new ArrayList<>();
		Cursor cursor = database.query("bitmaps", BITMAP_COLUMNS, "url like 'http:///%'", null, null, null, null);
		if (cursor != null) {
			result = CursorMapper.readLocalFiles(cursor);
		}
		return result;
	}

	public void updateBitmapUrls(List<NamedItem> localFiles) {
		try
		{
			beginTransactionCompat();
			for (NamedItem file : localFiles) {
				ContentValues initialValues = new ContentValues();
				// Writes each item's name into the url column; the list must not be null.
				initialValues.put("url", file.getName());
				String[] whereArgs = new String[1];
				whereArgs[0] = Long.toString(file.getKey());
				database.update("bitmaps", initialValues, "_id = ?", whereArgs);
			}

			setTransactionSuccessful();
		}
		finally
		{
			endTransaction();
		}
	}

	public Cursor queryPodcastsByTeamTypeAndName(long teamId, MediaType type, String name) {
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(teamId);
		StringBuilder where = new StringBuilder()
				.append("team_id").append(" = ? AND ")
				.append("name").append(" LIKE ");
		// The name must be non-null because replaceAll is called on it; the pattern is quoted and
		// inlined like buildSearchClause.
		DatabaseUtils.appendEscapedSQLString(where, "%" + name.replaceAll(" ", "%") + "%");
		if (type != MediaType.NONE) {
			where.append(" AND ").append("type").append(" = '").append(type.name()).append("'");
		}
		return database.query("podcasts", new String[]{"_id"}, where.toString(), whereArgs, null, null, "custom_name COLLATE NOCASE, name COLLATE NOCASE");
	}

	public int markEpisodesNotDownloaded(List<Long> ids, boolean seen) {
		int ret = 0;
		if (ids != null) {
			try
			{
				beginTransactionCompat();
				ContentValues initialValues = new ContentValues();
				// Unlike updateEpisodeDownloadStatus, local_file_name and downloaded_date are left
				// as they are.
				initialValues.put("downloaded_status", DownloadStatus.NOT_DOWNLOADED.name());
				if (seen) {
					// The seen flag is written as the text "1"; markEpisodesDownloaded writes "0"
					// the same way.
					initialValues.put("seen_status", "1");
				}
				for (Long id : ids) {
					String[] whereArgs = new String[]{Long.toString(id)};
					ret += database.update("episodes", initialValues, "_id = ?", whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return ret;
	}

	public int markEpisodesDownloaded(List<Long> ids, boolean unseen)
	{
		int ret = 0;
		if (ids != null)
		{
			try
			{
				beginTransactionCompat();
				ContentValues initialValues = new ContentValues();
				initialValues.put("downloaded_status", DownloadStatus.DOWNLOADED.name());
				if (unseen)
				{
					initialValues.put("seen_status", "0");
				}
				for (Long id : ids)
				{
					String[] whereArgs = new String[]{Long.toString(id)};
					ret += database.update("episodes", initialValues, "_id = ?", whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return ret;
	}

	public int clearEpisodeLocalFileNames(List<Long> ids) {
		int ret = 0;
		if (ids != null) {
			try
			{
				beginTransactionCompat();
				ContentValues initialValues = new ContentValues();
				initialValues.put("local_file_name", "");
				for (Long id : ids) {
					String[] whereArgs = new String[]{Long.toString(id)};
					ret += database.update("episodes", initialValues, "_id = ?", whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return ret;
	}

	public List<Episode> getDownloadedEpisodesOfPodcast(Long podcastId, int offset, boolean excludeFavorites) {
		StringBuilder where = new StringBuilder()
				.append("podcast_id").append(" = ? and ")
				.append("downloaded_status").append(" = '").append(DownloadStatus.DOWNLOADED.name()).append("'");
		if (excludeFavorites) {
			where.append(" AND ").append("favorite").append(" = 0");
		}
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		String limitClause;
		// Offset 1 or less returns every downloaded episode; offset 3 becomes "LIMIT 2,
		// 2147483647", skipping the two newest downloads and returning the rest.
		if (offset <= 1)
			limitClause = "";
		else
			limitClause = " LIMIT " + (offset - 1) + ", 2147483647";
		// The limit is appended to the order-by string, since query places LIMIT text right after
		// ORDER BY.
		return CursorMapper.readEpisodes(database.query("episodes", EPISODE_SUMMARY_COLUMNS, where.toString(), whereArgs, null, null, "downloaded_date desc " + limitClause), false);
	}

	/**
	 * Selects downloads whose downloaded_date plus delay lies before now: with delay 1000 and now
	 * 5000, a date of 3000 qualifies and 4500 does not. Oldest download first.
	 */
	public List<Episode> getDownloadedEpisodesOlderThan(Long podcastId, long delay, boolean excludeFavorites) {
		StringBuilder where = new StringBuilder()
				.append("podcast_id").append(" = ? and ")
				.append("downloaded_status").append(" = '").append(DownloadStatus.DOWNLOADED.name()).append("' AND ")
				.append("downloaded_date").append(" + ").append(delay).append(" < ").append(System.currentTimeMillis());
		if (excludeFavorites) {
			where.append(" AND ").append("favorite").append(" = 0");
		}
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return CursorMapper.readEpisodes(database.query("episodes", EPISODE_SUMMARY_COLUMNS, where.toString(), whereArgs, null, null, "downloaded_date"), false);
	}

	public void addTrashItems(List<Long> episodeIds, long timestamp) {
		addTimestampItems(episodeIds, TimestampType.TRASH, timestamp);
	}

	public void addTimestampItems(List<Long> entityIds, TimestampType type, long timestamp) {
		if (entityIds != null) {
			ContentValues initialValues = new ContentValues();
			try
			{
				beginTransactionCompat();
				// Type and timestamp are set once and shared by every row; only item_id changes
				// per pass.
				initialValues.put("type", type.ordinal());
				initialValues.put("timestamp", timestamp);
				for (Long id : entityIds) {
					initialValues.put("item_id", id);
					database.insert("timestamp_list", null, initialValues);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
	}

	public Cursor queryTrashItems() {
		return queryTimestampItems(TimestampType.TRASH);
	}

	private Cursor queryTimestampItems(TimestampType type) {
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(type.ordinal());
		return database.query("timestamp_list", TIMESTAMP_COLUMNS, "type = ?", whereArgs, null, null, "timestamp");
	}

	public List<Long> getTrashItemIds() {
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(TimestampType.TRASH.ordinal());
		return CursorMapper.readIds(database.query("timestamp_list", new String[]{"item_id"}, "type = ?", whereArgs, null, null, "timestamp"));
	}

	public long countTrashItems() {
		return CursorMapper.countRowsWhere(database, "timestamp_list", "type = " + TimestampType.TRASH.ordinal());
	}

	public List<Long> getExpiredTrashItemIds() {
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(TimestampType.TRASH.ordinal());
		long period = AppPreferences.getTrashPeriod();
		long now = System.currentTimeMillis();
		// Expiry mirrors getDownloadedEpisodesOlderThan: with period 1000 and now 5000, an entry
		// stamped 4000 is expired and one stamped 4500 is not.
		String where = "type = ? AND (timestamp + " + period + ") <= " + now;
		return CursorMapper.readIds(database.query("timestamp_list", new String[]{"item_id"}, where, whereArgs, null, null, "timestamp"));
	}

	public int removeTrashItems(List<Long> entityIds) {
		int count = 0;
		if (entityIds != null) {
			try
			{
				beginTransactionCompat();
				for (Long id : entityIds) {
					String[] whereArgs = new String[2];
					whereArgs[0] = Integer.toString(TimestampType.TRASH.ordinal());
					whereArgs[1] = Long.toString(id);
					String where = "type" + " = ? AND " + "item_id" + " = ?";
					// Deletes only trash entries, leaving timestamp rows of other types for the
					// same id.
					count += database.delete("timestamp_list", where, whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return count;
	}

	public int deleteEpisodesByIds(List<Long> entityIds) {
		int count = 0;
		if (entityIds != null) {
			try
			{
				beginTransactionCompat();
				for (Long id : entityIds) {
					String[] whereArgs = new String[1];
					whereArgs[0] = Long.toString(id);
					count += database.delete("episodes", "_id = ?", whereArgs);
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return count;
	}

	public List<Long> getNonAutoDownloadPodcastIds() {
		return CursorMapper.readIds(database.query("podcasts", new String[]{"_id"}, "auto_download = ?", new String[]{"0"}, null, null, null));
	}

	public List<Long> getAutoDownloadPodcastIds() {
		return CursorMapper.readIds(database.query("podcasts", new String[]{"_id"}, "auto_download = ?", new String[]{"1"}, null, null, null));
	}

	public long getTrashSize() {
		int type = TimestampType.TRASH.ordinal();
		// Sums the size column of the episodes whose ids are in the trash; the type ordinal is
		// inlined.
		return DatabaseUtils.longForQuery(database, "select SUM(size) FROM episodes WHERE _id IN (SELECT item_id FROM timestamp_list WHERE type = " + type + ")", null);
	}

	public int deleteBitmap(NamedItem localFile) {
		int count = 0;
		if (localFile != null) {
			try {
				beginTransactionCompat();
				String[] whereArgs = new String[]{String.valueOf(localFile.getKey())};
				// The same one-element argument array binds this delete and both updates below.
				database.delete("bitmaps", "_id" + " = ?", whereArgs);

				ContentValues initialValues = new ContentValues();
				initialValues.put("thumbnail_id", -1);
				database.update("episodes", initialValues, "thumbnail_id = ?", whereArgs);

				initialValues.clear();
				initialValues.put("thumbnail_id", -1);
				// The count returned is the podcasts unlinked; episodes unlinked above are not
				// added to it.
				count = database.update("podcasts", initialValues, "thumbnail_id = ?", whereArgs);

				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		return count;
	}

	public List getPodcastStatistics() {
		return getStatisticsByEntity(EntityType.PODCAST);
	}

	public List getStatisticsByEntity(EntityType entityType)
	{
		// Ordered by entityId, returned as a raw List built by CursorMapper.
		Cursor cursor = database.query(false, "statistics", STATISTICS_COLUMNS, "entityType = ?", new String[]{String.valueOf(entityType.ordinal())}, null, null, "entityId", null);
		return CursorMapper.readAllEntityStats(cursor);
	}

	public long addSubscriptionAction(long entityId, boolean subscribed) {
		long resultId;
		try {
			beginTransactionCompat();
			// Earlier pending subscription actions for this podcast are deleted first, so the new
			// row replaces them and only the latest value remains.
			String where = "type = " + DatabaseAction.UPDATE_USER_SUBSCRIPTIONS.ordinal() + " AND entity = " + EntityType.PODCAST.ordinal() + " AND entityId = ?";
			database.delete("server_action", where, new String[]{String.valueOf(entityId)});

			ContentValues initialValues = new ContentValues();
			initialValues.put("type", DatabaseAction.UPDATE_USER_SUBSCRIPTIONS.ordinal());
			initialValues.put("entity", EntityType.PODCAST.ordinal());
			initialValues.put("entityId", entityId);
			initialValues.put("value", subscribed ? 1 : 0);
			initialValues.put("timestamp", System.currentTimeMillis());
			resultId = database.insert("server_action", null, initialValues);
			// The statistic records +1 for subscribe and -1 for unsubscribe, inside the same
			// transaction as the action.
			insertStatistic(EntityType.PODCAST, entityId, AttributeType.SUBSCRIPTION, subscribed ? 1 : -1);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return resultId;
	}

	public void addFlattrAction(long episodeId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("type", DatabaseAction.FLATTR_EPISODE.ordinal());
		initialValues.put("entity", EntityType.EPISODE.ordinal());
		initialValues.put("entityId", episodeId);
		initialValues.put("timestamp", System.currentTimeMillis());
		database.insert("server_action", null, initialValues);
	}

	public List<Long> getFlattrEpisodeIds() {
		// Distinct entity ids, oldest action first.
		return CursorMapper.readIds(database.query(true, "server_action", new String[]{"entityId"}, "type = " + DatabaseAction.FLATTR_EPISODE.ordinal() + " AND entity = " + EntityType.EPISODE.ordinal(), null, null, null, "timestamp", null));
	}

	public int removeFlattrActions(Collection<Long> entityIds) {
		int ret = 0;
		if (entityIds != null) {
			try {
				beginTransactionCompat();
				for (Long id : entityIds) {
					ret += database.delete("server_action", "type = ? AND entity = ? AND entityId = ? ", new String[]{String.valueOf(DatabaseAction.FLATTR_EPISODE.ordinal()), String.valueOf(EntityType.EPISODE.ordinal()), String.valueOf(id)});
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		return ret;
	}

	public List<Long> getNewPodcastActionIds() {
		return CursorMapper.readIds(database.query(true, "server_action", new String[]{"entityId"}, "type = " + DatabaseAction.SUBMIT_NEW_PODCAST.ordinal() + " AND entity = " + EntityType.PODCAST.ordinal(), null, null, null, "timestamp", null));
	}

	public List<Long> getSubscriptionActionIds() {
		return CursorMapper.readIds(database.query(true, "server_action", new String[]{"entityId"}, "type = " + DatabaseAction.UPDATE_USER_SUBSCRIPTIONS.ordinal() + " AND entity = " + EntityType.PODCAST.ordinal(), null, null, null, "timestamp", null));
	}

	public void removeNewPodcastActions(Collection<Long> entityIds) {
		removeServerActions(DatabaseAction.SUBMIT_NEW_PODCAST, entityIds);
	}

	public int removeServerActions(DatabaseAction item, Collection<Long> podcastIds) {
		int ret = 0;
		if (podcastIds != null) {
			try
			{
				beginTransactionCompat();
				// Matches type and entityId only, not the entity column.
				String where = "type" + " = ?" + " AND " + "entityId" + " = ?";
				for (Long id : podcastIds) {
					ret += database.delete("server_action", where, new String[]{String.valueOf(item.ordinal()), String.valueOf(id)});
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		}
		return ret;
	}

	public int removeServerActionsOfType(DatabaseAction action) {
		return database.delete("server_action", "type = ?", new String[]{String.valueOf(action.ordinal())});
	}

	public long addNewPodcastAction(long podcastId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("type", DatabaseAction.SUBMIT_NEW_PODCAST.ordinal());
		initialValues.put("entity", EntityType.PODCAST.ordinal());
		initialValues.put("entityId", podcastId);
		initialValues.put("timestamp", System.currentTimeMillis());
		return database.insert("server_action", null, initialValues);
	}

	public int updatePodcastCustomName(long podcastId, String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("custom_name", name);
		return database.update("podcasts", initialValues, "_id = ?", new String[]{String.valueOf(podcastId)});
	}

	public boolean restoreDatabase(Context context, String path) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(path)) {
			synchronized (instanceLock) {
				// Closing the helper first releases the open file before it is overwritten.
				dbHelper.close();

				File sourceFile = new File(path);
				File destinationFile = context.getDatabasePath("podcastAddict.db");
				if (sourceFile.exists()) {
					try {
						// The copy goes over podcastAddict.db; a missing source leaves the old
						// file and returns false.
						FileTools.copyStream(new FileInputStream(sourceFile), new FileOutputStream(destinationFile));
						result = true;
					} catch (IOException e) {
						Log.e("PodcastAddictDB", "Failed to restore database: " + MiscUtils.getErrorMessage(e));
						CrashReporter.report(e);
					}
				}
				// The handle is reopened into database even when the copy failed; openCounter is
				// left unchanged, so existing getDatabase holders keep working through the field.
				database = dbHelper.getWritableDatabase();
			}
		}
		return result;
	}

	public static boolean exportDatabase(Context context, String path) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(path)) {
			synchronized (instanceLock) {
				// The export lands at path/podcastAddict.db.
				File destinationFile = new File(path + File.separator + "podcastAddict.db");
				File sourceFile = context.getDatabasePath("podcastAddict.db");
				// An existing file at the destination is never overwritten, so the call returns
				// false; open handles are not closed, so the copy reflects what is on disk at that
				// moment.
				if (sourceFile.exists() && !destinationFile.exists()) {
					try {
						FileTools.copyStream(new FileInputStream(sourceFile), new FileOutputStream(destinationFile));
						result = true;
					} catch (IOException e) {
						Log.e("PodcastAddictDB", "Failed to export database: " + MiscUtils.getErrorMessage(e));
						CrashReporter.report(e);
					}
				}
			}
		}
		return result;
	}

	public void deleteTimestampTrashForPodcasts(List<Long> podcastIds) {
		if (podcastIds != null) {
			try {
				beginTransactionCompat();
				for (Long id : podcastIds) {
					// The podcast id is inlined in the SQL; only trash entries of that podcast's
					// episodes go.
					database.execSQL("DELETE FROM timestamp_list where type = " + TimestampType.TRASH.ordinal() + " and item_id in (select _id from episodes where podcast_id = " + id + ")");
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
	}

	public int updatePodcastPriority(long podcastId, int newPriority) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("priority", newPriority);
		return database.update("podcasts", initialValues, "_id = ?", new String[]{String.valueOf(podcastId)});
	}

	public int updatePodcastAcceptAudio(long podcastId, boolean enabled) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("accept_audio", enabled);
		// Reset the etag and last modification date
		CodeLabel reset = new CodeLabel();
		// The fresh CodeLabel's code and label replace last_modified and etag, the same reset
		// updatePodcast applies; the two other accept methods below do the same.
		initialValues.put("last_modified", reset.getCode());
		initialValues.put("etag", reset.getLabel());
		return database.update("podcasts", initialValues, "_id = ?", new String[]{String.valueOf(podcastId)});
	}

	public int updatePodcastAcceptVideo(long podcastId, boolean enabled) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("accept_video", enabled);
		// Reset the etag and last modification date
		CodeLabel reset = new CodeLabel();
		initialValues.put("last_modified", reset.getCode());
		initialValues.put("etag", reset.getLabel());
		return database.update("podcasts", initialValues, "_id = ?", new String[]{String.valueOf(podcastId)});
	}

	public int updatePodcastAcceptText(long podcastId, boolean enabled) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("accept_text", enabled);
		// Reset the etag and last modification date
		CodeLabel reset = new CodeLabel();
		initialValues.put("last_modified", reset.getCode());
		initialValues.put("etag", reset.getLabel());
		return database.update("podcasts", initialValues, "_id = ?", new String[]{String.valueOf(podcastId)});
	}

	public boolean isEpisodeFavorite(Long episodeId) {
		boolean ret = false;
		Cursor cursor = database.query("episodes", new String[]{"favorite"}, "_id = ?", new String[]{Long.toString(episodeId)}, null, null, null);
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// A missing episode and any value other than 1 both give false.
				ret = cursor.getInt(0) == 1;
			}
		} finally {
			cursor.close();
		}
		return ret;
	}

	public List<Long> getEpisodeIdsNotDownloadedInPlaylist(PlaylistType type) {
		// Only playlist entries whose episode is still NOT_DOWNLOADED are returned; entries
		// without an episode row drop out through the join.
		String query = "select E._id from episodes E, (select id from ordered_list where type = ? order by rank) P WHERE E._id = P.id and E.downloaded_status = '" + DownloadStatus.NOT_DOWNLOADED.name() + "'";
		return CursorMapper.readIds(database.rawQuery(query, new String[]{Integer.toString(type.ordinal())}));
	}

	public void resetTagsFromCategories() {
		Cursor podcastCursor = null;
		try
		{
			beginTransactionCompat();
			// Delete tag relations
			database.delete("tag_relation", null, null);

			// Delete tags
			database.delete("tags", null, null);

			// Create a tag for each category
			List<String> categories = CategoryCatalog.getCategoryNames();
			// The counter lets the loop skip the first name of getCategoryNames.
			int counter = 0;
			for (String category : categories) {
				// Skip the first category
				if (counter++ == 0) {
					continue;
				}
				// Each catalog category becomes a tag through its resolved name, so resolved names
				// that coincide share one tag.
				getOrInsertTagId(CategoryCatalog.resolveCategoryName(category));
			}

			// Link each podcast to the tag of its main category
			podcastCursor = database.query("podcasts", PODCAST_COLUMNS, null, null, null, null, null);
			// Caching the tag id per resolved name saves a getTagByName query for every further
			// podcast with that category.
			Map<String, Long> cache = new HashMap<>();
			while (podcastCursor.moveToNext()) {
				Podcast podcast = CursorMapper.toPodcast(podcastCursor);
				String category = podcast.getCategories();
				if (!TextUtils.isEmpty(category)) {
					// Only the first /-separated segment counts: "Technology / Gadgets" links the
					// podcast to the tag resolved from "Technology".
					String[] items = category.split("/");
					if (items != null && items.length > 0) {
						String tagName = CategoryCatalog.resolveCategoryName(items[0].trim());
						Long tagId = cache.get(tagName);
						if (tagId == null) {
							tagId = getOrInsertTagId(tagName);
							cache.put(tagName, tagId);
						}

						insertTagRelation(podcast.getKey(), tagId);
					}
				}
			}

			setTransactionSuccessful();
		}
		finally
		{
			// The cursor is closed after endTransaction, so an exception while reading still ends
			// the transaction first.
			endTransaction();
			if (podcastCursor != null) {
				podcastCursor.close();
			}
		}
	}

	public int deleteTagRelationsOfPodcast(long podcastId) {
		int ret = 0;
		if (podcastId != -1) {
			ret = database.delete("tag_relation", "podcast_id = ?", new String[]{String.valueOf(podcastId)});
		}
		return ret;
	}

	public int setPodcastTags(long podcastId, List<String> tags) {
		int count = 0;
		if (podcastId != -1 && tags != null) {
			// Called before the try, so an exception here never reaches endTransaction.
			beginTransactionCompat();
			try {
				// All existing relations go first, so tags not listed are removed and the list
				// becomes the podcast's whole tag set.
				deleteTagRelationsOfPodcast(podcastId);
				ContentValues cv = new ContentValues();
				for (String tag : tags) {
					// Each name is looked up or created; an empty name gives -1 and is skipped.
					Long tagId = getOrInsertTagId(tag);
					if (tagId != -1) {
						cv.clear();
						cv.put("podcast_id", podcastId);
						cv.put("tag_id", tagId);
						if (database.insert("tag_relation", null, cv) != -1) {
							count++;
						}
					}
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		// The broadcast fires only after the transaction ended and at least one relation was
		// inserted.
		if (count > 0) {
			EventBroadcaster.tagUpdate(PodcastAddictApplication.getInstance());
		}
		return count;
	}

	public boolean hasTags(long podcastId) {
		boolean result = false;
		if (podcastId != -1) {
			// The podcast id is inlined into the count clause.
			result = CursorMapper.countRowsWhere(database, "tag_relation", "podcast_id = " + podcastId) > 0L;
		}
		return result;
	}

	public List<SpinnerEntry> getTagCountsForSubscribed()
	{
		List<SpinnerEntry> result = new ArrayList<>();
		boolean hidePodcastsWithoutNewEpisode = AppPreferences.isHideEmptyPodcasts();

		StringBuilder query = new StringBuilder();
		// Tags with no subscribed podcast produce no row, so they are absent from the result.
		query.append("select T.").append("_id").append(", T.").append("name").append(", count(1) as total from ").append("tags").append(" T, ").append("tag_relation").append(" R, ").append("podcasts").append(" P ");
		query.append(" where T.").append("_id").append(" = R.").append("tag_id").append(" and  P.").append("_id").append(" = R.").append("podcast_id").append(" AND P.").append("subscribed_status").append(" = 1 ");
		// With the hide-empty preference, only podcasts with an unseen episode are counted toward
		// each tag.
		if (hidePodcastsWithoutNewEpisode) {
			query.append(" AND exists (select 1 from ").append("episodes").append(" where ").append("seen_status").append(" = 0 AND ").append("podcast_id").append(" = P.").append("_id").append(")");
		}
		query.append(" group by T.").append("_id").append(", T.").append("name");

		Cursor cursor = database.rawQuery(query.toString(), null);
		try
		{
			while (cursor.moveToNext())
			{
				result.add(new SpinnerEntry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	public List<SpinnerEntry> getAllTagsWithCounts()
	{
		List<SpinnerEntry> result = new ArrayList<>();
		StringBuilder query = new StringBuilder();
		// The left outer join lists every tag, unused ones included; count(1) is 1 for an unused
		// tag because the join still yields one row, and the loop below overwrites every count
		// anyway.
		query.append("select T.").append("_id").append(", T.").append("name").append(", count(1) as total from ").append("tags").append(" T left outer join ").append("tag_relation").append(" R on T.").append("_id").append(" = R.").append("tag_id").append(" group by T.").append("_id").append(", T.").append("name").append(" order by T.").append("name").append(" COLLATE NOCASE");

		Cursor cursor = database.rawQuery(query.toString(), null);
		try
		{
			while (cursor.moveToNext())
			{
				result.add(new SpinnerEntry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
			}
		}
		finally
		{
			cursor.close();
		}

		// Second pass: per-tag counts of subscribed podcasts only, without the hide-empty filter.
		List<SpinnerEntry> subscribedCounts = new ArrayList<>();
		query = new StringBuilder();
		query.append("select T.").append("_id").append(", T.").append("name").append(", count(1) as total from ").append("tags").append(" T, ").append("tag_relation").append(" R, ").append("podcasts").append(" P ");
		query.append(" where T.").append("_id").append(" = R.").append("tag_id").append(" and  P.").append("_id").append(" = R.").append("podcast_id").append(" AND P.").append("subscribed_status").append(" = 1 ");
		query.append(" group by T.").append("_id").append(", T.").append("name");
		cursor = database.rawQuery(query.toString(), null);
		try
		{
			while (cursor.moveToNext())
			{
				subscribedCounts.add(new SpinnerEntry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
			}
		}
		finally
		{
			cursor.close();
		}

		// Only count subscribed podcasts
		for (SpinnerEntry item : result) {
			// contains and indexOf rely on SpinnerEntry equality; a tag found here takes its
			// subscribed count, any other tag gets 0.
			if (!subscribedCounts.contains(item)) {
				item.setCount(0);
			} else {
				item.setCount(subscribedCounts.get(subscribedCounts.indexOf(item)).getCount());
			}
		}

		return result;
	}

	public List<Long> getTagIdsOfPodcast(Long podcastId) {
		List<Long> result = new ArrayList<>();
		StringBuilder query = new StringBuilder();
		// Relation id order, which is the order the relations were inserted.
		query.append("select ").append("tag_id").append(" from ").append("tag_relation").append(" where ").append("podcast_id").append(" = ? order by ").append("_id");
		Cursor cursor = database.rawQuery(query.toString(), new String[]{Long.toString(podcastId)});
		try
		{
			while (cursor.moveToNext())
			{
				result.add(cursor.getLong(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	public List<Long> getPodcastIdsByTag(Long tagId) {
		List<Long> result = new ArrayList<>();
		boolean hidePodcastsWithoutNewEpisode = AppPreferences.isHideEmptyPodcasts();

		StringBuilder query = new StringBuilder();
		// Assembly depends on the tag: null adds no join, -1 adds the no-tag clause, any other id
		// joins tags and tag_relation on a bound id.
		query.append("select distinct P.").append("_id").append(" from ").append("podcasts").append(" P ");
		if (tagId != null) {
			if (tagId == -1L) {
				query.append(" where P.").append("_id").append(NO_TAG_FILTER_CLAUSE);
			} else {
				query.append(", ").append("tags").append(" T, ").append("tag_relation").append(" R where T.").append("_id").append(" = ? ").append(" and  P.").append("_id").append(" = R.").append("podcast_id").append(" and T.").append("_id").append(" = R.").append("tag_id");
			}
		}
		// For a null tag this opens the WHERE; in the other cases a WHERE already exists and AND
		// continues it.
		query.append(tagId == null ? " WHERE P." : " AND P.").append("subscribed_status").append(" = 1 ");
		if (hidePodcastsWithoutNewEpisode) {
			query.append(" AND exists (select 1 from ").append("episodes").append(" where ").append("seen_status").append(" = 0 AND ").append("podcast_id").append(" = P.").append("_id").append(")");
		}

		// The tag id is bound only for the join case, the single branch holding a placeholder.
		Cursor cursor = database.rawQuery(query.toString(), (tagId == null || tagId == -1L) ? null : new String[]{Long.toString(tagId)});
		try
		{
			while (cursor.moveToNext())
			{
				result.add(cursor.getLong(0));
			}
		}
		finally
		{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public int countSubscribedPodcasts(boolean noTagOnly) {
		boolean hidePodcastsWithoutNewEpisode = AppPreferences.isHideEmptyPodcasts();

		StringBuilder selectQuery = new StringBuilder("SELECT COUNT(1) FROM ").append("podcasts").append(" P");
		selectQuery.append(" WHERE P.").append("subscribed_status").append(" = 1 ");
		if (hidePodcastsWithoutNewEpisode) {
			selectQuery.append(" AND exists (select 1 from ").append("episodes").append(" where ").append("seen_status").append(" = 0 AND ").append("podcast_id").append(" = P.").append("_id").append(")");
		}
		if (noTagOnly) {
			// noTagOnly keeps only subscribed podcasts with no tag_relation row at all.
			selectQuery.append(" and not exists (SELECT 1 FROM ").append("tag_relation").append(" WHERE ").append("podcast_id").append(" = P.").append("_id").append(")");
		}

		SQLiteStatement sqLiteStatement = database.compileStatement(selectQuery.toString());
		try {
			// The count is narrowed to int; a missing row is reported as 0 by the catch below.
			return (int) sqLiteStatement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			return 0;
		} finally {
			sqLiteStatement.close();
		}
	}

	public long getOrInsertTagId(String tagName) {
		long tagId = -1;
		// Empty names give -1 without querying.
		if (!TextUtils.isEmpty(tagName)) {
			Tag tag = getTagByName(tagName);
			if (tag == null) {
				Tag newTag = new Tag();
				newTag.setName(tagName);
				tagId = insertTag(newTag);
				// A newly created tag is also passed to the application's cacheFeed, so the
				// in-memory view learns about it.
				PodcastAddictApplication.getInstance().cacheFeed(newTag);
			} else {
				tagId = tag.getKey();
			}
		}
		return tagId;
	}

	public void deleteTag(long tagId) {
		if (tagId != -1) {
			beginTransactionCompat();
			try {
				// Relations go before the tag row, both in one transaction so neither is left
				// without the other.
				database.delete("tag_relation", "tag_id = ?", new String[]{String.valueOf(tagId)});
				database.delete("tags", "_id = ?", new String[]{String.valueOf(tagId)});
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
	}

	public int updateFilterIncludedKeywords(long podcastId, String keywords) {
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		// Null becomes the empty string and surrounding spaces are trimmed before storing.
		initialValues.put("filter_included_keywords", TextHelper.nullToEmpty(keywords).trim());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	public int updateFilterExcludedKeywords(long podcastId, String keywords) {
		String where = "_id = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put("filter_excluded_keywords", TextHelper.nullToEmpty(keywords).trim());

		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(podcastId);
		return database.update("podcasts", initialValues, where, whereArgs);
	}

	/**
	 * Collects local files of bitmaps used by any team, by any episode of a subscribed podcast, or
	 * by a podcast; includeUnsubscribed only widens the podcast branch.
	 */
	public List<String> getLocalFilesInUse(boolean includeUnsubscribed) {
		StringBuilder query = new StringBuilder("select distinct ").append("local_file").append(" from ").append("bitmaps")
				.append(" B where exists (select 1 from ").append("teams").append(" where ").append("thumbnail_id").append(" = B.").append("_id")
				.append(") or exists (select 1 from ").append("episodes").append(" E, ").append("podcasts").append(" P WHERE E.").append("podcast_id")
				.append(" = P.").append("_id").append(" and E.").append("thumbnail_id").append(" = B.").append("_id");
		// With this preference, seen episodes no longer keep their artwork in use.
		if (AppPreferences.isDeleteReadEpisodesArtwork()) {
			query.append(" AND E.").append("seen_status").append(" = 0 ");
		}
		query.append(" AND P.").append("subscribed_status").append(" = 1) or exists (select 1 from ").append("podcasts").append(" where ").append("thumbnail_id").append(" = B.").append("_id");
		if (!includeUnsubscribed) {
			query.append(" and ").append("subscribed_status").append(" = 1");
		}
		query.append(")");
		List<String> result = new ArrayList<>();
		Cursor cursor = database.rawQuery(query.toString(), null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					result.add(cursor.getString(0));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the local file only when the bitmap is used by no team, no subscribed podcast and no
	 * counted episode of a subscribed podcast; otherwise the empty string.
	 */
	public String getOrphanLocalFile(long thumbnailId) {
		StringBuilder query = new StringBuilder()
				.append("select ")
				.append("local_file")
				.append(" from ").append("bitmaps").append(" B where ")
				.append("_id").append(" = ? and not exists (select 1 FROM ")
				.append("teams").append(" where ")
				.append("thumbnail_id").append(" = B.").append("_id")
				.append(") and not exists (select 1 FROM ")
				.append("podcasts").append(" where ")
				.append("subscribed_status").append(" = 1 and ")
				.append("thumbnail_id").append(" = B.").append("_id")
				.append(") and not exists (select 1 FROM ")
				.append("episodes").append(" E, ").append("podcasts").append(" P WHERE E.").append("podcast_id").append(" = P.").append("_id").append(" and P.").append("subscribed_status").append(" = 1 and ");
		// Same seen-episode rule as getLocalFilesInUse, so both methods agree on which artwork is
		// still in use.
		if (AppPreferences.isDeleteReadEpisodesArtwork()) {
			query.append(" E.").append("seen_status").append(" = 0 and ");
		}
		query.append("E.").append("thumbnail_id").append(" = B.").append("_id").append(")");
		Cursor cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(thumbnailId)});
		try {
			return cursor.moveToNext() ? cursor.getString(0) : "";
		}
		finally
		{
			cursor.close();
		}
	}

	public void deleteOrphanBitmaps() {
		// Deletes bitmap rows referenced by no team, episode or podcast, whatever their
		// subscription; files on disk are not touched here.
		StringBuilder query = new StringBuilder()
				.append("delete from ")
				.append("bitmaps").append(" where ")
				.append("_id").append(" not in (select ").append("thumbnail_id").append(" from ").append("teams").append(") and ")
				.append("_id").append(" not in (select ").append("thumbnail_id").append(" from ").append("episodes").append(") and ")
				.append("_id").append(" not in (select ").append("thumbnail_id").append(" from ").append("podcasts").append(")");
		database.execSQL(query.toString());
	}

	public int markEpisodesSeenBefore(long id, long timestamp) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("seen_status", true);
		initialValues.put("new_status", false);
		// Pairs with countEpisodesSeenBefore, which uses the same filter: with timestamp 1000, an
		// unseen episode published at 900 is marked seen and no longer new, one at 1000 is not.
		String where = "podcast_id" + " = ? and " + "seen_status" + " = ?" + " AND " + "publication_date" + " < ?";
		String[] whereArgs = new String[3];
		whereArgs[0] = Long.toString(id);
		whereArgs[1] = "0";
		whereArgs[2] = Long.toString(timestamp);
		return database.update("episodes", initialValues, where, whereArgs);
	}

	public long countEpisodesSeenBefore(long id, long timestamp) {
		String where = "podcast_id" + " = ? and " + "seen_status" + " = ?" + " AND " + "publication_date" + " < ?";
		String[] whereArgs = new String[3];
		whereArgs[0] = Long.toString(id);
		whereArgs[1] = "0";
		whereArgs[2] = Long.toString(timestamp);

		return CursorMapper.countRows(database, "episodes", where, whereArgs);
	}

	public List<Long> getPodcastIdsByTagId(long tagId) {
		List<Long> result = new ArrayList<>();
		StringBuilder query = new StringBuilder();
		// Subscribed podcasts linked to the bound tag; unlike getPodcastIdsByTag it ignores the
		// hide-empty preference.
		query.append("select distinct P.").append("_id").append(" from ").append("podcasts").append(" P ").append(", ").append("tags").append(" T, ").append("tag_relation").append(" R where T.").append("_id").append(" = ? ").append(" and  P.").append("_id").append(" = R.").append("podcast_id").append(" and T.").append("_id").append(" = R.").append("tag_id").append(" AND P.").append("subscribed_status").append(" = 1 ");

		Cursor cursor = database.rawQuery(query.toString(), tagId == -1L ? null : new String[]{Long.toString(tagId)});
		try
		{
			while (cursor.moveToNext())
			{
				result.add(cursor.getLong(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	public long getEpisodeIdByDownloadUrl(String downloadUrl) {
		long id = -1;
		if (!TextUtils.isEmpty(downloadUrl)) {
			String[] whereArgs = new String[1];
			whereArgs[0] = downloadUrl;
			// Exact match on the stored URL, without normalization.
			Cursor cursor = database.query("episodes", new String[]{"_id"}, "download_url =  ?", whereArgs, null, null, null);
			if (cursor != null)
			{
				try
				{
					// The first matching row wins; -1 when nothing matches or the URL is empty.
					if (cursor.moveToFirst() && !cursor.isAfterLast())
					{
						id = cursor.getLong(0);
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		return id;
	}

	public List<Episode> getEpisodesByLocalFileName(String localFileName) {
		List<Episode> episodes = new ArrayList<>();
		if (!TextUtils.isEmpty(localFileName)) {
			String[] whereArgs = new String[1];
			whereArgs[0] = localFileName;
			// Empty names return an empty list without querying.
			episodes = CursorMapper.readAllEpisodes(database.query("episodes", EPISODE_COLUMNS, "local_file_name = ?", whereArgs, null, null, null));
		}
		return episodes;
	}

	public long getDatabaseSize(Context context) {
		long size = -1;
		if (context != null) {
			try {
				File databasePath = context.getDatabasePath("podcastAddict.db");
				// -1 means no context, no file, or an exception that was reported.
				if (databasePath.exists()) {
					size = databasePath.length();
				}
			} catch (Exception e) {
				CrashReporter.report(e);
			}
		}
		return size;
	}

	public boolean updatePodcastFeedUrl(Podcast podcast) {
		boolean result = false;
		if (podcast != null && !TextUtils.isEmpty(podcast.getFeedUrl())) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("feed_url", podcast.getFeedUrl());
			// Clearing is_complete makes the next mergePodcasts with updateRow refresh this row
			// fully.
			initialValues.put("is_complete", false);
			initialValues.put("team_id", podcast.getTeamId());
			// Only etag is taken from the sync info; last_modified keeps its stored value.
			initialValues.put("etag", podcast.getSyncInfo().getLabel());

			String where = "_id = ?";
			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(podcast.getKey());
			// True only when exactly one row was updated.
			result = database.update("podcasts", initialValues, where, whereArgs) == 1;
		}
		return result;
	}

	public int deleteTeams(List<Long> teams) {
		int ret = 0;
		if (teams != null) {
			try {
				beginTransactionCompat();
				for (Long id : teams) {
					String[] whereArgs = new String[1];
					whereArgs[0] = Long.toString(id);
					ret += database.delete("teams", "_id = ?", whereArgs);
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		return ret;
	}

	static boolean backupDatabase(String dbBackupFolder) {
		boolean result = false;
		if (!TextUtils.isEmpty(dbBackupFolder)) {
			// The folder is created first because exportDatabase only copies into an existing
			// path.
			FileTools.createDirectory(dbBackupFolder);
			// Inherits exportDatabase's refusal to overwrite, so an existing backup file in the
			// folder makes this return false.
			result = exportDatabase(PodcastAddictApplication.getInstance(), dbBackupFolder);
		}
		return result;
	}

	public int updateEpisodeNormalizedType(long episodeId, MediaType type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("normalizedType", type.ordinal());
		String[] whereArgs = new String[1];
		whereArgs[0] = Long.toString(episodeId);
		return database.update("episodes", initialValues, "_id = ?", whereArgs);
	}

	public void fixProtocolRelativeUrls() {
		Cursor cursor = null;
		try {
			// The cursor is read while rows are updated; exceptions from either are reported and
			// the cursor is closed in the outer finally.
			cursor = database.query("episodes", new String[]{"_id", "download_url"}, "download_url like '//%'", null, null, null, null);
			try
			{
				beginTransactionCompat();
				while (cursor.moveToNext()) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("download_url", "http:" + cursor.getString(1));
					database.update("episodes", initialValues, "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void stripDoubleHttpUrls() {
		Cursor cursor = null;
		try {
			// Selects URLs starting with the scheme written twice.
			cursor = database.query("episodes", new String[]{"_id", "download_url"}, "download_url like 'http://http://%'", null, null, null, null);
			try
			{
				beginTransactionCompat();
				while (cursor.moveToNext()) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("download_url", cursor.getString(1).substring("http://".length()));
					database.update("episodes", initialValues, "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
				}
				setTransactionSuccessful();
			}
			finally
			{
				endTransaction();
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public int updateHasBeenFlattred(long episodeId, boolean value) {
		int result = 0;
		if (episodeId != -1) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("hasBeenFlattred", value ? 1 : 0);
			String[] whereArgs = new String[1];
			whereArgs[0] = Long.toString(episodeId);
			result = database.update("episodes", initialValues, "_id = ?", whereArgs);
		}
		return result;
	}

	public long insertStatistic(EntityType entity, long entityId, AttributeType type, int value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("entityType", entity.ordinal());
		initialValues.put("entityId", entityId);
		initialValues.put("type", type.ordinal());
		initialValues.put("value", value);
		initialValues.put("timestamp", System.currentTimeMillis());
		return database.insert("statistics", null, initialValues);
	}

	public long insertStatistics(Collection<SubscriptionRecord> records) {
		long total = 0;
		if (records != null) {
			ContentValues initialValues = new ContentValues();
			try {
				beginTransactionCompat();
				for (SubscriptionRecord record : records) {
					initialValues.put("entityType", record.getEntityType().ordinal());
					initialValues.put("entityId", record.getEntityId());
					initialValues.put("type", record.getAttributeType().ordinal());
					initialValues.put("value", record.getValue());
					initialValues.put("timestamp", System.currentTimeMillis());
					// Counts only successful inserts, since insert returns -1 on failure; each row
					// gets its own timestamp.
					total += database.insert("statistics", null, initialValues) != -1 ? 1 : 0;
					initialValues.clear();
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		return total;
	}

	public int deleteStatistics(List<Long> ids) {
		int ret = 0;
		if (ids != null) {
			try {
				beginTransactionCompat();
				for (Long id : ids) {
					ret += database.delete("statistics", "_id = ?", new String[]{String.valueOf(id)});
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		return ret;
	}

	public void resetEpisodeRatings() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("rating", -1.0F);
		// Stored ratings of exactly 0 become -1; all other ratings stay.
		database.update("episodes", initialValues, "rating = 0", null);
	}

	public List<SpinnerEntry> getPodcastCountsMatching(String whereClause, boolean onlyUnseen) {
		List<SpinnerEntry> result = new ArrayList<>();
		if (onlyUnseen) {
			if (!TextUtils.isEmpty(whereClause)) {
				whereClause += " AND ";
			}
			whereClause += "seen_status = 0";
		}
		StringBuilder query = new StringBuilder();
		// Counts matching episodes per subscribed podcast, returning id, name and count.
		query.append("SELECT P.").append("_id").append(", P.").append("name").append(", COUNT(*) FROM ").append("podcasts").append(" P, ").append("episodes").append(" E WHERE P.").append("subscribed_status").append(" = 1 AND P.").append("_id").append(" = E.").append("podcast_id");
		if (!TextUtils.isEmpty(whereClause)) {
			// Only the start of whereClause receives the E. prefix: "favorite = 1 AND seen_status
			// = 0" becomes "E.favorite = 1 AND seen_status = 0".
			query.append(" AND E.").append(whereClause.trim());
		}
		query.append(" GROUP BY P.").append("_id");

		Cursor cursor = database.rawQuery(query.toString(), null);
		try
		{
			while (cursor.moveToNext())
			{
				result.add(new SpinnerEntry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	public void replaceSuggestions(List<Long> podcastIds, int podcastCounter) {
		// podcastCounter acts as the offset, so 0 replaces the stored suggestions and a positive
		// value appends after them.
		replaceFilteredPlaylist(podcastIds, PlaylistType.PODCASTS_SUGGESTIONS, -1, podcastCounter);
	}

	public void removePodcastSuggestions() {
		// Removes suggestions of every filter value, while removePlaylistFilter removes only one
		// filter.
		database.delete("ordered_list", "type = ? ", new String[]{String.valueOf(PlaylistType.PODCASTS_SUGGESTIONS.ordinal())});
	}
}
