/*
 * Describes one step of a tutorial overlay: the view to highlight, the text shown, the highlight
 * shape and padding, a delay, the text gravity, and optional layout parameters for a skip-all
 * button. Building one needs only the view and the description. Every other value has a default or
 * stays null until set. Unlike the other classes here, it holds live Android objects and is not
 * Serializable.
 */
package soldelia.forum.dto;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class TTutorialSpotItem {

    /**
     * Shape codes used by the constructor and by setShapeType. Nothing here rejects values outside
     * 0 to 3.
     */
    public static final int SHAPE_NO = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_RECTANGLE = 2;
    public static final int SHAPE_ROUNDED_RECTANGLE = 3;

    private View hightLightView;
    private String description;
    private String extraTitle;
    private String extraDescription;
    /**
     * Padding defaults to 10 and delay to 0. Both are plain ints, and this class fixes no unit for
     * them.
     */
    private int shapePadding = 10;
    private int delay = 0;
    private int shapeType;
    /**
     * Text is centred unless setDescriptionTextGravity supplies another Gravity value.
     */
    private int descriptionTextGravity = Gravity.CENTER;
    /**
     * Null until setSkipAllButtonRelativeLayoutLayoutParams is called.
     */
    private RelativeLayout.LayoutParams skipAllButtonRelativeLayoutLayoutParams;

    /**
     * Delegates with SHAPE_CIRCLE, so new TTutorialSpotItem(v, "Tap here") ends up with shapeType
     * 1.
     */
    public TTutorialSpotItem(View hightLightView, String description)
    {
        this(hightLightView, description, SHAPE_CIRCLE);

    }

    public TTutorialSpotItem(View hightLightView, String description, int shapeType)
    {
        this.hightLightView = hightLightView;
        this.description = description;
        this.shapeType = shapeType;
    }

    public int getDelay() {
        return delay;
    }

    public String getDescription() {
        return description;
    }

    public int getDescriptionTextGravity() {
        return descriptionTextGravity;
    }

    public String getExtraDescription() {
        return extraDescription;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public View getHightLightView() {
        return hightLightView;
    }

    public int getShapePadding() {
        return shapePadding;
    }

    public int getShapeType() {
        return shapeType;
    }

    public RelativeLayout.LayoutParams getSkipAllButtonRelativeLayoutLayoutParams()
    {
        return skipAllButtonRelativeLayoutLayoutParams;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionTextGravity(int descriptionTextGravity) {
        this.descriptionTextGravity = descriptionTextGravity;
    }

    public void setExtraDescription(String extraDescription) {
        this.extraDescription = extraDescription;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    public void setHightLightView(View hightLightView) {
        this.hightLightView = hightLightView;
    }

    public void setShapePadding(int shapePadding) {
        this.shapePadding = shapePadding;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setSkipAllButtonRelativeLayoutLayoutParams(RelativeLayout.LayoutParams skipAllButtonRelativeLayoutLayoutParams)
    {
        this.skipAllButtonRelativeLayoutLayoutParams = skipAllButtonRelativeLayoutLayoutParams;
    }
}
