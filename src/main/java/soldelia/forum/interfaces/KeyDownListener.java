/*
 * Callback that receives a key code and event and returns a boolean.
 */
package soldelia.forum.interfaces;

import android.view.KeyEvent;

public interface KeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
