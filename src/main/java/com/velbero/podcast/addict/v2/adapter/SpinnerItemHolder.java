package com.velbero.podcast.addict.v2.adapter;

import android.widget.TextView;

/** View holder for spinner entries with a label and a counter when available */
public class SpinnerItemHolder {
  /** Spinner row text view*/
  public TextView textView;
  /** Spinner row label */
  public String label;
}
