package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebServices;

class StartupTask implements Runnable {

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        WebServices.submitNewPodcasts();
    }
}
