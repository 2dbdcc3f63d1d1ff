/*
 * Exchanges a Flattr OAuth callback URI for an access token off the main thread, while a
 * non-cancelable progress dialog blocks the screen. start() launches the task. onPreExecute shows
 * the dialog. doInBackground calls the authenticator and records any FlattrException in
 * loginException. onPostExecute stores a non-null token through FlattrHelper, dismisses the
 * dialog, toasts the outcome and refreshes the Flattr preferences when the context is a
 * PreferencesActivity. AsyncTask's call order ensures the dialog exists before onPostExecute
 * dismisses it.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.util.TextHelper;

import org.shredzone.flattr4j.exception.FlattrException;
import org.shredzone.flattr4j.oauth.AccessToken;
import org.shredzone.flattr4j.oauth.AndroidAuthenticator;

class FlattrLoginTask extends AsyncTask<Void, Object, AccessToken> {

   Context context;

   /**
    * Set on the background thread and read in onPostExecute; null means the fetch threw nothing.
    */
   FlattrException loginException;

   AccessToken accessToken;

   ProgressDialog progressDialog;

   AndroidAuthenticator authenticator;

   Uri callbackUri;

   public FlattrLoginTask(Context context, AndroidAuthenticator authenticator, Uri uri) {
      this.context = context;
      this.authenticator = authenticator;
      this.callbackUri = uri;
   }

   @Override
   protected void onPostExecute(AccessToken result) {
      if (result != null) {
         FlattrHelper.setAccessToken(result);
      }
      progressDialog.dismiss();
      // There are three outcomes: success; failure with the exception message (empty if it has
      // none); or failure with "token is null" when the fetch returned null without throwing.
      if (loginException == null && result != null) {
         ActivityHelper.showToast(context, context.getString(R.string.flattrSuccessfulLogin));
      } else if (loginException != null) {
         ActivityHelper.showToast(context, context.getString(R.string.flattrLoginFailure, TextHelper.nullToEmpty(loginException.getMessage())));
      } else if (result == null) {
         ActivityHelper.showToast(context, context.getString(R.string.flattrLoginFailure, "token is null"));
      }
      if (context instanceof PreferencesActivity) {
         ((PreferencesActivity) context).updateFlattrPreferences();
      }
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();

      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(context.getString(R.string.please_wait));
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.show();
   }

   @Override
   protected AccessToken doInBackground(Void... params) {
      try {
         accessToken = authenticator.fetchAccessToken(callbackUri);
      } catch (FlattrException e) {
         CrashReporter.logException(e);
         loginException = e;
         return null;
      }

      if (accessToken != null) {
         return accessToken;
      } else {
         return null;
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void start() {
      // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor;
      // the thread pool lets this login run alongside other tasks.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
         executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
         execute();
      }
   }

}
