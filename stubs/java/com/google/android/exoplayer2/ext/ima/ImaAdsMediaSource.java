/* A stand-in for ExoPlayer 2.6/2.7's IMA extension ImaAdsMediaSource (extension-ima is not served): with no ad to insert, it plays the content source alone. */
package com.google.android.exoplayer2.ext.ima;

import android.view.ViewGroup;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ImaAdsMediaSource extends CompositeMediaSource<Void> {
    private final MediaSource contentMediaSource;

    /**
     * The data source factory, the ads loader and the ad UI group are ignored; the real source
     * uses them to load and show ads.
     */
    public ImaAdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
                             ImaAdsLoader imaAdsLoader, ViewGroup adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
    }

    @Override
    public MediaItem getMediaItem() { return contentMediaSource.getMediaItem(); }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, contentMediaSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        // The content timeline passes through unchanged, with no ad groups marked in it.
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return contentMediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) { contentMediaSource.releasePeriod(mediaPeriod); }
}
