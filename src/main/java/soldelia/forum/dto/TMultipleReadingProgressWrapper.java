/*
 * Wraps a list of TMultipleReadingProgress pairs under the "multi_progress" key. With only a
 * constructor and no accessors, the list is fixed at creation and is reached by serializing the
 * object.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TMultipleReadingProgressWrapper implements Serializable
{
    @SerializedName("multi_progress")
    private ArrayList<TMultipleReadingProgress> multipleReadingProgress;

    public TMultipleReadingProgressWrapper(ArrayList<TMultipleReadingProgress> multipleReadingProgress)
    {
        this.multipleReadingProgress = multipleReadingProgress;
    }
}
