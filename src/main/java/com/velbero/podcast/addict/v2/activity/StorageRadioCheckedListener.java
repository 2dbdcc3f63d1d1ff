/*
 * Sets the activity's selected storage path from the checked radio button and redraws the display:
 * the SD card button picks the SD card path, the internal memory button the app's storage path.
 */
package com.velbero.podcast.addict.v2.activity;

import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.util.StorageHelper;

class StorageRadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final StorageUnitSelectorActivity activity;
    
    StorageRadioCheckedListener(final StorageUnitSelectorActivity activity) {
        this.activity = activity;
        
    }
    
    public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
        final RadioButton radioButton = (RadioButton)radioGroup.findViewById(n);
        // Ids other than the two buttons are ignored, leaving the selection unchanged.
        if (radioButton.isChecked()) {
            switch (radioButton.getId()) {
                case R.id.sdCard: {
                    this.activity.selectedPath = this.activity.sdCardPath;
                    this.activity.refreshDisplay();
                    break;
                }
                case R.id.internalMemory: {
                    final String storagePath = StorageHelper.getStoragePath(this.activity);
                    // An empty storage path falls back to StorageHelper.externalStoragePath.
                    final String v = TextUtils.isEmpty(storagePath) ? StorageHelper.externalStoragePath : storagePath;
                    this.activity.selectedPath = v;
                    this.activity.refreshDisplay();
                    break;
                }
            }
        }
    }
}
