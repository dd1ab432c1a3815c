package soldelia.forum.interfaces;

/**
 * Interface to be implemented by any Fragment.
 * this Interface allows activities and fragments to determine whether a <strong>current</strong> fragment has captured
 * the back press event
 */
public interface BackPressedListener {

    /**
     * Return true if the current fragment consumed the back press.
     */
    boolean onBackPressed();

}
