/*
 * Base class for background tasks that show a blocking progress dialog over an activity. attach
 * creates an indeterminate, non-cancellable dialog, lets the subclass adjust it in prepareDialog
 * and shows it; detach dismisses it. The raw AsyncTask callbacks are routed to typed hooks:
 * doInBackground to doWork, onProgressUpdate to updateMessage, onPostExecute to onTaskFinished and
 * onCancelled to onTaskCancelled. onTaskFinished sets the finished flag, calls onTaskResult and
 * then detaches. The lock is shared with subclasses and guards activity and progressDialog across
 * these calls.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.List;

public abstract class DialogAsyncTask extends AsyncTask {

    protected final Context context;
    protected Activity activity;
    protected boolean finished = false;
    protected boolean interruptible = false;
    protected int progressValue = -1;
    protected int progressMax = -1;
    protected ProgressDialog progressDialog;
    protected String message = "";
    protected final Object lock = new Object();

    public abstract void prepareDialog();

    /**
     * Main thread
     */
    public abstract void onTaskResult(long result);

    public DialogAsyncTask() {
        context = PodcastAddictApplication.getInstance();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Callers must pass List arguments; any other type makes this cast fail.
        return doWork((List[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The Long returned by doWork arrives here as an Object and is cast back.
        onTaskFinished((Long) result);
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // A raw publishProgress() hands over an Object[], so the values are copied into a String[].
        updateMessage(java.util.Arrays.copyOf(progress, progress.length, String[].class));
    }

    public void showDialog() {
        synchronized (lock) {
            if ((activity != null) && (!activity.isFinishing())) {
                if ((progressDialog != null)) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Needs progressDialog to exist, so it belongs in prepareDialog. Both the back-key cancel and
     * the cancel button call cancel(true), so the task ends through onTaskCancelled instead of
     * onTaskFinished.
     */
    protected void configureCancel(final boolean cancellable) {
        if (cancellable) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogCancelListener(this));
            progressDialog.setButton(context.getString(R.string.cancel), new DialogButtonCancelListener(this));
        } else {
            progressDialog.setCancelable(false);
        }
    }

    /**
     * UI thread
     * <p/>
     * This is to be overridden to add cleaning and UI refresh actions
     */
    protected void onTaskCancelled() {
        // override me
    }

    protected void onCancelled() {
        onTaskCancelled();
        super.onCancelled();
    }

    public boolean isAttached() {
        return activity != null;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * UI thread
     */
    protected void updateMessage(final String... input) {
        super.onProgressUpdate(input);
    }

    /**
     * Called from background thread
     */
    protected Long doWork(List... input) {
        // Subclasses call this first so the worker thread is named and runs at the lowest
        // priority.
        ThreadHelper.nameCurrentThread(this);
        ThreadHelper.setCurrentThreadPriority(Thread.MIN_PRIORITY);
        return 1L;
    }

    /**
     * Re-attaching replaces the previous binding. The old dialog is dismissed if the old activity
     * is still alive, and a fresh dialog with the please-wait message is built for the new
     * activity.
     */
    public void attach(final Activity activity) {
        synchronized (lock) {
            if (this.activity != null) {
                if (!this.activity.isFinishing()) {
                    if ((progressDialog != null) && (progressDialog.isShowing())) {
                        try {
                            progressDialog.dismiss();
                        } catch (final Exception e) {
                            // Ignore dismiss failures
                        }
                        progressDialog = null;
                    }
                }
                this.activity = null;
            }
            if (this.activity == null) {
                this.activity = activity;
                message = context.getString(R.string.please_wait);
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                prepareDialog();
                showDialog();
            }
        }
    }

    public void detach() {
        synchronized (lock) {
            if (activity != null) {
                if ((!activity.isFinishing())) {
                    if ((progressDialog != null)) {
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (final Exception e) {
                                // Ignore dismiss failures
                            }
                        }
                        progressDialog = null;
                    }
                }
                activity = null;
            }
        }
    }

    /**
     * onTaskResult runs before detach, so the dialog stays up until the result has been handled.
     */
    protected void onTaskFinished(final Long result) {
        finished = true;
        onTaskResult(result);
        detach();
        super.onPostExecute(result);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isInterruptible() {
        return interruptible;
    }

    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }
}
