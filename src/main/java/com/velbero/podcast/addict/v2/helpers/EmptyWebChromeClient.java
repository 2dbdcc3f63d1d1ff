/*
 * WebChromeClient subclass adding nothing, so every callback keeps its default behaviour.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.webkit.WebChromeClient;

class EmptyWebChromeClient extends WebChromeClient {
}
