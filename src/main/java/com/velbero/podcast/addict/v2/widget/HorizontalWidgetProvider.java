/*
 * Runs the horizontal home-screen player widget, with all drawing and click handling delegated to
 * WidgetHelper. onReceive sends every broadcast to WidgetHelper.handleIntent. An update request
 * for at least one widget id starts the nested UpdateService. That service redraws the widget
 * through refresh when it starts and on each configuration change. Every call passes the same
 * class, horizontal layout and WIDGET image type, so the helper can target exactly this provider's
 * widget instances.
 */
package com.velbero.podcast.addict.v2.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

public class HorizontalWidgetProvider extends AppWidgetProvider {
    /**
     * Image type handed to WidgetHelper; handleIntent uses it when loading artwork for thumbnail
     * update broadcasts.
     */
    public static final ImageType source = ImageType.WIDGET;
    public static final Class providerClass = HorizontalWidgetProvider.class;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty or null id array means no widget instance needs drawing, so the service is not
        // started.
        if (context != null && (appWidgetIds != null && appWidgetIds.length > 0)) {
            context.startService(new Intent(context, UpdateService.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context != null && intent != null)) {
            WidgetHelper.handleIntent(context, intent, PlayerTask.getInstance(), providerClass, R.layout.widget_horizontal_layout, source);
        }
    }

    public static class UpdateService extends Service {
        private int startId = -1;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            stopSelf(startId);
            return true;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Kept so onUnbind can call stopSelf with it; stopSelf(startId) stops the service only
            // if no newer start request has arrived since.
            this.startId = startId;
            refresh(this);
            // START_STICKY asks the system to recreate the service after it is killed, which calls
            // onStartCommand and so redraws the widget again.
            return START_STICKY;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            refresh(this);
        }
    }

    /**
     * Redraws from the current PlayerTask state; a null context is ignored.
     */
    public static void refresh(Context context) {
        if (context != null) {
            WidgetHelper.updateWidget(context, PlayerTask.getInstance(), providerClass, R.layout.widget_horizontal_layout, source);
        }
    }
}
