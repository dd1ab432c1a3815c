/*
 * Opens a viewer for photos passed in its launch intent, starting at ARGS_INIT_POS, which defaults
 * to 0. A non-empty list is shown in a PickPhotoViewerFragment with an empty selection; an empty
 * or missing list shows a dialog instead.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.PickPhotoItem;

public class PickPhotoViewerActivity extends AppCompatActivity {
    /**
     * Intent extra keys a caller must use when launching this activity.
     */
    public final static String ARGS_INIT_POS = "ARGS_INIT_POS";
    public final static String ARGS_PHOTO_ITEMS = "ARGS_PHOTO_ITEMS";

    public ArrayList<PickPhotoItem> photoItems;
    public int landingPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        if (getIntent() != null) {
            landingPos = getIntent().getIntExtra(ARGS_INIT_POS, 0);
            photoItems = new ArrayList<>();
            if (getIntent().hasExtra(ARGS_PHOTO_ITEMS)) {
                // The extra must be a serialized List of PickPhotoItem; it is copied into a fresh
                // ArrayList.
                photoItems.addAll((List<PickPhotoItem>) getIntent().getSerializableExtra(ARGS_PHOTO_ITEMS));
            }
        }

        if (!photoItems.isEmpty()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, PickPhotoViewerFragment.newInstance(photoItems, new ArrayList<PickPhotoItem>(), landingPos, true, 10, null, 10)).commit();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("{wrong data}").setNeutralButton(R.string.xd_general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closes the activity, reversing a shared element transition if one opened it.
                    supportFinishAfterTransition();
                }
            }).show();
        }
    }
}
