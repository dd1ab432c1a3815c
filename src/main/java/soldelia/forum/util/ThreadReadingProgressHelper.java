/*
 * Collects per-thread reading progress in a static list shared by every instance and sends it to
 * the server in batches through TPhoneService.viewthread_store_progress. Each constructor call
 * reads the interval (in seconds, default 180) and the batch size (default 5) from
 * ConfigSettingManager into static fields, so a new instance resets them for all. addProgress
 * replaces any entry with the same tid and then lets fireApiIfShould send a batch once the
 * interval has passed or the size limit is reached. sendTheRest flushes the whole list in one
 * request.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.dto.TMultipleReadingProgress;
import soldelia.forum.dto.TMultipleReadingProgressWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class ThreadReadingProgressHelper {
    public static ArrayList<TMultipleReadingProgress> multipleReadingProgressList = new ArrayList<>();

    /**
     * Time of the last timed or size-triggered batch in epoch milliseconds; while it is -1,
     * fireApiIfShould starts the clock, so that first call sends only if the size limit is already
     * reached.
     */
    public static long lastSentTime = -1;

    public Context ctx;

    public static long timeInterval = 180 * 1000;

    public static int maxSize = 5;

    public ThreadReadingProgressHelper(Context context) {
        this.ctx = context;

        // The config value is in seconds and is scaled to milliseconds, so the default of 180
        // becomes 180000.
        timeInterval = NumberUtil.parseInt(ConfigSettingManager.getValueByKey(ctx, "setmultiprogress_secs"), 180) * 1000;

        maxSize = NumberUtil.parseInt(ConfigSettingManager.getValueByKey(this.ctx, "setmultiprogress_max"), 5);
    }

    public static ThreadReadingProgressHelper newInstance(Context context){
        return new ThreadReadingProgressHelper(context);
    }

    public void addProgress(TMultipleReadingProgress item){
        if(item == null)return;
        boolean isContained = false;
        if(multipleReadingProgressList == null){
            multipleReadingProgressList = new ArrayList<>();
        }
        if(!multipleReadingProgressList.isEmpty()){
            // Replace an existing entry for the same thread with the newer progress
            for(TMultipleReadingProgress aReadingProgress: multipleReadingProgressList){
                if(aReadingProgress == null)continue;

                // A matched entry is removed and the item is appended at the end, so the threads
                // updated longest ago stay at the front and go first in a size-limited batch;
                // break follows the change at once, so the for-each never advances past it.
                if(item.getTid().equals(aReadingProgress.getTid())){
                    isContained = true;

                    multipleReadingProgressList.remove(aReadingProgress);
                    multipleReadingProgressList.add(item);

                    break;
                }
            }
        }
        if(!isContained){
            multipleReadingProgressList.add(item);
        }

        // Not forced, so a request goes out only if the timing or size rule allows it.
        fireApiIfShould(false);
    }

    /**
     * Serializes the list into one JSON wrapper string and posts it; the success response is
     * ignored and errors go to ToastErrorListener.
     */
    public final void fireApi(ArrayList<TMultipleReadingProgress> list){
        TMultipleReadingProgressWrapper wrapper = new TMultipleReadingProgressWrapper(list);

        TUtil.log(String.format("dev ><><><> multipleReadingProgress fireApi wrapper %s ",GsonHelper.getGson().toJson(wrapper)));

        TPhoneService.newInstance(ctx)
                .viewthread_store_progress(
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                TStatusWrapper wrapper = (TStatusWrapper) response;
                            }
                        },
                        new ToastErrorListener(ctx),
                       GsonHelper.getGson().toJson(wrapper)
        );
    }

    public final void fireApiIfShould(boolean shouldSendNow){
        if(ctx == null)return;
        if(multipleReadingProgressList == null || multipleReadingProgressList.isEmpty()) return;

        // A forced send passes the live list, but the JSON is built inside fireApi before clear
        // runs, so the request keeps its entries; lastSentTime is not touched here.
        if(shouldSendNow){
            fireApi(multipleReadingProgressList);
            if(multipleReadingProgressList != null){
                multipleReadingProgressList.clear();
            }
        }else{
            ArrayList<TMultipleReadingProgress> tempList = new ArrayList<>();

            int MAX_SIZE = maxSize;

            if(lastSentTime < 0){
                lastSentTime = System.currentTimeMillis();
            }

            // Wait until either the interval has passed or enough entries are queued
            if(System.currentTimeMillis() - lastSentTime < timeInterval &&
                    multipleReadingProgressList.size() < MAX_SIZE)
            {return;}

            // With 7 queued and a limit of 5, the first 5 are sent and 2 stay; below the limit,
            // once the interval has passed, everything queued is sent.
            if(multipleReadingProgressList.size() >= MAX_SIZE){
                for(int i = 0; i < MAX_SIZE; i++){
                    tempList.add(multipleReadingProgressList.get(i));
                }
            }else{
                tempList.addAll(multipleReadingProgressList);
            }

            lastSentTime = System.currentTimeMillis();

            // tempList holds exactly the first n entries, so removing indices n-1 down to 0 drops
            // those same entries from the front.
            for(int i = tempList.size() - 1;i >= 0;i--){
                multipleReadingProgressList.remove(i);
            }

            fireApi(tempList);
        }
    }

    /**
     * Sends every queued entry in one request, ignoring interval and batch size, and leaves the
     * list empty.
     */
    public void sendTheRest(){
        fireApiIfShould(true);
    }
}
