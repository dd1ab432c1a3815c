/*
 * Holds in final fields one view the host declares as a friendly obstruction, with its purpose and
 * free-text description. VponAdRequest.Builder.addFriendlyObstruction builds one per call and adds
 * it to the request's obstructions.
 */
package com.evrerio.pojo;

import android.view.View;

import com.evrerio.ads.VponAdRequest;

/**
 * A view the host declares as covering the ad on purpose (a close button, a label...).
 */
public class VponObstructView {
    public final View obstructView;
    public final VponAdRequest.FriendlyObstructionPurpose purpose;
    public final String description;

    /**
     * No argument is checked, so any of them may be null.
     */
    public VponObstructView(View obstructView, VponAdRequest.FriendlyObstructionPurpose purpose, String description) {
        this.obstructView = obstructView;
        this.purpose = purpose;
        this.description = description;
    }

    public View getObstructView() {
        return obstructView;
    }

    public VponAdRequest.FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}
