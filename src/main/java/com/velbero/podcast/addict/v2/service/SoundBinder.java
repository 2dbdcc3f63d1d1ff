package com.velbero.podcast.addict.v2.service;

import com.aocate.presto.service.IPlayMedia_0_8;

/**
 * Binder handed to the clients of SoundService.
 */
class SoundBinder extends IPlayMedia_0_8.Stub {

    final SoundService service;

    SoundBinder(SoundService service) {
        this.service = service;
    }
}
