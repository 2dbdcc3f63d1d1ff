/*
 * Delivers delayed messages to SlidingMenuFragment without keeping it alive. The fragment is held
 * only through a weak reference, so a pending message is dropped once the fragment has been
 * collected. The handler uses the looper of the thread that creates it, which is the thread that
 * constructs the fragment.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SlidingMenuHandler extends Handler {
        
       /**
        * A weak reference, so the queued ASYNC_UPDATE message does not pin the fragment in memory.
        */
       WeakReference fragmentRef;

       SlidingMenuHandler(SlidingMenuFragment fragment) {
               fragmentRef = new WeakReference(fragment);
        }
        
          @Override
          public void handleMessage(Message msg) {
                 if (fragmentRef != null) {
                         SlidingMenuFragment fragment = (SlidingMenuFragment) fragmentRef.get();
                         // Once the fragment has been collected, the message is ignored.
                         if (fragment != null) {
                    switch (msg.what) {
                    case ASYNC_UPDATE:
                        // Update counters for each menu in a dedicated thread
                        fragment.updateAllRows();
                        break;
                    default:
                            break;
                    }
                         }
             }
          }
          
          /**
           * Matched against Message.what; SlidingMenuFragment.onActivityCreated sends it.
           */
          public static final int ASYNC_UPDATE = 1;
    }
