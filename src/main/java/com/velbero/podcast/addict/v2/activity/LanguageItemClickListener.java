/*
 * Toggles a language when its list row is tapped, adding it to or removing it from the
 * application's language set and flipping the row's checkbox.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.adapter.LanguageHolder;
import com.velbero.podcast.addict.v2.util.LanguageUtils;

class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    final LanguageSelectionActivity activity;

    LanguageItemClickListener(LanguageSelectionActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LanguageHolder holder = (LanguageHolder) view.getTag();
        // The checkbox state before toggling decides: checked means remove, so a checked row ends
        // unchecked and removed.
        if (holder.checkBox.isChecked()) {
            activity.app.removeLanguage(holder.language);
        } else {
            activity.app.addLanguage(holder.language, LanguageUtils.getLanguageCode(holder.language));
        }
        holder.checkBox.toggle();
    }
}
