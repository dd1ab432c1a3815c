/*
 * Receives the clicked view, its target URL and the Action that the element carries.
 */
package com.google.android.gms.internal.skipjack;

import android.view.View;

/**
 * Told when the user clicks an ad element that carries an action.
 */
public interface ActionClickListener {
  void onActionClick(View view, String targetUrl, Action action);
}
