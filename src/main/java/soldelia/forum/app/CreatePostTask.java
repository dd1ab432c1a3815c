/*
 * Sends the create-post request from a background thread. The constructor captures every request
 * field and analytics value up front. doInBackground hands them to TPhoneService.createPost
 * together with a CreatePostResponseListener and a CreatePostErrorListener, which do all the
 * result handling. Only a FileNotFoundException becomes a task result, and onPostExecute passes it
 * to a new error listener on the UI thread.
 */
package soldelia.forum.app;

import android.os.AsyncTask;

import com.android.volley.VolleyError;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TPoll;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

class CreatePostTask extends AsyncTask<Void, Void, Object> {

    final PostCreateFragment fragment;

    /**
     * Package-visible because the response listener uses the fid for the forum-history fallback.
     */
    final String api_paramFid;
    /**
     * The response listener reads this flag for its email-notify analytics value.
     */
    final boolean api_paramIsEmailNotify;
    private final ArrayList api_paramAttachments;
    private final String api_paramTypeId;
    private final List api_paramTypeIds;
    private final String api_paramSubject;
    private final String api_paramContent;
    private final TPoll api_paramPoll;
    private final String api_paramPrice;
    private final String api_paramTradeType;
    private final String api_paramTradeDetail;
    private final String api_paramNewsSourceURL;
    // For GA
    final String ga_gid;
    final String ga_gidName;
    final String ga_fidName;

    CreatePostTask(final PostCreateFragment fragment,
                   final String fid,
                   final String ga_gid,
                   final String ga_gidName,
                   final String ga_fidName,
                   final boolean isEmailNotify,
                   final ArrayList attachments,
                   final String typeId,
                   final List typeIds,
                   final String subject,
                   final String message,
                   final TPoll poll,
                   final String price,
                   final String tradeType,
                   final String tradeDetail,
                   final String api_paramNewsSourceURL) {

        super();
        this.fragment = fragment;
        api_paramFid = fid;
        // The three analytics values are only stored for the listeners' logging and are not sent
        // with the request.
        this.ga_gid = ga_gid;
        this.ga_gidName = ga_gidName;
        this.ga_fidName = ga_fidName;
        api_paramIsEmailNotify = isEmailNotify;
        api_paramAttachments = attachments;
        api_paramTypeId = typeId;
        api_paramTypeIds = typeIds;
        api_paramSubject = subject;
        // The message argument becomes the post content sent to the service.
        api_paramContent = message;
        api_paramPoll = poll;
        api_paramPrice = price;
        api_paramTradeType = tradeType;
        api_paramTradeDetail = tradeDetail;
        this.api_paramNewsSourceURL = api_paramNewsSourceURL;
    }

    @Override
    protected Object doInBackground(Void... args) {
        // Only FileNotFoundException is caught here; any other exception raised while building the
        // request is not handled in this method.
        try {
            // doInBackground returns null once the request is sent; the listeners carry the result.
            TPhoneService
                    .newInstance(this)
                    .createPost(new CreatePostResponseListener(this),
                            new CreatePostErrorListener(this, fragment.getLifecycleActivity()),
                            api_paramAttachments,
                            api_paramFid,
                            api_paramTypeId,
                            api_paramTypeIds,
                            api_paramSubject,
                            api_paramContent,
                            api_paramIsEmailNotify,
                            api_paramPoll,
                            api_paramPrice,
                            api_paramTradeType,
                            api_paramTradeDetail,
                            api_paramNewsSourceURL);

        } catch (FileNotFoundException e) {
            // A missing attachment file is returned, for onPostExecute to hand to the error
            // listener.
            TUtil.printException(e);
            return new VolleyError(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the UI thread, so the error listener can close the dialog and
        // touch views. A null result means the request was sent, and nothing is done here.
        if (result instanceof VolleyError) {
            new CreatePostErrorListener(this, fragment.getLifecycleActivity()).onErrorResponse((VolleyError) result);
        }
    }
}
