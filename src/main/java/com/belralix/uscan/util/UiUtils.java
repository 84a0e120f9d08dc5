/*
 * Setting up a code badge only hides the given text view by marking it gone.
 */
package com.belralix.uscan.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class UiUtils {
  
  public static void setupCodeBadge(Context context, TextView textView, String status, int size) {
    textView.setVisibility(View.GONE);
  }
}
