/*
 * Finds the controller named by the intent extra, links itself to it and shows either the in-read
 * full-screen video view or the controller's ad view. Orientation changes and the back key go to
 * the controller, and onDestroy unlinks it.
 */
package com.evrerio.ads;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.evrerio.view.VponVideoView;

import pelvarix.AbsAdController;
import pelvarix.AdController;
import pelvarix.AdLogger;
import pelvarix.InReadController;

/**
 * Shows a registered controller's ad full screen: an interstitial's container, or an in-read video
 * taken to full screen. The intent names the controller by its ad id.
 */
public class VponAdActivity extends AppCompatActivity {
    public AbsAdController<?> controller;
    public VponVideoView fullScreenView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdController registered = AdController.findController(getIntent().getStringExtra("k3y_vp0n_controller_"));
        // instanceof is also false for null, so an unknown id ends the activity before any content
        // is set.
        if (!(registered instanceof AbsAdController)) {
            AdLogger.error("VponAdActivity", "no controller for this ad, finish");
            finish();
            return;
        }
        controller = (AbsAdController<?>) registered;
        controller.activity = this;
        if (controller instanceof InReadController) {
            fullScreenView = ((InReadController) controller).createFullScreenView();
            setContentView(fullScreenView);
            controller.adjustFullScreenPanel(fullScreenView, getResources().getConfiguration().orientation);
        } else if (controller.adView != null) {
            View adView = controller.adView;
            // A view can have only one parent, so it is detached from its earlier container first;
            // otherwise setContentView would throw.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            setContentView(adView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the in-read full-screen view is re-laid out for the new orientation; an
        // interstitial's view is left as it is.
        if (controller != null && fullScreenView != null) {
            controller.adjustFullScreenPanel(fullScreenView, newConfig.orientation);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a controller, back does the default and finishes. An in-read ad exits full
        // screen instead of closing. Otherwise back closes the ad only when the controller allows
        // it, and is ignored when it does not.
        if (controller == null) {
            super.onBackPressed();
        } else if (controller instanceof InReadController) {
            controller.onExitFullScreen();
        } else if (controller.backButtonEnabled) {
            controller.onClose();
        }
    }

    @Override
    public void onDestroy() {
        // The check leaves a link that now points to another activity in place and clears only
        // this activity's own.
        if (controller != null && controller.activity == this) {
            controller.activity = null;
        }
        super.onDestroy();
    }
}
