package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.util.DateFormatter;

public class MenuLabelHelper {

    public static String getMenuLabel(Context context, Destination destination) {
        String label = null;
        if (context != null) {
            switch (destination) {
                case PODCASTS:
                    label = context.getString(R.string.podcasts);
                    break;
                case DOWNLOAD_MANAGER:
                    label = context.getString(R.string.downloadManager);
                    break;
                case PLAYER:
                    label = context.getString(R.string.player);
                    break;
                case PLAYLIST:
                    label = context.getString(R.string.playList);
                    break;
                case TRASH:
                    label = context.getString(R.string.trash);
                    break;
                case LASTEST_EPISODES:
                    label = context.getString(R.string.latestEpisodesFilter);
                    break;
                case DOWNLOADED_EPISODES:
                    label = context.getString(R.string.downloadedEpisodesFilter);
                    break;
                case FAVORITE_EPISODES:
                    label = context.getString(R.string.favoriteEpisodesFilter);
                    break;
                case PLAYBACK_IN_PROGRESS_EPISODES:
                    label = context.getString(R.string.episodesToBeResumedFilter);
                    break;
                case ALL_EPISODES:
                    label = context.getString(R.string.everyEpisodesFilter);
                    break;
                case SEARCH_EPISODES:
                    label = context.getString(R.string.searchLocalEpisode);
                    break;
                default:
                    break;
            }
        }
        return label;
    }

    public static String getMenuFilter(Destination destination) {
        String filter = null;
        switch (destination) {
            case LASTEST_EPISODES:
                filter = PodcastDatabase.getRecentPublicationFilter();
                break;
            case DOWNLOADED_EPISODES:
                filter = PodcastDatabase.DOWNLOADED_WHERE;
                break;
            case FAVORITE_EPISODES:
                filter = "favorite = 1 ";
                break;
            case PLAYBACK_IN_PROGRESS_EPISODES:
                filter = PodcastDatabase.RESUMABLE_WHERE;
                break;
            case ALL_EPISODES:
                filter = "";
                break;
            default:
                break;
        }
        return filter;
    }

    public static int getMenuLimit(Destination destination) {
        int limit = -1;
        switch (destination) {
            case ALL_EPISODES:
                limit = AppPreferences.getMaxNumberOfEpisodesToDisplay();
                break;
            default:
                break;
        }
        return limit;
    }

    public static String getMenuQuery(Destination destination) {
        String query = null;
        switch (destination) {
            case LASTEST_EPISODES:
            case ALL_EPISODES:
            case FAVORITE_EPISODES:
            case PLAYBACK_IN_PROGRESS_EPISODES:
                query = PodcastDatabase.getEpisodeSortOrder(-1L);
                break;
            case DOWNLOADED_EPISODES:
                query = PodcastDatabase.getEpisodeSortOrder(-1L);
                break;
            default:
                break;
        }
        return query;
    }


    public static String getMenuSubtitle(PodcastDatabase db, Destination destination) {
        String filter = null;
        if (db != null) {
            switch (destination) {
                case PLAYLIST: {
                    boolean displayRemainingTime = AppPreferences.isSlidingMenuPlayListDurationDisplay();
                    if (displayRemainingTime) {
                        PlaylistManager playlistManager = PlaylistManager.getInstance();
                        long playlistDuration = playlistManager.getRemainingDuration();
                        if (playlistDuration == 0) {
                            filter = "00:00:00";
                        } else {
                            filter = DateFormatter.formatDuration(playlistDuration);
                        }
                    } else {
                        PlaylistManager playlistManager = PlaylistManager.getInstance();
                        int audioCount = playlistManager.getAudioCount();
                        int videoCount = playlistManager.getVideoCount();
                        filter = (audioCount > 0 ? audioCount : "-") + " / " + (videoCount > 0 ? videoCount : "-");
                    }
                    break;
                }
                case DOWNLOAD_MANAGER: {
                    long count = db.countEpisodesWhere(false, PodcastDatabase.DOWNLOAD_IN_PROGRESS_WHERE);
                    if (count != -1) {
                        if (count == 0) {
                            filter = " - ";
                        } else {
                            filter = String.valueOf(count);
                        }
                    }
                    break;
                }
                case TRASH: {
                    long count = db.countTrashItems();
                    if (count != -1) {
                        if (count == 0) {
                            filter = " - ";
                        } else {
                            filter = String.valueOf(count);
                        }
                    }
                    break;
                }
                case LASTEST_EPISODES:
                case DOWNLOADED_EPISODES:
                case FAVORITE_EPISODES:
                case PLAYBACK_IN_PROGRESS_EPISODES: {
                    long count = db.countEpisodesWhere(AppPreferences.isHideSeenEpisodes(), getMenuFilter(destination));
                    if (count != -1) {
                        if (count == 0) {
                            filter = " - ";
                        } else {
                            filter = String.valueOf(count);
                        }
                    }
                    break;
                }
                case ALL_EPISODES: {
                    boolean reachingMaxEpisodeCount = false;
                    int maxEpisodes = AppPreferences.getMaxNumberOfEpisodesToDisplay();
                    long count = db.countEpisodesWhere(AppPreferences.isHideSeenEpisodes(), getMenuFilter(destination));
                    if (maxEpisodes != -1) {
                        if (count > maxEpisodes) {
                            count = maxEpisodes;
                            reachingMaxEpisodeCount = true;
                        }
                    }

                    if (count != -1) {
                        if (count == 0) {
                            filter = " - ";
                        } else {
                            filter = String.valueOf(count);
                        }
                    }

                    if ((reachingMaxEpisodeCount)) {
                        filter += "+";
                    }
                    break;
                }
                default:
                    break;
            }
        }

        return filter;
    }
}
