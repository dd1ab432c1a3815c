/*
 * Abstract fragment with no members that requires subclasses to implement trim, video-playback and
 * key-down listener callbacks.
 */
package soldelia.forum.ui.video;

import androidx.fragment.app.Fragment;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import soldelia.forum.interfaces.KeyDownListener;

public abstract class NeoK4LVideoTrimmerFragment extends Fragment implements
        OnTrimVideoListener, OnK4LVideoListener, KeyDownListener
{
}
