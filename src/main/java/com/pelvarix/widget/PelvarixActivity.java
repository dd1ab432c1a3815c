package com.pelvarix.widget;

import com.evrerio.ads.VponAdActivity;

/**
 * The activity InterstitialController starts when the host allows it; it shows the ad as
 * VponAdActivity does.
 */
public class PelvarixActivity extends VponAdActivity {
}
