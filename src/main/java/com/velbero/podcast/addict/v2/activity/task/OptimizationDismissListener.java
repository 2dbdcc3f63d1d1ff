/*
 * Click handler for the OK button of the database optimization result dialog; it only dismisses
 * the dialog and holds the task that created it.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.DialogInterface;

class OptimizationDismissListener implements DialogInterface.OnClickListener {
    final DbOptimizationTask task;

    OptimizationDismissListener(DbOptimizationTask dbOptimizationTask) {
        task = dbOptimizationTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
