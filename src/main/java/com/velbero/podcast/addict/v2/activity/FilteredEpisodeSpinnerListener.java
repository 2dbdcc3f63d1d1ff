package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

class FilteredEpisodeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final FilteredEpisodeListActivity activity;

    FilteredEpisodeSpinnerListener(FilteredEpisodeListActivity activity) {
        this.activity = activity;
    }

    /**
     * Every selection triggers onUpdate, including the one a Spinner reports on first
     * layout. Position and id are ignored.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        this.activity.onUpdate();
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
