/*
 * Frame animation that can be started with a time limit: start() either stops at once, loops with
 * no end, or schedules a stop after a set time and rewinds to the first frame. A timed run sets
 * isAnim to false, so later start calls stop at once until setAnim(true) is called.
 */
package soldelia.forum.keyboard;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public class CustomAnimationDrawable extends AnimationDrawable {
    public boolean isAnim = true;
    public int duration;
    public static final int NO_ANIM = 0;
    public static final int LOOP_ANIM = -1;

    public CustomAnimationDrawable(boolean isAnim, int duration) {
        this.isAnim = isAnim;
        this.duration = duration;
    }

    /**
     * Sums the delays of all frames. For frames of 100, 100 and 200 ms it returns 400.
     */
    public int calTotalDuration(){
        int total = 0;
        for(int x = 0; x < getNumberOfFrames(); x++){
            total += getDuration(x);
        }

        return total;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isAnim(){
        return this.isAnim;
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override public void start() {
        super.start();

        if(isAnim){
            if(duration < LOOP_ANIM){
                isAnim = true;
            }else if(duration == NO_ANIM){
                isAnim = false;
            }
        }

        if(!isAnim){
            stop();
            return;
        }

        // A positive duration is raised to at least one full pass, so a 300 ms limit over 400 ms
        // of frames becomes 400. The delayed stop uses the looper of the thread that called start.
        if(duration > 0) {
            if(calTotalDuration() > duration){
                duration = calTotalDuration();
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    stop();
                    selectDrawable(0);
                    setCallback(null);
                    isAnim = false;
                }
            }, duration);
        }

    }
}
