package soldelia.forum.util;

/**
 * Loading of the device's own images into list cells.
 */
public class LocalImageLoader {

    /** Base of the view holders of cells that show a local image (PickPhotoFragment's photos). */
    public static class TagViewHolder {
        /** The list position of the item that the cell is bound to. */
        public int tag;
    }
}
