/*
 * Two callbacks signalling that video playback is prepared or has completed.
 */
package soldelia.forum.ui.video;

public interface OnK4LVideoListener
{
    void onVideoCompleted();
    void onVideoPrepared();
}
