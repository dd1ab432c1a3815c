/* A stand-in for the k4l video trimmer's OnTrimVideoListener (life.knowledge4.videotrimmer; not served by any registry). The app's only implementer (NeoK4LVideoTrimmerFragment, abstract) implements none of its callbacks and nothing calls them, so it holds none. */
package life.knowledge4.videotrimmer.interfaces;

public interface OnTrimVideoListener {
}
