/*
 * Wraps a zone id and an already loaded EngageAdView so the host app can get, show, hide and
 * destroy the ad, and can pass activity results on to the view.
 */
package com.evlerio.imadsdk.engage.ad;

import android.content.Intent;
import android.view.View;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.engage.view.EngageAdView;

public class EngageAd implements AdUnit {

    public String zoneId;
    public EngageAdView engageAdView;

    public EngageAd(String zoneId, EngageAdView engagePublisherAdView) {
        this.zoneId = zoneId;
        this.engageAdView = engagePublisherAdView;
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }

    public EngageAdView getView() {
        return engageAdView;
    }

    public void hide() {
        engageAdView.setVisibility(View.GONE);
    }

    public void show() {
        engageAdView.setVisibility(View.VISIBLE);
    }

    public boolean reportActivityResult(int requestCode, int resultCode, Intent data) {
        return engageAdView.reportActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        zoneId = null;

        if (engageAdView != null) {
            engageAdView.destroy();
        }

        engageAdView = null;
    }
}
