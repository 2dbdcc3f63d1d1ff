/*
 * Keeps two ordered lists of episode ids in memory, one for audio and one for video. Their
 * inserts, removals and reorders are mirrored into the database, and one of them is tracked as the
 * current list with a position in it. That position is rebuilt from the last-played episode saved
 * in preferences whenever the active type changes, and it is written back there as the selection
 * moves. Operations aimed at the inactive type switch to it, work through the current-list fields,
 * then switch back. Re-sorting reloads the list's episodes from the database, orders them with a
 * comparator (picked from the saved sort preference by sortCurrent), and relocates the selected
 * episode.
 */
package com.velbero.podcast.addict.v2.model;

import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.RepeatMode;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeDateComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodeNameComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodePodcastNameComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodePriorityComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodeRemainingTimeComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodeSizeComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodeSortOrderComparator;
import com.velbero.podcast.addict.v2.helpers.EpisodeTimestampComparator;
import com.velbero.podcast.addict.v2.helpers.PodcastSortComparator;
import com.velbero.podcast.addict.v2.util.DateFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Only getInstance creates it, and the private constructor loads and sorts both lists from the
 * database at once, so the application's database must exist before the first call.
 */
public class PlaylistManager {

    // ── Singleton ────────────────────────────────────────────────────────
    private static volatile PlaylistManager instance;

    /**
     * Guards the lists and the current-list reference; Java monitors are reentrant, so a method
     * already holding it can call other locked methods such as switchType or clearPlaylist.
     */
    private final Object lock = new Object();

    /**
     * Holds the audio and video id lists, put here only in initialize, and each list's order is
     * its play order. Most methods look up an entry without a null check, so both keys must stay
     * present.
     */
    private final Map<PlaylistType, List<Long>> playlistsByType = new HashMap<>();
    private final PodcastDatabase database;

    /**
     * Points at one of the lists stored in playlistsByType rather than a copy, so changes made
     * through it change the stored list too.
     */
    private List<Long> currentPlaylist = null;
    /**
     * The type that currentPlaylist belongs to; operations compare it with their target type to
     * decide whether they must switch first.
     */
    private PlaylistType currentType = null;
    /**
     * Position of the selected episode in currentPlaylist, or -1 when nothing is selected or the
     * saved last-played episode is not in the list.
     */
    private int currentIndex = -1;

    public static PlaylistManager getInstance() {
        if (instance == null) {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager();
                }
            }
        }
        return instance;
    }

    private PlaylistManager() {
        this.database = PodcastAddictApplication.getInstance().getDatabase();
        initialize();
    }

    // ── Initialization ───────────────────────────────────────────────────

    private void initialize() {
        synchronized (lock) {
            // Runs before the id lists are read, so they are loaded after the database's own
            // playlist cleanup.
            database.cleanupPlaylists();

            // Only the type is restored here; the index is resolved by switchType once both lists
            // are loaded and sorted.
            currentType = AppPreferences.getLastPlayedEpisodeType();

            playlistsByType.put(PlaylistType.PLAYLIST_AUDIO, database.getAudioPlaylistIds());
            playlistsByType.put(PlaylistType.PLAYLIST_VIDEO, database.getVideoPlaylistIds());

            // Both lists are sorted by their saved preference before any index is computed, so the
            // index found below matches the sorted order.
            sortCurrent(PlaylistType.PLAYLIST_AUDIO);
            sortCurrent(PlaylistType.PLAYLIST_VIDEO);
        }

        // Called outside the block but locks on its own; it points currentPlaylist at the restored
        // type and finds that type's last-played episode.
        switchType(currentType);
    }

    // ── Type management ──────────────────────────────────────────────────

    public void switchType(PlaylistType playlistType) {
        synchronized (lock) {
            // Selecting a type only re-points the reference; neither list is changed.
            currentPlaylist = playlistsByType.get(playlistType);
            currentType = playlistType;

            // Each type keeps its own last-played episode in preferences; indexOfEpisode searches
            // the list just selected, giving -1 if that episode is no longer queued.
            if (playlistType == PlaylistType.PLAYLIST_VIDEO) {
                currentIndex = indexOfEpisode(AppPreferences.getLastPlayedVideoEpisode());
            } else {
                currentIndex = indexOfEpisode(AppPreferences.getLastPlayedAudioEpisode());
            }
        }
    }

    // ── Size / inspection ────────────────────────────────────────────────

    public int getCurrentSize() {
        synchronized (lock) {
            return currentPlaylist.size();
        }
    }

    /**
     * Types other than audio and video report 0 instead of looking up a list.
     */
    public int getSizeForType(PlaylistType playlistType) {
        switch (playlistType) {
            case PLAYLIST_AUDIO:
                return getAudioCount();
            case PLAYLIST_VIDEO:
                return getVideoCount();
            default:
                return 0;
        }
    }

    public int getAudioCount() {
        synchronized (lock) {
            return playlistsByType.get(PlaylistType.PLAYLIST_AUDIO).size();
        }
    }

    public int getVideoCount() {
        synchronized (lock) {
            return playlistsByType.get(PlaylistType.PLAYLIST_VIDEO).size();
        }
    }

    public boolean isCurrentEmpty() {
        synchronized (lock) {
            return currentPlaylist.isEmpty();
        }
    }

    public boolean areAllListsEmpty() {
        synchronized (lock) {
            return playlistsByType.get(PlaylistType.PLAYLIST_AUDIO).isEmpty() &&
                   playlistsByType.get(PlaylistType.PLAYLIST_VIDEO).isEmpty();
        }
    }

    /**
     * The long argument is boxed to Long, so contains matches by value against the stored ids.
     */
    public boolean containsInType(boolean audio, long episodeId) {
        synchronized (lock) {
            if (audio) {
                return playlistsByType.get(PlaylistType.PLAYLIST_AUDIO).contains(episodeId);
            } else {
                return playlistsByType.get(PlaylistType.PLAYLIST_VIDEO).contains(episodeId);
            }
        }
    }

    public boolean containsInCurrent(long episodeId) {
        synchronized (lock) {
            return currentPlaylist.contains(episodeId);
        }
    }

    /**
     * Returns a random id from the current list other than currentEpisodeId, or -1. With two or
     * more entries it draws up to 20 times, and if every draw hits currentEpisodeId the result is
     * -1. For [4, 9] with current 4, each draw has a one-in-two chance of giving 9. A single entry
     * is returned only when the loop mode is not NONE, and an empty list gives -1.
     */
    public long getRandomEpisode(long currentEpisodeId) {
        synchronized (lock) {
            long ret = -1L;
            int size = currentPlaylist.size();

            if (size > 1) {
                int sanity = 0;
                do {
                    // A new Random is made for each draw; nextInt(size) gives a position from 0 to
                    // size - 1.
                    int id = new Random().nextInt(size);
                    ret = currentPlaylist.get(id);
                    sanity++;
                } while (ret == currentEpisodeId && sanity < 20);

                if (ret == currentEpisodeId) {
                    ret = -1L;
                }
            } else if (size == 1 && AppPreferences.getPlayerLoopMode() != RepeatMode.NONE) {
                ret = currentPlaylist.get(0);
            }
            return ret;
        }
    }

    /**
     * Gives -1 for any index outside 0 to size - 1, including -1, so callers can pass currentIndex
     * without checking it.
     */
    public long getEpisodeAt(int index) {
        long episodeId = -1L;
        if (isValidIndex(index)) {
            synchronized (lock) {
                episodeId = currentPlaylist.get(index);
            }
        }
        return episodeId;
    }

    private boolean isValidIndex(int index) {
        synchronized (lock) {
            return index >= 0 && index < currentPlaylist.size();
        }
    }

    // ── Add episodes ─────────────────────────────────────────────────────

    public List<Long> addEpisodes(Map<PlaylistType, List<Long>> episodes) {
        List<Long> addedItems = new ArrayList<>();
        if (episodes != null) {
            for (PlaylistType playlistType : episodes.keySet()) {
                List<Long> ids = episodes.get(playlistType);
                // Long.valueOf makes this remove(Object), which drops the first -1 from the
                // caller's own list; remove(int) would remove by position instead. Any further -1
                // entries are skipped by the check in the loop.
                ids.remove(Long.valueOf(-1L));
                if (!ids.isEmpty()) {
                    List<Long> newEntries = new ArrayList<>(ids.size());
                    boolean addFirst;
                    synchronized (lock) {
                        List<Long> playlist = playlistsByType.get(playlistType);
                        // Read before adding, because it decides whether the new first entry must
                        // be selected.
                        addFirst = playlist.isEmpty();
                        for (long episodeId : ids) {
                            // The contains check also skips ids repeated in the input: for [3, 3,
                            // 5] on an empty list only 3 and 5 are added.
                            if (episodeId != -1L && !playlist.contains(episodeId)) {
                                playlist.add(episodeId);
                                newEntries.add(episodeId);
                            }
                        }
                    }
                    if (!newEntries.isEmpty()) {
                        // Runs outside the lock, after the in-memory list already holds the new
                        // ids.
                        persistPlaylist(newEntries, playlistType, true);
                        sortCurrent(playlistType);
                        if (addFirst) {
                            // Index 0 is read after sortCurrent, so it is the first entry in
                            // sorted order, not the first id given; the pick is saved as last
                            // played only when this type is active.
                            long selectedId = selectIdAt(0, playlistType, playlistType == currentType);
                            if (playlistType == currentType) {
                                ActivityHelper.setEpisodePlayedState(
                                        PodcastAddictApplication.getInstance(), selectedId,
                                        currentType != PlaylistType.PLAYLIST_VIDEO);
                            }
                        }
                        addedItems.addAll(newEntries);
                    }
                }
            }
        }
        return addedItems;
    }

    /**
     * inserting chooses between add and remove; any type other than video goes to the audio
     * tables.
     */
    private void persistPlaylist(List<Long> ids, PlaylistType playlistType, boolean inserting) {
        if (inserting) {
            if (playlistType == PlaylistType.PLAYLIST_VIDEO) {
                database.addToVideoPlaylist(ids);
            } else {
                database.addToAudioPlaylist(ids);
            }
        } else {
            if (playlistType == PlaylistType.PLAYLIST_VIDEO) {
                database.removeFromVideoPlaylist(ids);
            } else {
                database.removeFromAudioPlaylist(ids);
            }
        }
    }

    private void persistEpisode(long episodeId, PlaylistType playlistType, boolean inserting) {
        persistPlaylist(java.util.Collections.singletonList(episodeId), playlistType, inserting);
    }

    /**
     * Appends one id to the given type and returns whether it was added; -1 is never added. With
     * playlists enabled in preferences, an id already present is refused. With them disabled, the
     * list acts as a single slot: the same lone id is refused, and any other id first clears the
     * list before being added. After an add the list is re-sorted, and the database is written
     * only when persist is true.
     */
    public boolean addEpisode(long episodeId, PlaylistType playlistType, boolean persist) {
        boolean added = true;
        synchronized (lock) {
            if (episodeId != -1L) {
                boolean add;
                List<Long> playlist = playlistsByType.get(playlistType);
                if (AppPreferences.isPlaylistEnabled()) {
                    add = !playlist.contains(episodeId);
                } else {
                    boolean clearCurrent;
                    if (playlist.size() == 1) {
                        if (playlist.contains(episodeId)) {
                            clearCurrent = false;
                            add = false;
                        } else {
                            clearCurrent = true;
                            add = true;
                        }
                    } else if (playlist.size() > 1) {
                        clearCurrent = true;
                        add = true;
                    } else {
                        clearCurrent = false;
                        add = true;
                    }

                    if (clearCurrent) {
                        // Called while holding lock; clearPlaylist with -1 removes the old ids
                        // from the database and clears the selection when this type is active.
                        clearPlaylist(-1L, playlistType);
                    }
                }
                if (add) {
                    playlist.add(episodeId);
                    if (persist) {
                        persistEpisode(episodeId, playlistType, true);
                    }
                    sortCurrent(playlistType);
                } else {
                    added = false;
                }
            } else {
                added = false;
            }
        }
        return added;
    }

    // ── Sorting ──────────────────────────────────────────────────────────

    public void sortCurrent(PlaylistType playlistType) {
        // Reads the saved order for this type and hands off to the matching sortBy method, which
        // runs sortPlaylist.
        EpisodeSortOrder sort = AppPreferences.getPlaylistSorting(playlistType);
        // Enum values without a case leave the list as it is. Every ascending case passes true,
        // as each comparator sorts ascending on true.
        switch (sort) {
            case SORT_BY_SIZE_ASC:
                sortBySize(playlistType, true);
                break;
            case SORT_BY_SIZE_DESC:
                sortBySize(playlistType, false);
                break;
            case SORT_BY_PUBLICATION_DATE_ASC:
                sortByPublicationDate(playlistType, true);
                break;
            case SORT_BY_PUBLICATION_DATE_DESC:
                sortByPublicationDate(playlistType, false);
                break;
            case SORT_BY_DOWNLOAD_DATE_ASC:
                sortByDownloadDate(playlistType, true);
                break;
            case SORT_BY_DOWNLOAD_DATE_DESC:
                sortByDownloadDate(playlistType, false);
                break;
            case SORT_BY_NAME_ASC:
                sortByName(playlistType, true);
                break;
            case SORT_BY_NAME_DESC:
                sortByName(playlistType, false);
                break;
            case SORT_BY_DURATION_ASC:
                sortByDuration(playlistType, true);
                break;
            case SORT_BY_DURATION_DESC:
                sortByDuration(playlistType, false);
                break;
            case SORT_BY_REMAINING_TIME_ASC:
                sortByRemainingTime(playlistType, true);
                break;
            case SORT_BY_REMAINING_TIME_DESC:
                sortByRemainingTime(playlistType, false);
                break;
            case SORT_BY_PODCAST_NAME_ASC:
                sortByPodcastName(playlistType, true);
                break;
            case SORT_BY_PODCAST_NAME_DESC:
                sortByPodcastName(playlistType, false);
                break;
            case SORT_BY_PODCAST_PRIORITY_ASC:
                sortByPodcastPriority(playlistType, true);
                break;
            case SORT_BY_PODCAST_PRIORITY_DESC:
                sortByPodcastPriority(playlistType, false);
                break;
            case SORT_BY_RATING_ASC:
                sortByRating(playlistType, true);
                break;
            case SORT_BY_RATING_DESC:
                sortByRating(playlistType, false);
                break;
        }
    }

    /**
     * Empties one list in memory and in the database. It then clears the selection when
     * newPlayedEpisodeId is -1, or else adds that episode and selects it at index 0. A type with
     * no list returns at once and leaves the selection alone.
     */
    public void clearPlaylist(long newPlayedEpisodeId, PlaylistType playlistType) {
        synchronized (lock) {
            List<Long> playlist = playlistsByType.get(playlistType);
            if (playlist == null) {
                return;
            }
            // The copy is needed because the ids go to the database after the list itself has been
            // cleared.
            List<Long> removedIds = new ArrayList<>(playlist);
            playlist.clear();
            if (!removedIds.isEmpty()) {
                persistPlaylist(removedIds, playlistType, false);
            }
        }

        if (newPlayedEpisodeId == -1L) {
            // For the active type this sets currentIndex to -1; for the other type, selectIdAt
            // treats -1 as out of range and changes nothing.
            selectIdAt(-1, playlistType, playlistType == currentType);
        } else {
            // After clearing, the list holds only this episode if addEpisode accepts it, so index
            // 0 selects it.
            addEpisode(newPlayedEpisodeId, playlistType, true);
            selectIdAt(0, playlistType, playlistType == currentType);
        }
    }

    // ── Navigation ───────────────────────────────────────────────────────

    public Episode getEpisodeAtOffset(int offset) {
        // Moves relative to currentIndex and clamps negative targets to 0: from -1 with offset 1,
        // or from 0 with offset -1, the target is 0. A target past the end yields null and leaves
        // currentIndex as it was. If the id is queued but EpisodeHelper finds no episode, the
        // selection is reset to -1.
        offset = currentIndex + offset;
        if (offset < 0) {
            offset = 0;
        }
        Episode episode = null;
        long episodeId = getEpisodeAt(offset);
        if (episodeId != -1L) {
            episode = EpisodeHelper.getEpisode(episodeId);
            if (episode != null) {
                setIndex(offset, true);
            } else {
                setIndex(-1, true);
            }
        }
        return episode;
    }

    /**
     * When EpisodeHelper finds the episode, it is selected and saved as last played. If it is not
     * in the current list, indexOfEpisode gives -1 and the selection is cleared without saving.
     * The looked-up episode is returned either way, and -1 gives null.
     */
    public Episode jumpToEpisode(long episodeId) {
        Episode episode = null;
        if (episodeId != -1L) {
            episode = EpisodeHelper.getEpisode(episodeId);
            if (episode != null) {
                setIndex(indexOfEpisode(episodeId), true);
            } else {
                setIndex(-1, true);
            }
        }
        return episode;
    }

    public Episode getNextEpisode() {
        return getEpisodeAtOffset(1);
    }

    // ── Remove episodes ──────────────────────────────────────────────────

    private boolean removeAt(int index, boolean audio, boolean updateDB) {
        boolean ret = false;
        synchronized (lock) {
            PlaylistType typeToProcess = this.currentType;
            PlaylistType actualType;
            if (audio) {
                actualType = PlaylistType.PLAYLIST_AUDIO;
            } else {
                actualType = PlaylistType.PLAYLIST_VIDEO;
            }
            boolean switchType = (typeToProcess != actualType);
            if (switchType) {
                switchType(actualType);
            }

            if (isValidIndex(index)) {
                boolean lastEpisodePlayed = (this.currentIndex == index);

                // index is an int, so this removes by position; the removed id is then deleted
                // from this type's database list.
                long episodeId = currentPlaylist.remove(index);
                persistEpisode(episodeId, actualType, false);

                // The selection keeps pointing at the same episode where it can. For [a, b, c, d]
                // with c selected at 2: removing index 0 moves it to 1 (still c). Removing c
                // itself gives 1 (b) when updateDB is true and stays at 2 (now d) when false.
                // Removing a selected d at 3 with updateDB false drops to 2, because 3 is past the
                // new end.
                int nextIndex = this.currentIndex;
                if (currentPlaylist.isEmpty()) {
                    nextIndex = -1;
                } else if ((lastEpisodePlayed && this.currentIndex > 0 && updateDB) ||
                        this.currentIndex > index || this.currentIndex >= currentPlaylist.size()) {
                    nextIndex = this.currentIndex - 1;
                }
                // actualType is active here, so selectIdAt goes through setIndex, which saves only
                // when no switch was needed. The type-specific save below runs for any found id,
                // so the next switch to this type finds the new selection.
                long newPlayedId = selectIdAt(nextIndex, actualType, typeToProcess == actualType);
                if (newPlayedId != -1L) {
                    if (actualType == PlaylistType.PLAYLIST_VIDEO) {
                        AppPreferences.setLastPlayedVideoEpisode(newPlayedId);
                    } else {
                        AppPreferences.setLastPlayedAudioEpisode(newPlayedId);
                    }
                }
                ret = lastEpisodePlayed;
            }

            if (switchType) {
                switchType(typeToProcess);
            }
        }
        return ret;
    }

    /**
     * An id missing from that list gives index -1, so nothing is removed and false is returned.
     */
    public boolean removeEpisode(long episodeId, boolean audio, boolean updateDB) {
        int index = getIndexFor(episodeId, audio);
        return removeAt(index, audio, updateDB);
    }

    /**
     * For each id the database knows, removes it from the audio or video list chosen by the
     * episode's own media kind, with removeAt's selection rules. Unknown ids are skipped, and a
     * null list does nothing.
     */
    public void enqueueEpisodes(List<Long> episodesToQueue, boolean updateDB) {
        if (episodesToQueue != null) {
            for (long episodeId : episodesToQueue) {
                Episode episode = database.getEpisodeById(episodeId);
                if (episode != null) {
                    boolean audio = EpisodeHelper.isAudio(episode);
                    int index = getIndexFor(episodeId, audio);
                    removeAt(index, audio, updateDB);
                }
            }
        }
    }

    // ── Index / position helpers ─────────────────────────────────────────

    public int indexOfEpisode(long episodeId) {
        synchronized (lock) {
            return currentPlaylist.indexOf(episodeId);
        }
    }

    public int getIndexFor(long episodeId, boolean audio) {
        return indexOfInType(episodeId,
                audio ? PlaylistType.PLAYLIST_AUDIO : PlaylistType.PLAYLIST_VIDEO);
    }

    public int indexOfInType(long episodeId, PlaylistType playlistType) {
        synchronized (lock) {
            return playlistsByType.get(playlistType).indexOf(episodeId);
        }
    }

    /**
     * Adds episodeId to the active type (persisted, under addEpisode's rules) and selects it.
     * Returns true only when addEpisode reported an add and the index actually moved. An id
     * already queued, which addEpisode refuses when playlists are enabled, gives false even though
     * it ends up selected.
     */
    public boolean removeById(long episodeId) {
        boolean ret = false;
        if (episodeId != -1L) {
            ret = addEpisode(episodeId, currentType, true);
            int previousIndex = currentIndex;

            int newIndex = indexOfEpisode(episodeId);
            // Done even when the add was refused, so an id already in the list becomes selected
            // and is saved as last played.
            setIndex(newIndex, true);

            ret &= (previousIndex != currentIndex);
        }
        return ret;
    }

    // ── Current state queries ────────────────────────────────────────────

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public Episode getCurrentEpisode() {
        // When currentIndex is out of range, getEpisodeAt supplies -1, and that is passed on to
        // EpisodeHelper unchanged.
        return EpisodeHelper.getEpisode(getEpisodeAt(currentIndex));
    }

    public long getCurrentId() {
        return getEpisodeAt(currentIndex);
    }

    public long getNextId() {
        // Past the end this gives -1; it does not wrap around, whatever the loop mode.
        return getEpisodeAt(currentIndex + 1);
    }

    public long getFirstId() {
        return getEpisodeAt(0);
    }

    public boolean hasPrevious() {
        // False both for -1 and for the first entry.
        return currentIndex > 0;
    }

    public boolean hasNext() {
        // Needs a selection. With loop mode ALL any selected position has a next; otherwise only
        // positions before the last do, so size 3 at index 2 gives false unless ALL.
        boolean ret = (currentIndex >= 0);
        ret = ret && (AppPreferences.getPlayerLoopMode() == RepeatMode.ALL ||
                currentIndex < getCurrentSize() - 1);
        return ret;
    }

    /**
     * Returns an unmodifiable view of the playlist for the requested type.
     * Callers must not structurally modify the returned list directly.
     */
    public List<Long> getPlaylist(PlaylistType playlistType) {
        synchronized (lock) {
            // The view shows later changes that this manager makes to the list.
            return java.util.Collections.unmodifiableList(playlistsByType.get(playlistType));
        }
    }

    // ── Index management (internal) ──────────────────────────────────────

    /**
     * Low-level index setter.  Optionally persists the current episode for resume.
     *
     * @return the episode id at {@code index}, or -1
     */
    private long setIndex(int index, boolean persist) {
        // currentIndex is set even when index is out of range, for example -1. An id is saved as
        // last played only when the index yields one and persist is true, with the audio flag
        // taken from the id by EpisodeHelper.
        long episodeId = getEpisodeAt(index);
        if (episodeId != -1L && persist) {
            AppPreferences.setLastPlayedEpisode(episodeId, EpisodeHelper.isAudioEpisodeId(episodeId));
        }
        currentIndex = index;
        return episodeId;
    }

    /**
     * Selects the episode at {@code index} inside the given playlist type.
     * When the desired playlist is already the active one, the call is delegated
     * to {@link #setIndex(int, boolean)}.  Otherwise only the stored
     * last-played preference is updated.
     *
     * @return the episode id, or -1
     */
    private long selectIdAt(int index, PlaylistType playlistType, boolean persist) {
        long episodeId;
        // Callers that switched to playlistType beforehand always land in this branch.
        if (currentType == playlistType) {
            episodeId = setIndex(index, persist);
        } else {
            List<Long> playlist = playlistsByType.get(playlistType);
            // Out of range on the inactive type returns -1 and leaves the saved preference
            // untouched.
            if (index >= 0 && index < playlist.size()) {
                synchronized (lock) {
                    episodeId = playlist.get(index);
                }
                if (episodeId != -1L) {
                    if (playlistType == PlaylistType.PLAYLIST_VIDEO) {
                        AppPreferences.setLastPlayedVideoEpisode(episodeId);
                    } else {
                        AppPreferences.setLastPlayedAudioEpisode(episodeId);
                    }
                }
            } else {
                episodeId = -1L;
            }
        }
        return episodeId;
    }

    // ── Move episode within a playlist ───────────────────────────────────

    public void moveEpisode(int from, int to, PlaylistType episodeType) {
        synchronized (lock) {
            PlaylistType typeToProcess = this.currentType;
            PlaylistType actualType = episodeType;
            boolean switchType = (typeToProcess != actualType);
            if (switchType) {
                switchType(actualType);
            }

            if (isValidIndex(from) && isValidIndex(to)) {
                // Taken before the move so the selection can be found again by id afterwards.
                long currentEpisode = getCurrentId();
                long episodeId = currentPlaylist.remove(from);
                currentPlaylist.add(to, episodeId);
                // The new position is saved as last played only when this type was already active.
                updateIndexAfterMove(currentEpisode, !switchType);
            }

            if (switchType) {
                switchType(typeToProcess);
            }
        }
    }

    /**
     * Works on the active list, so callers switch to the target type first, and the whole list is
     * rewritten in the database, not just the moved entry. If currentEpisode is -1 or no longer
     * present, indexOf gives -1 and the selection ends at -1.
     */
    private void updateIndexAfterMove(long currentEpisode, boolean updateDB) {
        // Persist the new ordering
        if (currentType == PlaylistType.PLAYLIST_VIDEO) {
            database.replaceVideoPlaylist(currentPlaylist);
        } else {
            database.replaceAudioPlaylist(currentPlaylist);
        }
        int newIndex = indexOfEpisode(currentEpisode);
        if (currentIndex != newIndex) {
            setIndex(newIndex, updateDB);
        }
    }

    // ── Duration ─────────────────────────────────────────────────────────

    public String getFormattedDuration(boolean showTitle) {
        return DateFormatter.formatDuration(getRemainingDuration());
    }

    /**
     * Sums each episode's duration minus its resume position over the active list. Ids the
     * database cannot find add nothing, and an empty list gives 0. Each entry costs one database
     * lookup while the lock is held.
     */
    public long getRemainingDuration() {
        synchronized (lock) {
            long durationMillis = 0;
            for (long episodeId : currentPlaylist) {
                Episode episode = database.getEpisodeById(episodeId);
                if (episode != null) {
                    durationMillis += episode.getDuration() - episode.getPositionToResume();
                }
            }
            return durationMillis;
        }
    }

    // ── Sorting (public API) ─────────────────────────────────────────────

    public boolean sortByPublicationDate(PlaylistType playlistType, boolean reverseOrder) {
        // Each sortBy method passes reverseOrder to its comparator's constructor and returns
        // sortPlaylist's answer: true when the list was rebuilt.
        return sortPlaylist(playlistType, new EpisodeTimestampComparator(reverseOrder));
    }

    public boolean sortByDownloadDate(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodeSortOrderComparator(reverseOrder));
    }

    public boolean sortByName(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodeNameComparator(reverseOrder));
    }

    public boolean sortByDuration(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodeDateComparator(reverseOrder));
    }

    public boolean sortBySize(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodeSizeComparator(reverseOrder));
    }

    public boolean sortByRemainingTime(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodeRemainingTimeComparator(reverseOrder));
    }

    public boolean sortByPodcastName(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodePodcastNameComparator(reverseOrder));
    }

    public boolean sortByPodcastPriority(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new PodcastSortComparator(reverseOrder));
    }

    public boolean sortByRating(PlaylistType playlistType, boolean reverseOrder) {
        return sortPlaylist(playlistType, new EpisodePriorityComparator(reverseOrder));
    }

    /**
     * Switches to playlistType if needed, loads that type's queued episodes from the database,
     * sorts them and replaces the in-memory list with their ids, then restores the previous type.
     * When the query gives fewer than two episodes, the list is left as it is and the result is
     * false.
     */
    private boolean sortPlaylist(PlaylistType playlistType, Comparator<Episode> comparator) {
        boolean changed = false;
        synchronized (lock) {
            PlaylistType typeToProcess = this.currentType;
            boolean switchType = (typeToProcess != playlistType);
            if (switchType) {
                switchType(playlistType);
            }

            if (currentPlaylist != null) {
                long start = System.currentTimeMillis();
                // The new order is built from this query result, not from the in-memory ids; the
                // time the read took is logged.
                List<Episode> episodes = CursorMapper.readEpisodes(PodcastAddictApplication.getInstance().getDatabase().queryPlaylistEpisodes(currentType), false);
                Log.e("Performance", "Playlistsort(): " + (System.currentTimeMillis() - start) + "ms");
                if (episodes.size() > 1) {
                    // Read before the list is cleared, while currentIndex still refers to the old
                    // order.
                    long currentId = getCurrentId();

                    Collections.sort(episodes, comparator);

                    currentPlaylist.clear();
                    currentPlaylist.addAll(ActivityHelper.extractPodcastIds(episodes));

                    // Also rewrites the list in the database; the selection is saved as last
                    // played only when no switch was needed.
                    updateIndexAfterMove(currentId, !switchType);
                    changed = true;
                }
            }

            if (switchType) {
                switchType(typeToProcess);
            }
        }
        return changed;
    }

    // ── Collection / boolean helpers ─────────────────────────────────────

    public Collection<Long> getEpisodeCollection() {
        // Read-only view over whichever list is active at the time of the call; a later switchType
        // does not change which list this view wraps.
        return java.util.Collections.unmodifiableCollection(currentPlaylist);
    }

    public boolean isAtLast() {
        // True at the last entry; on an empty list with no selection both sides are -1, so that
        // case counts as well.
        return currentIndex == getCurrentSize() - 1;
    }

}
