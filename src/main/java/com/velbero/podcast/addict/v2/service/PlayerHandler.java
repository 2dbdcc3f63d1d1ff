/*
 * Routes client messages to PlayerService by their what code. Codes 1 and 2 add or remove
 * msg.replyTo in service.messengers under service.lock, and 53 pauses playback. Codes 54, 55, 56
 * and 59 read their arguments from the message Bundle before calling the matching apply method.
 * Unknown codes go to the default Handler handling.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;

import java.util.List;
import java.util.Map;

class PlayerHandler extends Handler
{
    final PlayerService service;

    PlayerHandler(PlayerService paramService)
    {
        this.service = paramService;
    }

    @Override
    public void handleMessage(Message msg)
    {
        PlayerService service = this.service;

        if (service == null)
            return;

        Bundle data = msg.getData();

        switch (msg.what)
        {
            case 1: // 注册消息
                synchronized (service.lock)
                {
                    service.messengers.add(msg.replyTo);
                }
                // A registration with arg1 1 and an arg2 other than -1 plays that episode id: arg1
                // 1 with arg2 42 calls applyEpisodeIdUpdate(42, true). Any other pair only sends
                // the current playback state back to the new messenger.
                if ((msg.arg1 == 1) && (msg.arg2 !=-1)) { // shouldPlay、episodeId
                    service.applyEpisodeIdUpdate(msg.arg2, true);
                } else {
                    service.replyPlaybackState(msg.replyTo);
                }
                break;
            case 2: // 消除注册
                synchronized (service.lock)
                {
                    service.messengers.remove(msg.replyTo);
                }
                break;
            case 53: // 暂停播放
                service.pausePlayback();
                break;
            case 54: // 将剧集加入队列
                if (data != null)
                {
                    // The map under episodeIds pairs each PlaylistType with its episode ids. The
                    // flag key is a string resource, so senders must use the same text, and a
                    // missing flag reads as false.
                    service.applyMapUpdates((Map<PlaylistType, List<Long>>) data.getSerializable("episodeIds"), data.getBoolean(service.getString(R.string.disableAutomaticPlaying)));
                } else {
                    Log.e("PlayerService.handleMessage()", "cannot enqueue episodes without sending the episode Ids!");
                }
                break;
            case 55: // 在队列里面删除剧集
                if (data != null)
                {
                    service.applyListUpdates((List<Long>) data.getSerializable("episodeIds"), data.getBoolean(service.getString(R.string.moveToPreviousEpisode), false));
                } else {
                    Log.e("PlayerService.handleMessage()", "cannot deueue episodes without sending the episode Ids!");
                }
                break;
            case 56: // 启用/禁用播放模式
                if (data != null)
                {
                    // Bundle.getLong yields 0 when the episodeId key is absent, so 0 is then
                    // passed on as the id.
                    service.applyEpisodeIdUpdate((Long) data.getLong("episodeId"), true);
                } else {
                    Log.e("PlayerService.handleMessage()", "cannot toggle mode without any episodeId!");
                }
                break;
            case 59: // 清空播放列表
                if (data != null)
                {
                    // The int is an ordinal into PlaylistType.values(): an absent key reads as 0,
                    // the first constant, and an index past the last constant throws.
                    service.applyPlayerEvent(PlaylistType.values()[data.getInt("playlistType")]);
                } else {
                    Log.e("PlayerService.handleMessage()", "cannot clear playList without any playListType!");
                }
                break;
            default:// 未知消息，交给默认处理
                super.handleMessage(msg);
        }
    }
}
