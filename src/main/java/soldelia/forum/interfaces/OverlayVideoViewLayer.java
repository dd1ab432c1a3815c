/*
 * Builds a live video view from URL, id and background flag, and receives CreateLiveVideoView
 * messages.
 */
package soldelia.forum.interfaces;

public interface OverlayVideoViewLayer {
    void createLiveVideoView(String url, String id, boolean isInBackground);
    void onEventMainThread(EventBusMsg.CreateLiveVideoView msg);
}
