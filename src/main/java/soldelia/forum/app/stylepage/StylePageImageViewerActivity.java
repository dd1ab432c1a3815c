/*
 * The launching intent is rewritten before super.onCreate runs. KEY_IMAGES is copied to
 * ARGS_IMAGE_URLS, and KEY_POSITION is turned into the url at that index under ARGS_SELECTED_IMG.
 */
package soldelia.forum.app.stylepage;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import soldelia.forum.app.ImageViewerActivity;

/**
 * The image viewer for the style page. The style page passes its images as KEY_IMAGES and
 * KEY_POSITION; they are handed on to the app's image viewer, which opens at the selected url.
 */
public class StylePageImageViewerActivity extends ImageViewerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(StylePageConstant.KEY_IMAGES)) {
            ArrayList<String> images = intent.getStringArrayListExtra(StylePageConstant.KEY_IMAGES);
            intent.putExtra(ARGS_IMAGE_URLS, images);
            int position = intent.getIntExtra(StylePageConstant.KEY_POSITION, 0);
            // A negative or out-of-range position adds no selected url; with images [a, b] and
            // position 2, only the list is passed on.
            if (images != null && position >= 0 && position < images.size()) {
                intent.putExtra(ARGS_SELECTED_IMG, images.get(position));
            }
        }
        // Called last, so the rewritten extras are already in the intent when the base onCreate
        // runs.
        super.onCreate(savedInstanceState);
    }
}
