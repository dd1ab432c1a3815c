/*
 * A ViewModel with no state, used only to hold the post list's lock object and its reason codes.
 */
package soldelia.forum.app;

import androidx.lifecycle.ViewModel;

/**
 * The post list's locks: a screen that takes over the post list's input (the emotion list opened
 * from the quick reply) sets the fragment's locked reason under CONST_REASON_LOCKER and puts
 * CONST_REASON_NONE back when it is done.
 */
public class PostViewModel extends ViewModel
{
    public static final Object CONST_REASON_LOCKER = new Object();
    public static final int CONST_REASON_NONE = 0;
    public static final int CONST_REASON_REPLY = 1;
}
