/*
 * RangeSeekBarView callbacks giving an index and value on creation, during seeking, and at seek
 * start and stop.
 */
package soldelia.forum.ui.video;

public interface OnRangeSeekBarListener
{
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
