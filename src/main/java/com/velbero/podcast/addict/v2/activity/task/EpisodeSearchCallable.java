/*
 * Wraps a SearchTask's episode search so an executor can run it, giving true only when
 * searchEpisodes returns the success code 1.
 */
package com.velbero.podcast.addict.v2.activity.task;

import java.util.concurrent.Callable;

public class EpisodeSearchCallable implements Callable<Boolean> {

    final SearchTask search;

    public EpisodeSearchCallable(SearchTask searchTask) {
        search = searchTask;
    }

    @Override
    public Boolean call() {
        return runEpisodeSearch();
    }

    public Boolean runEpisodeSearch() {
        return search.searchEpisodes() == 1;
    }

}
