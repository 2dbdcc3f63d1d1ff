/*
 * Toggles the checked state of a podcast result row when it is tapped. Rows for already subscribed
 * podcasts, or rows without a holder, are left unchanged.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.adapter.RegistrationHolder;
import com.velbero.podcast.addict.v2.model.FeedItem;

class PodcastResultClickListener
        implements AdapterView.OnItemClickListener {

    final AbstractPodcastResultActivity activity;


    PodcastResultClickListener(AbstractPodcastResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        RegistrationHolder holder = (RegistrationHolder) v.getTag();
        if ((holder != null) && !holder.item.isSubscribed()) {
            ((FeedItem) activity.resultAdapter.getItem(position)).setChecked(!holder.registrationCheckBox.isChecked());
            // The list is redrawn so that the checkbox reflects the stored state.
            activity.resultAdapter.notifyDataSetChanged();
        }
    }
}
