/*
 * Wraps a SearchTask's engine-based podcast search for an executor, turning searchByEngine's
 * numeric code into true only when it equals 1.
 */
package com.velbero.podcast.addict.v2.activity.task;

import java.util.concurrent.Callable;

public class PodcastSearchCallable implements Callable<Boolean> {

    final SearchTask search;

    public PodcastSearchCallable(SearchTask searchTask) {
        search = searchTask;
    }

    @Override
    public Boolean call() {
        return runPodcastSearch();
    }

    public Boolean runPodcastSearch() {
        return search.searchByEngine() == 1;
    }

}
