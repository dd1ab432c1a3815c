/*
 * Shows a horizontal strip of image thumbnails taken from a forum post and reports taps and long
 * taps to a Callbacks object. setData(TPost) parses the post's HTML with Jsoup and collects each
 * anchor-wrapped image into two parallel lists, full-size and thumbnail. The other setData takes
 * both lists ready-made. updateListView then rebuilds the RecyclerView over the thumbnails, and
 * the shared touch listener maps a tapped position back to the full-size URL. Static helpers
 * remove image links, and quote elements if asked, from post HTML.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.TPost;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.ForumHelper;

public class PostImageGridListView extends LinearLayout
{
    public interface Callbacks
    {
        public void onItemClicked(PostImageGridListView gridListView, int urlIndex, String imgUrl);
        public void onItemLongClicked(PostImageGridListView gridListView, int urlIndex, String imgUrl);
    }

    public static final String TAG = PostImageGridListView.class.getSimpleName();

    /* RecyclerView */
    public RecyclerView mRvList;
    /**
     * Adapter rows are the thumbnails in list order, so a row position indexes allImageUrls
     * directly. When there is no callback or the position is out of range, the base listener
     * handles the event; otherwise the full-size URL is passed on and true marks the event as
     * handled.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getContext(), false,
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    if (mCallbacks == null ||
                            allImageUrls == null ||
                            position < 0 ||
                            position >= allImageUrls.size())
                        return super.onItemClick(view, position);

                    // Success
                    final String url = allImageUrls.get(position);
                    mCallbacks.onItemClicked(PostImageGridListView.this, position, url);
                    return true;
                }

                @Override
                public boolean onItemLongClick(View view, int position) {
                    if (mCallbacks == null ||
                            allImageUrls == null ||
                            position < 0 ||
                            position >= allImageUrls.size())
                        return super.onItemLongClick(view, position);

                    // Success
                    final String url = allImageUrls.get(position);
                    mCallbacks.onItemLongClicked(PostImageGridListView.this, position, url);
                    return true;
                }
            });

    public TPost tPost;
    public Callbacks mCallbacks;
    /**
     * Index i of this list and of allImageUrls describe the same image; parseAllImgURLs adds to
     * both together, while setData(ArrayList, ArrayList) copies whatever it is given.
     */
    public ArrayList<String> allThumbImageUrls; /* Thumb preview images */
    public ArrayList<String> allImageUrls;      /* Original source of images */

    public PostImageGridListView(Context context)
    {
        super(context);
        init();
    }

    public PostImageGridListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public static String getHtmlContentWithoutImages(String rawHtmlContent)
    {
        return removeAllAttachmentsFromContent(rawHtmlContent, false);
    }

    public static String getHtmlContentWithoutImagesAndQuotes(String rawHtmlContent)
    {
        return removeAllAttachmentsFromContent(rawHtmlContent, true);
    }

    /**
     * Line breaks are stripped, and "</a><br><br>" becomes "</a><br>", so a removed image link
     * leaves one break behind instead of two. Returns null when parsing or serialising throws.
     */
    public static String removeAllAttachmentsFromContent(String rawHtmlContent, boolean removeQuotes)
    {
        String cookedHtmlContent = null;
        String newContent = new String(rawHtmlContent);
        newContent = newContent.replace("\r\n", "").replace("\n", "");
        newContent = newContent.replace("</a><br><br>", "</a><br>");
        try
        {
            final Document postContentDoc = Jsoup.parse(newContent);
            final Elements aTags = postContentDoc.select("a[href]");
            for (Element aTag : aTags)
            {
                String aHref = aTag.attr("href");
                // Links to "/redirect.php?goto=findpost" are kept even when they wrap an image.
                boolean isDownloadHiddenAttachmentUrl = (aHref != null &&
                        aHref.contains("/redirect.php?goto=findpost"));
                if (isDownloadHiddenAttachmentUrl)
                    continue;

                final Elements imgs = aTag.select("img");
                // The whole anchor is removed, including any text it holds besides the image.
                if (imgs != null && imgs.size() > 0)
                {
                    aTag.remove();
                }
            }

            if (removeQuotes)
            {
                // Matches elements whose tag name is exactly quote.
                final Elements quotes = postContentDoc.select("quote");
                for (Element quote : quotes)
                {
                    if (quote == null)
                        continue;
                    quote.remove();
                }
            }
            // Jsoup.parse wraps the fragment in html, head and body elements, so the serialised
            // result includes that wrapper.
            newContent = postContentDoc.html();
            newContent = newContent.replace("\n", "");
            cookedHtmlContent = newContent;
        }
        catch (Exception e)
        {
            TUtil.printException(e);
        }

        return cookedHtmlContent;
    }

    public ArrayList<String> getAllImageUrls()
    {
        return allImageUrls;
    }

    public ArrayList<String> getAllThumbImageUrls()
    {
        return allThumbImageUrls;
    }

    public Callbacks getCallbacks()
    {
        return mCallbacks;
    }

    public void setCallbacks(Callbacks callbacks)
    {
        mCallbacks = callbacks;
    }

    public final void init()
    {
        final View containerView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_image_gridlistview, null);
        this.addView(containerView);
        mRvList = (RecyclerView) containerView.findViewById(R.id.rvList);
    }

    /**
     * Clears both lists first, so a second parse replaces the earlier images rather than adding to
     * them. Anchors are visited in document order, which sets the strip's order.
     */
    public final void parseAllImgURLs(Document postContentDoc)
    {
        if (postContentDoc == null)
        {
            TUtil.logError(TAG, "parseAllImgURLs EMPTY INPUT!");
            return;
        }
        resetImageList();

        /* 抓取所有的Thumb Images */
        final Elements aTags = postContentDoc.select("a[href]");
        if (aTags != null && aTags.size() > 0)
        {
            final int aTagSize = aTags.size();
            for (int aTagIndex=0; aTagIndex < aTagSize; aTagIndex++)
            {
                final Element aTag = aTags.get(aTagIndex);

                // e.g. <a href="image"><img src="thumb"></a>
                final Elements imgTags = aTag.select("img");
                if (imgTags != null && imgTags.size() > 0)
                {
                    final String url = aTag.attr("href");
                    // Each URL must pass AppUtil.isImageUrl and must not be the back.gif image.
                    // A thumb that passes is added together with its full-size URL, or with the
                    // thumb itself when the link is no image, so both lists keep the same indexes.
                    boolean bValid = (url != null) && AppUtil.isImageUrl(url) && !url.contains("/images/common/back.gif");

                    // Only the first img inside an anchor counts; any others in the same link are
                    // ignored.
                    final String thumbUrl = imgTags.first().attr("src");
                    final String fullUrl = bValid ? url : thumbUrl;
                    // bValid is reused for the thumb: the href check only chose fullUrl above, and
                    // the thumb check alone decides whether the pair is added.
                    bValid = (thumbUrl != null) && AppUtil.isImageUrl(thumbUrl) && !thumbUrl.contains("/images/common/back.gif");
                    if (bValid)
                    {
                        allImageUrls.add(fullUrl);
                        allThumbImageUrls.add(thumbUrl);
                    }
                }
            }
        }
        TUtil.log(TAG, String.format("parseAllImgURLs original size: %s, THUMB size: %s,",
                allImageUrls.size(), allThumbImageUrls.size()));
    }

    /**
     * Existing lists are cleared in place rather than replaced, so a list already returned by
     * getAllImageUrls or getAllThumbImageUrls sees the change.
     */
    public final void resetImageList()
    {
        if (allImageUrls == null)
            allImageUrls = new ArrayList<>();
        else
            allImageUrls.clear();
        if (allThumbImageUrls == null)
            allThumbImageUrls = new ArrayList<String>();
        else
            allThumbImageUrls.clear();
    }

    public void setData(TPost post)
    {
        this.tPost = post;
        if (tPost != null && !TextUtils.isEmpty(tPost.getContent()))
        {
            final String postContent = tPost.getContent();
            Document postContentDoc = null;
            try {
                // A parse failure is logged and updateListView still runs with whatever the lists
                // hold.
                postContentDoc = Jsoup.parse(postContent);
                parseAllImgURLs(postContentDoc);
            } catch (Exception e) {
                TUtil.printException(e);
            }
        }
        updateListView();
    }

    public void setData(ArrayList<String> imgUrls, ArrayList<String> thumbImgUrls)
    {
        // If either list is null, nothing changes, not even the current strip.
        if (imgUrls == null || thumbImgUrls == null)
            return;
        resetImageList();
        allImageUrls.addAll(imgUrls);
        allThumbImageUrls.addAll(thumbImgUrls);
        updateListView();
    }

    public final void updateListView()
    {
        if (mRvList == null)
            return;

        // Clearing the adapter first means empty data leaves an empty strip and not stale
        // thumbnails.
        mRvList.setAdapter(null);
        if (allImageUrls == null || allImageUrls.size() == 0 ||
                allThumbImageUrls == null  || allThumbImageUrls.size() == 0)
        {
            return;
        }
        /* Horizontal list setup */
        mRvList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRvList.setAdapter(new GridViewListAdapter(allThumbImageUrls));
        // Removing before adding keeps repeated calls from registering the same touch listener
        // twice.
        mRvList.removeOnItemTouchListener(mRecyclerItemClickListener);
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
    }

    public class GridViewListAdapter extends RecyclerView.Adapter<GridViewListAdapter.ViewHolder>
    {
        public List<String> mDataSet;

        /**
         * Copies the data, so later resetImageList or setData calls that clear the shared lists do
         * not change rows already on screen until a new adapter is set.
         */
        public GridViewListAdapter(List<String> dataSet)
        {
            mDataSet = new ArrayList<>();
            mDataSet.addAll(dataSet);
        }

        @Override
        public int getItemCount() {
            return mDataSet == null ? 0 : mDataSet.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = ForumHelper.inflateView(viewGroup,
                    R.layout.cell_post_attachment_grid_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position)
        {
            if (getContext() == null)
                return;
            if (mDataSet == null || position >= mDataSet.size())
                return;

            final String url = mDataSet.get(position);

            if (getContext() == null ||
                    getContext().getApplicationContext() == null ||
                    viewHolder == null || viewHolder.imgAttachment == null)
            {
                return;
            }
            // Loads through the application context. centerCrop fills the cell,
            // DiskCacheStrategy.RESULT caches the cropped bitmap instead of the source, and
            // empty_image shows until loading ends.
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.empty_image)
                    .into(viewHolder.imgAttachment);
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imgAttachment;

            public ViewHolder(View itemView)
            {
                super(itemView);
                // Cached once per holder, so binding a recycled row needs no new view lookup.
                imgAttachment = (ImageView) itemView.findViewById(R.id.imgAttachment);
            }
        }
    }
}
