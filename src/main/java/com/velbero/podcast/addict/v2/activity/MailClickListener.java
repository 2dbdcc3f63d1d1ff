package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * Starts a mail to the developer, prefilled with the app version and the device, in the mail app
 * the user picks. Returning true marks the click as handled.
 */
class MailClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    MailClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@feedback.example"});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, handler.activity.getString(R.string.app_name));
        mailIntent.putExtra(Intent.EXTRA_TEXT, ActivityHelper.getDeviceInfo(handler.activity));
        handler.activity.startActivity(Intent.createChooser(mailIntent, handler.activity.getString(R.string.prefTitle_mail_podcastAddict)));
        return true;
    }
}
