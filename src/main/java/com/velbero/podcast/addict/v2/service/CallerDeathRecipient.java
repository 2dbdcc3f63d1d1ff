/*
 * When the watched caller binder dies, binderDied logs and asks the binder's service to stop the
 * player whose id was captured at construction, so that player does not outlive its client.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.IBinder;
import android.util.Log;

class CallerDeathRecipient implements IBinder.DeathRecipient
{
    final SoundBinder binder;
    private final int playerId;

    CallerDeathRecipient(SoundBinder paramSoundBinder, int id)
    {
        this.binder = paramSoundBinder;
        this.playerId = id;
    }

    @Override
    public void binderDied()
    {
        Log.d("PrestissimoAPI", "Our caller is DEAD.  Releasing.");
        // 调用方已死亡，释放它的播放器
        this.binder.service.stopPlayerById(this.playerId);
    }
}
