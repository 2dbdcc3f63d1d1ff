/*
 * Holder caching a single title TextView for a row.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.TextView;

public class TitleViewHolder {
    public TextView titleView;
}
