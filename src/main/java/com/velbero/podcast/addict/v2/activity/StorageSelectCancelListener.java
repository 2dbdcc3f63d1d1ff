/*
 * Cancel button of the storage selector: it sets result code 0, Activity.RESULT_CANCELED, with an
 * empty intent, then leaves as if back were pressed.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.view.View;

class StorageSelectCancelListener implements View.OnClickListener {
    final StorageUnitSelectorActivity activity;
    
    StorageSelectCancelListener(final StorageUnitSelectorActivity activity) {
        this.activity = activity;
        
    }
    
    public void onClick(final View view) {
        this.activity.setResult(0, new Intent());
        this.activity.onBackPressed();
    }
}
