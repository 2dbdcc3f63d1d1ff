/*
 * Creates and migrates the SQLite schema that holds podcasts, episodes, teams, artwork bitmaps,
 * comments, tags, statistics and ordered lists. SQLiteOpenHelper compares the stored schema
 * version with 37, which both constructors pass, and calls onCreate for a new file or onUpgrade
 * for an older one. onCreate builds every table directly in its latest shape and then calls
 * createAllIndexes. Its per-table index helpers are reused by the version-37 upgrade step.
 * onUpgrade runs a chain of version-gated blocks in ascending order, mixing ALTER TABLE additions,
 * data fixes and copy-drop-recreate rebuilds, and ends with ANALYZE; failures in some steps are
 * swallowed or reported to CrashReporter so the chain carries on.
 */
package com.velbero.podcast.addict.v2.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.util.MiscUtils;

/**
 * Manage the creation and upgrade of the podcast database
 * 
 */
public class PodcastDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Uses the default error handling of SQLiteOpenHelper; name is the database file name and
	 * factory may be null to get the default cursor factory.
	 */
	public PodcastDatabaseHelper(Context context, String name,
			 SQLiteDatabase.CursorFactory factory) {
		// Schema version 37 must match the highest oldVersion < N block in onUpgrade and the shape
		// built by onCreate; raising it without adding a matching block means existing databases
		// only get the final ANALYZE step.
		super(context, name, factory, 37);
	}

	/**
	 * Same as the three-argument constructor but also passes a DatabaseErrorHandler, which
	 * SQLiteOpenHelper invokes when it detects corruption; the annotation only informs lint about
	 * API level 11 and does not guard the call at run time.
	 */
	@TargetApi(11)
	public PodcastDatabaseHelper(Context context, String name,
			 SQLiteDatabase.CursorFactory factory,
			 DatabaseErrorHandler errorHandler) {
		// Must keep the same version number as the other constructor, or the two entry points
		// would migrate the same file to different schemas.
		super(context, name, factory, 37, errorHandler);
	}
	
	/**
	 * Only delegates to the base class, so opening an existing database performs no extra setup of
	 * its own.
	 */
	@Override
	public void onOpen (SQLiteDatabase db){
        super.onOpen(db);
	}

	/** 
	 * Create the tables and their indexes.
	 * 
	 * @param db the SQLiteDatabase to be used
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
        
		// Runs only for a file with no stored version, so every table here is written in its final
		// shape rather than by replaying onUpgrade; a column added by a future upgrade block has
		// to be added here as well. Teams default to language 'fr' and a modification timestamp of
		// -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS teams (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, home_page TEXT NOT NULL, version INTEGER NOT NULL, banner_id INTEGER NOT NULL, thumbnail_id INTEGER, store_url TEXT, language TEXT NOT NULL DEFAULT 'fr', last_modification_timestamp INTEGER NOT NULL DEFAULT -1 );");
		// url is UNIQUE, so each image address can be stored once; is_asset and is_downloaded are
		// integers because SQLite has no boolean type.
		db.execSQL("CREATE TABLE IF NOT EXISTS bitmaps (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"url TEXT UNIQUE NOT NULL, " +
				"is_asset INTEGER NOT NULL, " +
				"is_downloaded INTEGER NOT NULL, " +
				"local_file TEXT);");

        // feed_url uses NOCASE collation, so URLs differing only in ASCII letter case compare
        // equal; it also sits under a table-level UNIQUE with ON CONFLICT REPLACE. Columns that
        // are NOT NULL with no default, such as rating, last_modified and etag, must be supplied
        // on every insert or it fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS podcasts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "name TEXT NOT NULL, " +
                "team_id INTEGER NOT NULL, " +
                "category TEXT, " +
                "type TEXT NOT NULL, " +
                "subscribed_status INTEGER NOT NULL, " +
                "version INTEGER NOT NULL, " +
                "homepage TEXT, " +
                "latest_publication_date INTEGER NOT NULL, " +
                "feed_url TEXT UNIQUE NOT NULL collate nocase, " +
                "favorite INTEGER, " +
                "rating REAL NOT NULL, " +
                "update_status INTEGER NOT NULL, " +
                "update_date INTEGER, " +
                "thumbnail_id INTEGER, " +
                "store_url TEXT, "+
                "last_modified INTEGER  NOT NULL, " +
                "etag TEXT  NOT NULL, " +
                "initialized_status INTEGER NOT NULL DEFAULT 0, " +
                "CHARSET TEXT DEFAULT '', " +
                "last_update_failure INTEGER NOT NULL DEFAULT 0, " +
                "flattr TEXT DEFAULT '', " +
                "is_virtual INTEGER DEFAULT 0, " +
                "is_complete INTEGER DEFAULT 1, " +
                "language TEXT, " +
                "author TEXT, " +
                "description TEXT, " +
                "custom_name TEXT, " +
                "priority INTEGER NOT NULL DEFAULT 1, " +
                "accept_audio INTEGER NOT NULL DEFAULT 1, " +
                "accept_video INTEGER NOT NULL DEFAULT 1, " +
                "accept_text INTEGER NOT NULL DEFAULT 1, " +
                "filter_included_keywords TEXT, "+
                "filter_excluded_keywords TEXT, " +
                " UNIQUE(feed_url) ON CONFLICT REPLACE);");

		// name, description, short_description and content use NOCASE collation, so equality and
		// ORDER BY on them ignore ASCII case. size, favorite, seen_status, new_status,
		// deleted_status and the comments_* pair are NOT NULL without defaults and must be given
		// on insert; rating and duration_ms start at -1 when omitted.
		db.execSQL("CREATE TABLE IF NOT EXISTS episodes (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT NOT NULL collate nocase, " +
				"podcast_id INTEGER NOT NULL, " +
				"guid TEXT NOT NULL, " +
				"url TEXT, " +
				"comments TEXT, " +
				"publication_date INTEGER NOT NULL, " +
				"creator TEXT, " +
				"categories TEXT, " +
				"description TEXT collate nocase, " +
				"short_description TEXT collate nocase, " +
				"content TEXT collate nocase, " +
				"thumbnail_url TEXT, " +
				"comment_rss TEXT, " +
				"download_url TEXT, " +
				"type TEXT, " +
				"duration TEXT, " +
				"size INTEGER NOT NULL, " +
				"rating REAL NOT NULL DEFAULT -1, " +
				"favorite INTEGER NOT NULL, " +
				"seen_status INTEGER NOT NULL, " +
				"downloaded_status TEXT NOT NULL, " +
                "downloaded_date INTEGER, " +
				"new_status INTEGER NOT NULL, " +
				"playing_status INTEGER NOT NULL DEFAULT 0, " +
				"position_to_resume INTEGER, " +
				"deleted_status INTEGER NOT NULL, " +
				"local_file_name TEXT, " +
				"thumbnail_id INTEGER, " +
				"comments_last_modified INTEGER NOT NULL, " +
				"comments_etag TEXT NOT NULL, " +
				"duration_ms INTEGER NOT NULL DEFAULT -1, " +
				"flattr TEXT DEFAULT '', " +
				"is_virtual INTEGER DEFAULT 0, " +
				"is_artwork_extracted INTEGER DEFAULT 0, " +
				"virtualPodcastName TEXT DEFAULT '', " +
                "normalizedType INTEGER DEFAULT 0, " +
                "hasBeenFlattred INTEGER(1) DEFAULT 0 " +
                ");");
		
		// Comments refer to episodes and podcasts by plain integer ids with no FOREIGN KEY clause,
		// so the database itself does not remove a comment when its episode or podcast is deleted.
		db.execSQL("CREATE TABLE IF NOT EXISTS comments (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "episode_id INTEGER NOT NULL, " +
            "podcast_id INTEGER NOT NULL, " +
            "title TEXT, " +
            "creator TEXT NOT NULL, " +
            "link TEXT NOT NULL, " +
            "pubdate INTEGER NOT NULL, " +
            "guid TEXT NOT NULL, " +
            "description TEXT, " +
            "content TEXT, " + 
            "new_status INTEGER NOT NULL);");
		
		// Both long_name and short_name are UNIQUE, so inserting a language whose long or short
		// name already exists fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS supported_languages (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "long_name TEXT UNIQUE NOT NULL, " +
            "short_name TEXT UNIQUE NOT NULL);");
		
		// Has no _id column: each row places the item id at position rank in the list identified
		// by type and filter, with filter defaulting to -1. The version-22 upgrade fills type with
		// a PlaylistType ordinal.
		db.execSQL("CREATE TABLE IF NOT EXISTS ordered_list (" +	
            "rank INTEGER NOT NULL, " +
            "id INTEGER NOT NULL, " +
            "type INTEGER NOT NULL, " +
            "filter INTEGER DEFAULT -1);");

		// Pairs an item id with a timestamp under a type code; createTimestampListIndexes adds the
		// composite (timestamp, type) index.
		db.execSQL("CREATE TABLE IF NOT EXISTS timestamp_list (" +
		        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		        "item_id INTEGER NOT NULL, " +
		        "timestamp INTEGER NOT NULL, " +
		        "type INTEGER NOT NULL);");
		
		// entityId falls back to -1 when an action is stored without one; entity and value may be
		// null.
		db.execSQL("CREATE TABLE IF NOT EXISTS server_action (" +
		        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		        " type INTEGER NOT NULL," +
		        " entity INTEGER," +
		        " entityId INTEGER NOT NULL DEFAULT -1," +
		        " value INTEGER," +
		        " timestamp INTEGER NOT NULL);");
		
		// UNIQUE(name) ON CONFLICT REPLACE means inserting an existing tag name deletes the stored
		// row and inserts the new one, which receives a fresh AUTOINCREMENT _id unless one is
		// supplied.
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (" +
	            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	            " name TEXT NOT NULL," +
	            " refresh_frequency INTEGER NOT NULL DEFAULT -1," +
	            " refresh_time INTEGER NOT NULL DEFAULT -1," +
	            "  UNIQUE(name) ON CONFLICT REPLACE);");
		
		// The pair (tag_id, podcast_id) is unique with REPLACE, so tagging the same podcast twice
		// leaves a single row instead of raising an error.
		db.execSQL("CREATE TABLE IF NOT EXISTS tag_relation (" +
	            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	            " tag_id INTEGER NOT NULL DEFAULT -1," +
	            " podcast_id INTEGER NOT NULL DEFAULT -1," +
	            "  UNIQUE(tag_id, podcast_id) ON CONFLICT REPLACE);");
		
		// value defaults to 0; entityType, entityId, type and timestamp are required on every
		// insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS statistics (" +
	            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	            " entityType INTEGER NOT NULL," +
	            " entityId INTEGER NOT NULL," +
	            " type INTEGER NOT NULL," +
	            " value INTEGER DEFAULT 0," +
	            " timestamp INTEGER NOT NULL);");
		
		// Indexes come last because CREATE INDEX needs its table to exist; none of them use IF NOT
		// EXISTS, so this must only run against tables that do not yet carry these index names.
		createAllIndexes(db);
	}

    /**
     * Calls one helper per table and does nothing for a null database; the helper order is free
     * because every table already exists when onCreate reaches this point.
     */
    private void createAllIndexes(SQLiteDatabase db) {
        if (db != null){
            createEpisodesIndexes(db);
            createPodcastsIndexes(db);
            createCommentsIndexes(db);
            createTeamsIndexes(db);
            createOrderedListIndexes(db);
            createTimestampListIndexes(db);
            createServerActionIndexes(db);
            createTagsIndexes(db);
            createTagRelationIndexes(db);
            createStatisticsIndexes(db);
            createBitmapIndexes(db);
            createSupportedLanguagesIndexes(db);
        }
    }

    /**
     * Also called by the version-37 upgrade, where an existing bitmapUrl_idx makes CREATE INDEX
     * throw and that caller catches it.
     */
    private void createBitmapIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX bitmapUrl_idx ON bitmaps(url )");
        }
    }

    /**
     * Shared with the version-37 upgrade; if the first index already exists, the exception also
     * skips the second.
     */
    private void createSupportedLanguagesIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX supportedLangShortName_idx ON supported_languages(short_name )");
            db.execSQL("CREATE INDEX supportedLangLongName_idx ON supported_languages(long_name )");        
        }
    }

    private void createStatisticsIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX statEntityType_idx ON statistics(entityType )");
            db.execSQL("CREATE INDEX statType_idx ON statistics(type )");        
        }
    }

    /**
     * One index per side of the relation, so lookups from a tag to its podcasts and from a podcast
     * to its tags can both use an index.
     */
    private void createTagRelationIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX tagRelationTagId_idx ON tag_relation(tag_id )");
            db.execSQL("CREATE INDEX tagRelationPodId_idx ON tag_relation(podcast_id )"); 
        }
    }

    private void createTagsIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX tagsName_idx ON tags(name )");
        }
    }

    private void createServerActionIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX serverActType_idx ON server_action(type)");
            db.execSQL("CREATE INDEX serverActTypeEntId_idx ON server_action(type, entityId)");
        }
    }

    private void createTimestampListIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX timestampList_idx ON timestamp_list(timestamp, type)");
        }
    }

    /**
     * Builds (rank, type), (rank, type, filter) and filter alone; the filter column must already
     * exist, which the version-36 block adds for upgraded files.
     */
    private void createOrderedListIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX orderedList_idx ON ordered_list(rank, type)");
            db.execSQL("CREATE INDEX orderedListFull_idx ON ordered_list(rank, type, filter)"); 
            db.execSQL("CREATE INDEX orderedListFilter_idx ON ordered_list(filter)"); 
        }
    }

    private void createTeamsIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX teamsName_idx ON teams(name)");
            db.execSQL("CREATE INDEX teamsLanguage_idx ON teams(language)");
        }
    }

    /**
     * Same four index names and definitions as the version-5 upgrade block, so fresh and upgraded
     * databases share them.
     */
    private void createCommentsIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX commentsPodIdNewStatus_idx ON comments(podcast_id, new_status)");
            db.execSQL("CREATE INDEX commentsNewStatusEpId_idx ON comments(new_status, episode_id)");
            db.execSQL("CREATE INDEX commentsEpIdGuid_idx ON comments(episode_id, guid)");
            db.execSQL("CREATE INDEX commentsIdGuid_idx ON comments(_id, guid)");
        }
    }

    /**
     * Most of these names are also created for existing databases by the upgrade blocks for
     * versions 17, 21, 24, 34 and 37.
     */
    private void createPodcastsIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX podName_idx ON podcasts(name)");
            db.execSQL("CREATE INDEX podUpdateStatus_idx ON podcasts(update_status )");
            db.execSQL("CREATE INDEX podSubscriptionStatus_idx ON podcasts(subscribed_status )");
            db.execSQL("CREATE INDEX podTeamId_idx ON podcasts(team_id )");
            db.execSQL("CREATE INDEX podType_idx ON podcasts(type )");
            db.execSQL("CREATE INDEX podLastPubDate_idx ON podcasts(latest_publication_date )");
            db.execSQL("CREATE INDEX podCustomName_idx ON podcasts(custom_name )");
            db.execSQL("CREATE INDEX podPriority_idx ON podcasts(priority )"); 
            db.execSQL("CREATE INDEX podIsVirtual_idx ON podcasts(is_virtual )"); 
            db.execSQL("CREATE INDEX podUpdateDate_idx ON podcasts(update_date )"); 
            db.execSQL("CREATE INDEX podLanguage_idx ON podcasts(language )"); 
            db.execSQL("CREATE INDEX podThumbnailId_idx ON podcasts(thumbnail_id )"); 
            db.execSQL("CREATE INDEX podFeedUrl_idx ON podcasts(feed_url )"); 
        }
    }

    /**
     * Single-column indexes only; several, such as those on name and description, are also added
     * to older databases by the version-37 block.
     */
    private void createEpisodesIndexes(SQLiteDatabase db) {
        if (db != null){
            db.execSQL("CREATE INDEX epPodcastId_idx ON episodes(podcast_id)");
            db.execSQL("CREATE INDEX epDownloadedStatus_idx ON episodes(downloaded_status)");
            db.execSQL("CREATE INDEX epNewStatus_idx ON episodes(new_status)");
            db.execSQL("CREATE INDEX epSeen_idx ON episodes(seen_status)");
            db.execSQL("CREATE INDEX episodesPlayingStatus_idx ON episodes(playing_status)");
            db.execSQL("CREATE INDEX episodesFavorite_idx ON episodes(favorite)");
            db.execSQL("CREATE INDEX episodesPublicationDate_idx ON episodes(publication_date)");
            db.execSQL("CREATE INDEX episodesDownloadedDate_idx ON episodes(downloaded_date)");
            db.execSQL("CREATE INDEX episodesSize_idx ON episodes(size)");
            db.execSQL("CREATE INDEX episodesName_idx ON episodes(name)");
            db.execSQL("CREATE INDEX episodesRating_idx ON episodes(rating)");
            db.execSQL("CREATE INDEX episodesDurationMs_idx ON episodes(duration_ms)");
            db.execSQL("CREATE INDEX episodesDescription_idx ON episodes(description)");
            db.execSQL("CREATE INDEX episodesMimeType_idx ON episodes(type)");
            db.execSQL("CREATE INDEX episodesIsVirtual_idx ON episodes(is_virtual)");
            db.execSQL("CREATE INDEX episodesDownloadedUrl_idx ON episodes(download_url)");
            db.execSQL("CREATE INDEX episodesThumbnailId_idx ON episodes(thumbnail_id)");
            db.execSQL("CREATE INDEX episodesLocalFileName_idx ON episodes(local_file_name)");
        }
    }

	/**
	 * Each block tests only oldVersion, so blocks run in ascending order and every block above the
	 * stored version runs: a file at version 20 executes the blocks for 21 through 37, while
	 * version numbers with no block, such as 7, 8, 11, 12 and 19, bring no change here.
	 * SQLiteOpenHelper runs this inside one transaction, so an exception that escapes rolls back
	 * every step and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Rebuilds bitmaps from scratch and moves episode thumbnail URLs into it: each distinct
		// non-empty thumbnail_url becomes one bitmap row, then each episode's thumbnail_id is set
		// by looking up its URL.
		if (oldVersion < 3) {
			db.execSQL("DROP TABLE IF EXISTS bitmaps");
			db.execSQL("CREATE TABLE IF NOT EXISTS bitmaps (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE NOT NULL, is_asset INTEGER NOT NULL, is_downloaded INTEGER NOT NULL, local_file TEXT);");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN thumbnail_id INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN banner_id INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN store_url TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE episodes ADD COLUMN local_file_name TEXT DEFAULT null");
			db.execSQL("ALTER TABLE episodes ADD COLUMN thumbnail_id INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE teams ADD COLUMN store_url TEXT DEFAULT ''");				
			db.execSQL("INSERT INTO bitmaps (url, is_asset, is_downloaded) SELECT DISTINCT thumbnail_url, 0, 0 FROM episodes WHERE thumbnail_url IS NOT NULL AND LENGTH(thumbnail_url) > 0");
			// The correlated subquery yields NULL for an episode whose thumbnail_url matched no
			// bitmap row, for example a null or empty URL, so those episodes hold NULL before the
			// next statement.
			db.execSQL("UPDATE episodes SET thumbnail_id = (SELECT _id FROM bitmaps WHERE url = thumbnail_url)");
			db.execSQL("UPDATE episodes SET thumbnail_id = '' WHERE thumbnail_id IS NULL");	
			// Drops teams together with all its rows and recreates it in the same shape onCreate
			// uses, so the store_url added a few lines above comes from this new definition.
			db.execSQL("DROP TABLE IF EXISTS teams");
			db.execSQL("CREATE TABLE IF NOT EXISTS teams (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, home_page TEXT NOT NULL, version INTEGER NOT NULL, banner_id INTEGER NOT NULL, thumbnail_id INTEGER, store_url TEXT, language TEXT NOT NULL DEFAULT 'fr', last_modification_timestamp INTEGER NOT NULL DEFAULT -1 );");
		}
		
		// Only the teams column is guarded; its catch is empty, so a failure there is ignored and
		// the upgrade continues, while a failure adding the podcasts column escapes.
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE podcasts ADD COLUMN last_modified INTEGER DEFAULT 0");
			try {
				db.execSQL("ALTER TABLE teams ADD COLUMN podcast_raw TEXT NOT NULL DEFAULT ''");
			} catch (Exception e) {
			}
		}

		// Corrects the stored spelling of one podcast name, then adds etag to podcasts and the
		// comments_last_modified and comments_etag columns to episodes.
		if (oldVersion < 5) {
			db.execSQL("UPDATE podcasts SET name = 'Kultur Breakdown' WHERE name = 'Kultur Breakown'");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN etag TEXT DEFAULT ''");
			try {
				db.execSQL("ALTER TABLE teams ADD COLUMN content_version INTEGER NOT NULL DEFAULT -1");
			} catch (Exception e) {
			}
			db.execSQL("ALTER TABLE episodes ADD COLUMN comments_last_modified INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE episodes ADD COLUMN comments_etag TEXT DEFAULT ''");
			// The four comment indexes use the same names as createCommentsIndexes; the three
			// composite episode indexes created just after are dropped again by the version-34
			// block.
			db.execSQL("CREATE INDEX commentsPodIdNewStatus_idx ON comments(podcast_id, new_status)");
			db.execSQL("CREATE INDEX commentsNewStatusEpId_idx ON comments(new_status, episode_id)");
			db.execSQL("CREATE INDEX commentsEpIdGuid_idx ON comments(episode_id, guid)");
			db.execSQL("CREATE INDEX commentsIdGuid_idx ON comments(_id, guid)");
			db.execSQL("CREATE INDEX teamsName_idx ON teams(name)");
			db.execSQL("CREATE INDEX epPodIdSeen_idx ON episodes(podcast_id, seen_status)");
			db.execSQL("CREATE INDEX epDlSeen_idx ON episodes(downloaded_status, seen_status)");
			db.execSQL("CREATE INDEX epNewPodIdSeen_idx ON episodes(new_status, seen_status, podcast_id)");
		}

		if (oldVersion < 6) {
			db.execSQL("CREATE INDEX episodesPlayingStatus_idx ON episodes(playing_status)");
		}
		
		// Marks a podcast as initialized when it owns at least one episode: a podcast with 3
		// episode rows gets 1, one with none keeps the default 0. Asset bitmaps are then deleted,
		// leaving only rows with is_asset = 0.
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE podcasts ADD COLUMN initialized_status INTEGER NOT NULL DEFAULT 0");
			db.execSQL("UPDATE podcasts SET initialized_status = 1 WHERE (SELECT COUNT(*) FROM episodes WHERE podcast_id = podcasts._id) > 0");
			db.execSQL("DELETE FROM  bitmaps WHERE is_asset = 1");
		}
		
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE podcasts ADD COLUMN CHARSET TEXT DEFAULT ''");
		}
		
		if (oldVersion < 13) {
			db.execSQL("ALTER TABLE podcasts ADD COLUMN last_update_failure INTEGER NOT NULL DEFAULT 0");
		}
		
		// Rebuild pattern used again later: copy rows into a plain table with CREATE TABLE AS,
		// which keeps data but no constraints or indexes, drop the original, recreate it with the
		// wanted constraints, copy back and drop the copy.
		if (oldVersion < 14) {
			db.execSQL("CREATE TABLE podcasts_TEMP AS SELECT * FROM podcasts");
			db.execSQL("DROP TABLE podcasts");
			
			db.execSQL("CREATE TABLE podcasts (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT NOT NULL, " +
					"team_id INTEGER NOT NULL, " +
					"category TEXT NOT NULL, " +
					"type TEXT NOT NULL, " +
					"subscribed_status INTEGER NOT NULL, " +
					"version INTEGER NOT NULL, " +
					"homepage TEXT, " +
					"latest_publication_date INTEGER NOT NULL, " +
					"feed_url TEXT UNIQUE NOT NULL collate nocase, " +
					"feed_quality TEXT, " +
					"favorite INTEGER, " +
					"rating REAL NOT NULL, " +
					"update_status INTEGER NOT NULL, " +
					"update_date INTEGER, " +
					"thumbnail_id INTEGER, " +
					"banner_id INTEGER, " +
					"store_url TEXT, "+
					"last_modified INTEGER  NOT NULL, " +
					"etag TEXT  NOT NULL, " +
					"initialized_status INTEGER NOT NULL DEFAULT 0, " +
					"CHARSET TEXT DEFAULT '', " +
					"last_update_failure INTEGER NOT NULL DEFAULT 0, " +
					" UNIQUE(feed_url) ON CONFLICT REPLACE);");
			
			// INSERT ... SELECT without column names maps values by position, so this SELECT must
			// follow the new column order exactly; every listed column, feed_quality and banner_id
			// included, has to exist in the copy or the statement throws and the whole upgrade
			// rolls back.
			db.execSQL("INSERT INTO podcasts " +
						"SELECT _id, name, team_id, category, type, subscribed_status, version, homepage, latest_publication_date, feed_url, feed_quality, favorite, rating, update_status, update_date, thumbnail_id, banner_id, store_url, last_modified, etag, initialized_status, CHARSET, last_update_failure " +
						"FROM podcasts_TEMP");
			db.execSQL("DROP TABLE podcasts_TEMP");
		}
		
		if (oldVersion < 15) {
			db.execSQL("ALTER TABLE episodes ADD COLUMN duration_ms INTEGER NOT NULL DEFAULT -1");
		}
		
		// Adds flattr and is_virtual to both podcasts and episodes, plus is_artwork_extracted on
		// episodes, all with defaults so existing rows stay valid.
		if (oldVersion < 16) {

			db.execSQL("ALTER TABLE podcasts ADD COLUMN flattr TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE episodes ADD COLUMN flattr TEXT DEFAULT ''");  
			db.execSQL("ALTER TABLE podcasts ADD COLUMN is_virtual INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE episodes ADD COLUMN is_virtual INTEGER DEFAULT 0"); 
			db.execSQL("ALTER TABLE episodes ADD COLUMN is_artwork_extracted INTEGER DEFAULT 0"); 
		}
		
		// Combines data fixes with two table rebuilds; the fixes must run first because the
		// podcasts rebuild below drops feed_quality, which the unsubscribe step reads.
		if (oldVersion < 17) {
			try {
				db.execSQL("ALTER TABLE teams ADD COLUMN language TEXT NOT NULL DEFAULT 'fr'");
			} catch (Exception e) {
			}
			
			// Sets version to -1 on every team row; a null where clause in SQLiteDatabase.update
			// matches all rows.
			ContentValues cv = new ContentValues();
			cv.put("version", -1);
			db.update("teams", cv, null, null);
						
			// Podcast Update
			cv.clear();
			// Each of the three updates rewrites one exact feed URL to a replacement; because
			// feed_url uses NOCASE, a stored URL differing only in ASCII case still matches, and
			// any other row is left alone.
			cv.put("feed_url","http://feeds.feedburner.com/PodMyDev"); // Podmydev Feed
			db.update("podcasts", cv, "feed_url = ?", new String[]{"http://devpodcast.example/rss"});
			
			cv.clear();
			cv.put("feed_url","http://feeds.feedburner.com/LesPodcastsDeMo5com"); // MO5.com feed
			db.update("podcasts", cv, "feed_url = ?", new String[]{"http://mo5.com/mag/podcasts/itunes.xml"});
			
			cv.clear();
			cv.put("feed_url","http://feeds.feedburner.com/rssbrocast"); // Brocast Feed
			db.update("podcasts", cv, "feed_url = ?", new String[]{"http://www.brocast.fr/?feed=rss2"});

			// Parses the video feed quality preference: "1", also the default when the key is
			// unset, gives "SD", any other number gives "HD", and non-numeric text makes parseInt
			// throw and abort the upgrade.
			String feedQuality = (Integer.parseInt(PodcastAddictApplication.getInstance().getPreferences().getString("pref_videoFeedQuality", "1")) == 1) ? "SD" : "HD";
			cv.clear();
			cv.put("subscribed_status",0);
			// Unsubscribes each subscribed podcast whose feed_quality equals the chosen label;
			// with the preference at "1", rows with feed_quality 'SD' drop to subscribed_status 0
			// while 'HD' rows keep theirs.
			db.update("podcasts", cv, "subscribed_status = 1 and feed_quality = '"+feedQuality+"'", null);
			
			// Second podcasts rebuild: the new definition leaves out feed_quality, and the
			// copy-back list below omits it, which removes that column.
			db.execSQL("CREATE TABLE podcasts_TEMP AS SELECT * FROM podcasts");
			db.execSQL("DROP TABLE podcasts");

			db.execSQL("CREATE TABLE podcasts (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT NOT NULL, " +
					"team_id INTEGER NOT NULL, " +
					"category TEXT, " +
					"type TEXT NOT NULL, " +
					"subscribed_status INTEGER NOT NULL, " +
					"version INTEGER NOT NULL, " +
					"homepage TEXT, " +
					"latest_publication_date INTEGER NOT NULL, " +
					"feed_url TEXT UNIQUE NOT NULL collate nocase, " +
					"favorite INTEGER, " +
					"rating REAL NOT NULL, " +
					"update_status INTEGER NOT NULL, " +
					"update_date INTEGER, " +
					"thumbnail_id INTEGER, " +
					"banner_id INTEGER, " +
					"store_url TEXT, "+
					"last_modified INTEGER  NOT NULL, " +
					"etag TEXT  NOT NULL, " +
					"initialized_status INTEGER NOT NULL DEFAULT 0, " +
					"CHARSET TEXT DEFAULT '', " +
					"last_update_failure INTEGER NOT NULL DEFAULT 0, " +
					"flattr TEXT DEFAULT '', " +
					"is_virtual INTEGER DEFAULT 0, " +
					" UNIQUE(feed_url) ON CONFLICT REPLACE);");
			
			// Created before the copy so the INSERT fills them; they are needed because dropping
			// podcasts removed any earlier indexes on it.
			db.execSQL("CREATE INDEX podName_idx ON podcasts(name)");
			db.execSQL("CREATE INDEX podSubsStatus_idx ON podcasts(subscribed_status, update_status )");
			db.execSQL("CREATE INDEX podTeamId_idx ON podcasts(team_id )");
			
			
			db.execSQL("INSERT INTO podcasts " +
						"SELECT _id, name, team_id, category, type, subscribed_status, version, homepage, latest_publication_date, feed_url, favorite, rating, update_status, update_date, thumbnail_id, banner_id, store_url, last_modified, etag, initialized_status, CHARSET, last_update_failure, flattr, is_virtual " +
						"FROM podcasts_TEMP");
			db.execSQL("DROP TABLE podcasts_TEMP");
			
			// The new teams table makes name UNIQUE and leaves out podcast_raw and
			// content_version; if the copy holds two teams with the same name, the INSERT fails on
			// that constraint and the exception aborts the upgrade.
			db.execSQL("CREATE TABLE teams_TEMP AS SELECT * FROM teams");
			db.execSQL("DROP TABLE teams");

			db.execSQL("CREATE TABLE IF NOT EXISTS teams (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, home_page TEXT NOT NULL, version INTEGER NOT NULL, banner_id INTEGER NOT NULL, thumbnail_id INTEGER, store_url TEXT, language TEXT NOT NULL DEFAULT 'fr');");
			// Recreated because teamsName_idx from the version-5 block was dropped together with
			// the old table.
			db.execSQL("CREATE INDEX teamsName_idx ON teams(name)");

			db.execSQL("INSERT INTO teams " +
					"SELECT _id, name, home_page, version, banner_id, thumbnail_id, store_url, language " +
					"FROM teams_TEMP");
			db.execSQL("DROP TABLE teams_TEMP");		
			// These columns are added after the rebuilds so they land in the recreated tables
			// rather than in the dropped copies.
			db.execSQL("ALTER TABLE podcasts ADD COLUMN is_complete INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE teams ADD COLUMN last_modification_timestamp INTEGER NOT NULL DEFAULT -1");
			db.execSQL("CREATE TABLE IF NOT EXISTS supported_languages (_id INTEGER PRIMARY KEY AUTOINCREMENT, long_name TEXT UNIQUE NOT NULL, short_name TEXT UNIQUE NOT NULL);");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN language TEXT");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN author TEXT");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN description TEXT");
		}
		
		if (oldVersion < 18) {
			db.execSQL("ALTER TABLE episodes ADD COLUMN virtualPodcastName TEXT DEFAULT ''");
		}
		
		// DROP TABLE without IF EXISTS throws when top_podcasts is absent; the empty catch ignores
		// that so the block still creates ordered_list.
		if (oldVersion < 20) {
			try{
				db.execSQL("DROP TABLE top_podcasts");
			}
			catch(Exception e){	
			}
			 
			// ordered_list is created here with filter already present, so for these databases the
			// version-36 ALTER fails and is caught.
			db.execSQL("CREATE TABLE IF NOT EXISTS ordered_list (rank INTEGER NOT NULL, id INTEGER NOT NULL, type INTEGER NOT NULL, filter INTEGER DEFAULT -1);");
			db.execSQL("CREATE INDEX orderedList_idx ON ordered_list(rank, type)");
		}

		// Only the index creation is guarded, so an existing podSubscriptionStatus_idx is ignored;
		// the timestamp_list statements after it are not guarded.
		if (oldVersion < 21) {	
			try{
			db.execSQL("CREATE INDEX podSubscriptionStatus_idx ON podcasts(subscribed_status )");
			}
			catch(Exception e){
				
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS timestamp_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, timestamp INTEGER NOT NULL, type INTEGER NOT NULL);");
			db.execSQL("CREATE INDEX timestampList_idx ON timestamp_list(timestamp, type)");
		}
		
		if (oldVersion < 22) {	
			// Stores the enum ordinal as the list type, so reordering PlaylistType constants would
			// change which list these migrated rows belong to.
			int audioPlaylist = PlaylistType.PLAYLIST_AUDIO.ordinal();
			// Reuses each playlist _id as the rank so the order is kept: a playlist row with _id 5
			// and episode_id 42 becomes type = audio ordinal, rank 5, id 42, with filter left at
			// -1.
			db.execSQL("INSERT INTO ordered_list (type, rank, id) SELECT "+ audioPlaylist + ", _id, episode_id from playlist order by _id");
			// Both statements name playlist without IF EXISTS, so a database lacking that table
			// throws here and the whole upgrade rolls back.
			db.execSQL("DROP TABLE playlist");
		}

		if (oldVersion < 23) {	
			db.execSQL("CREATE TABLE IF NOT EXISTS server_action (" +
		            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		            " type INTEGER NOT NULL," +
		            " entity INTEGER," +
		            " entityId INTEGER NOT NULL DEFAULT -1," +
		            " value INTEGER," +
		            " timestamp INTEGER NOT NULL);");
			db.execSQL("CREATE INDEX serverActType_idx ON server_action(type)");
			db.execSQL("CREATE INDEX serverActTypeEntId_idx ON server_action(type, entityId)");
		}
		
		// Third podcasts rebuild, through podcasts_TEMP1, removing banner_id; the whole sequence
		// sits in one try, so an exception at any step is reported to CrashReporter and the
		// upgrade moves on to the version-25 block with whatever steps had completed.
		if (oldVersion < 24) {
			try{
			db.execSQL("CREATE TABLE podcasts_TEMP1 AS SELECT * FROM podcasts");
			db.execSQL("DROP TABLE podcasts");
			
			db.execSQL("CREATE TABLE podcasts (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT NOT NULL, " +
					"team_id INTEGER NOT NULL, " +
					"category TEXT, " +
					"type TEXT NOT NULL, " +
					"subscribed_status INTEGER NOT NULL, " +
					"version INTEGER NOT NULL, " +
					"homepage TEXT, " +
					"latest_publication_date INTEGER NOT NULL, " +
					"feed_url TEXT UNIQUE NOT NULL collate nocase, " +
					"favorite INTEGER, " +
					"rating REAL NOT NULL, " +
					"update_status INTEGER NOT NULL, " +
					"update_date INTEGER, " +
					"thumbnail_id INTEGER, " +
					"store_url TEXT, "+
					"last_modified INTEGER  NOT NULL, " +
					"etag TEXT  NOT NULL, " +
					"initialized_status INTEGER NOT NULL DEFAULT 0, " +
					"CHARSET TEXT DEFAULT '', " +
					"last_update_failure INTEGER NOT NULL DEFAULT 0, " +
					"flattr TEXT DEFAULT '', " +
					"is_virtual INTEGER DEFAULT 0, " +
					"is_complete INTEGER DEFAULT 1, " +
					"language TEXT, " +
					"author TEXT, " +
					"description TEXT, " +
					" UNIQUE(feed_url) ON CONFLICT REPLACE);");

			// Recreated because the drop removed them; podSubsStatus_idx is dropped again by the
			// version-34 block.
			db.execSQL("CREATE INDEX podName_idx ON podcasts(name)");
			db.execSQL("CREATE INDEX podSubsStatus_idx ON podcasts(subscribed_status, update_status )");
			db.execSQL("CREATE INDEX podTeamId_idx ON podcasts(team_id )");

			// Copies 27 columns in the order of the new definition; banner_id is simply not
			// selected, which is how it disappears.
			db.execSQL("INSERT INTO podcasts " +  
						"SELECT _id, name, team_id, category, type, subscribed_status, version, homepage, latest_publication_date, feed_url, favorite, rating, update_status, update_date, thumbnail_id, store_url, last_modified, etag, initialized_status, CHARSET, last_update_failure, flattr, is_virtual, is_complete, language, author, description " +
						"FROM podcasts_TEMP1");

			db.execSQL("DROP TABLE podcasts_TEMP1");
			}
			catch(Exception e){
				// The exception is reported and not rethrown, so onUpgrade continues and can
				// finish normally.
				CrashReporter.report(e);
			}
		}

		if (oldVersion < 25) {			
			db.execSQL("ALTER TABLE podcasts ADD COLUMN custom_name TEXT");
			// The new column is NULL for every row until this copy, after which each existing
			// podcast starts with custom_name equal to its name.
			db.execSQL("UPDATE podcasts SET custom_name = name");
		}
		 
		if (oldVersion < 26) {			
			db.execSQL("ALTER TABLE podcasts ADD COLUMN priority INTEGER NOT NULL DEFAULT 1");
		}
		 
		// All three accept_* columns start at 1 for every existing podcast because of their NOT
		// NULL DEFAULT 1.
		if (oldVersion < 27) {
			db.execSQL("ALTER TABLE podcasts ADD COLUMN accept_audio INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN accept_video INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN accept_text INTEGER NOT NULL DEFAULT 1");
		}

		// Same definition and index as in onCreate; tag_relation follows in the version-29 block.
		if (oldVersion < 28) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tags (" +
		            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		            " name TEXT NOT NULL," +
		            " refresh_frequency INTEGER NOT NULL DEFAULT -1," +
		            " refresh_time INTEGER NOT NULL DEFAULT -1," +
		            "  UNIQUE(name) ON CONFLICT REPLACE);");
			
			db.execSQL("CREATE INDEX tagsName_idx ON tags(name )");
		}
		
		if (oldVersion < 29) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tag_relation (" +
		            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		            " tag_id INTEGER NOT NULL DEFAULT -1," +
		            " podcast_id INTEGER NOT NULL DEFAULT -1," +
		            "  UNIQUE(tag_id, podcast_id) ON CONFLICT REPLACE);");
			
			db.execSQL("CREATE INDEX tagRelationTagId_idx ON tag_relation(tag_id )");
			db.execSQL("CREATE INDEX tagRelationPodId_idx ON tag_relation(podcast_id )");
		}
		
		// Both keyword columns are nullable with no default, so existing podcasts get NULL in
		// each.
		if (oldVersion < 30) {			
			db.execSQL("ALTER TABLE podcasts ADD COLUMN filter_included_keywords TEXT");
			db.execSQL("ALTER TABLE podcasts ADD COLUMN filter_excluded_keywords TEXT");
		}
		
		if (oldVersion < 31) {			
			db.execSQL("ALTER TABLE episodes ADD COLUMN normalizedType INTEGER DEFAULT 0");  
		}
		
		if (oldVersion < 32) {			
			db.execSQL("ALTER TABLE episodes ADD COLUMN hasBeenFlattred INTEGER(1) DEFAULT 0"); 
		}
	
		if (oldVersion < 33) {			
			db.execSQL("CREATE TABLE IF NOT EXISTS statistics (" +
		            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		            " entityType INTEGER NOT NULL," +
		            " entityId INTEGER NOT NULL," +
		            " type INTEGER NOT NULL," +
		            " value INTEGER DEFAULT 0," +
		            " timestamp INTEGER NOT NULL);");
			db.execSQL("CREATE INDEX statEntityType_idx ON statistics(entityType )");
			db.execSQL("CREATE INDEX statType_idx ON statistics(type )");
		}
		
		if (oldVersion < 34) {			
			try{
				// DROP INDEX IF EXISTS does not fail on a missing index, so this try only catches
				// other errors; they go to CrashReporter and the create block below still runs.
				db.execSQL("DROP INDEX IF EXISTS epPodIdSeen_idx");
				db.execSQL("DROP INDEX IF EXISTS epDlSeen_idx");
				db.execSQL("DROP INDEX IF EXISTS epNewPodIdSeen_idx");
				db.execSQL("DROP INDEX IF EXISTS podSubsStatus_idx");
				db.execSQL("DROP INDEX IF EXISTS bitmapsUrl_idx");
				db.execSQL("DROP INDEX IF EXISTS supLanguagesLongName_idx");
			}
			catch (Throwable error){
			    CrashReporter.report(error);
			}
			// Perform in a separate catch so we at least have the indexes above dropped
			try{
				// Statements run in order, and the first CREATE INDEX that throws, for example on
				// a name that already exists, skips every statement after it in this try.
				db.execSQL("CREATE INDEX podType_idx ON podcasts(type )");
				db.execSQL("CREATE INDEX podLastPubDate_idx ON podcasts(latest_publication_date )");
				db.execSQL("CREATE INDEX podCustomName_idx ON podcasts(custom_name )");
				db.execSQL("CREATE INDEX podPriority_idx ON podcasts(priority )"); 
				db.execSQL("CREATE INDEX podIsVirtual_idx ON podcasts(is_virtual )"); 
				db.execSQL("CREATE INDEX podUpdateDate_idx ON podcasts(update_date )"); 
				db.execSQL("CREATE INDEX podLanguage_idx ON podcasts(language )"); 
				db.execSQL("CREATE INDEX podThumbnailId_idx ON podcasts(thumbnail_id )");                         
				db.execSQL("CREATE INDEX episodesFavorite_idx ON episodes(favorite)");
				// The composite index puts position_to_resume first, so it can serve lookups
				// filtering on that column alone or together with duration_ms.
				db.execSQL("CREATE INDEX episodesInProgress_idx ON episodes(position_to_resume, duration_ms)");
				db.execSQL("CREATE INDEX episodesPublicationDate_idx ON episodes(publication_date)");
				db.execSQL("CREATE INDEX episodesDownloadStatus_idx ON episodes(downloaded_status)");
			}
			catch (Throwable error){
			    CrashReporter.report(error);
			}
		}
		
        // Each index has its own try so a failure on the first does not prevent the second; the
        // report wraps only the message text built from the error, not the original exception.
        if (oldVersion < 35) {          
            try{
                db.execSQL("CREATE INDEX epPodcastId_idx ON episodes(podcast_id)");
            }
            catch (Exception e){
                final String message = "[UPD 35] Failed to create epPodcastId_idx: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            try{
                db.execSQL("CREATE INDEX epNewStatus_idx ON episodes(new_status)");
            }
            catch (Exception e){
                final String message = "[UPD 35] Failed to create epNewStatus_idx: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
        }
        
		// Adding filter fails with a duplicate-column error when ordered_list already has it, such
		// as when the version-20 block created the table; that case is only logged and reported,
		// and both index creations still run in their own try blocks.
		if (oldVersion < 36) {          
            try{
                db.execSQL("ALTER TABLE ordered_list ADD COLUMN filter INTEGER DEFAULT -1");
            }
            catch (Exception e){
                final String message = "[UPD 36] Failed to add new column: ordered_list.filter";
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            try{
                db.execSQL("CREATE INDEX orderedListFull_idx ON ordered_list(rank, type, filter)"); 
            }
            catch (Exception e){
                final String message = "[UPD 36] Failed to create orderedListFull_idx: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            try{
                db.execSQL("CREATE INDEX orderedListFilter_idx ON ordered_list(filter)"); 
            }
            catch (Exception e){
                final String message = "[UPD 36] Failed to create orderedListFilter_idx: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
        }
		
        // Reuses the onCreate index helpers; their statements lack IF NOT EXISTS, so an index name
        // already present throws, which each try logs and reports before moving on to the next
        // group.
        if (oldVersion < 37) {          
            try{
                createBitmapIndexes(db);
            }
            catch (Exception e){
                final String message = "[UPD 37] Failed to create bitmapDb table indexes: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            try{
                createSupportedLanguagesIndexes(db);
            }
            catch (Exception e){
                final String message = "[UPD 37] Failed to create supportedLanguages table indexes: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            
            try{
                db.execSQL("CREATE INDEX teamsLanguage_idx ON teams(language)");
            }
            catch (Exception e){
                final String message = "[UPD 37] Failed to create missing teamsLanguage_idx index: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            
            try{
                db.execSQL("CREATE INDEX podFeedUrl_idx ON podcasts(feed_url)");
            }
            catch (Exception e){
                final String message = "[UPD 37] Failed to create missing podFeedUrl_idx index: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
            
            // The eleven episode indexes share one try, so the first failing statement skips the
            // rest; a database that already has episodesDownloadedDate_idx would get none of the
            // ten after it.
            try{
                db.execSQL("CREATE INDEX episodesDownloadedDate_idx ON episodes(downloaded_date)");
                db.execSQL("CREATE INDEX episodesSize_idx ON episodes(size)");
                db.execSQL("CREATE INDEX episodesName_idx ON episodes(name)");
                db.execSQL("CREATE INDEX episodesRating_idx ON episodes(rating)");
                db.execSQL("CREATE INDEX episodesDurationMs_idx ON episodes(duration_ms)");
                db.execSQL("CREATE INDEX episodesDescription_idx ON episodes(description)");
                db.execSQL("CREATE INDEX episodesMimeType_idx ON episodes(type)");
                db.execSQL("CREATE INDEX episodesIsVirtual_idx ON episodes(is_virtual)");
                db.execSQL("CREATE INDEX episodesDownloadedUrl_idx ON episodes(download_url)");
                db.execSQL("CREATE INDEX episodesThumbnailId_idx ON episodes(thumbnail_id)");
                db.execSQL("CREATE INDEX episodesLocalFileName_idx ON episodes(local_file_name)");
            }
            catch (Exception e){
                final String message = "[UPD 37] Failed to create missing episodes table indexes: " + MiscUtils.getErrorMessage(e);
                Log.e("PodcastSQLDB", message);
                CrashReporter.report(new Exception(message));
            }
        }

		// Refresh the query planner statistics after an upgrade
		if (oldVersion != newVersion){
			// Runs after every upgrade step, so the statistics cover all indexes created above;
			// SQLiteOpenHelper calls onUpgrade only when the stored version is below the requested
			// one, so the guard passes on every such call.
			db.execSQL("ANALYZE");
		}
	}	 
}
