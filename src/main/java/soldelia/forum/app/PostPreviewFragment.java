/*
 * Shows a full-screen preview of a post before it is sent: the subject in bold, the message body
 * as HTML in a WebView, and local attachment images as thumbnails in a grid. newInstance packs the
 * three values as arguments, and onViewCreated unpacks them and fills the views. The grid's
 * ImageAdapter has no list of its own; it reads the fragment's att field on each call, so it
 * depends on that field being set at the end of onViewCreated.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import soldelia.forum.util.TUtil;
import soldelia.ui.TPureInAppBrowserActivity;

import unnamed.ForumHelper;

public class PostPreviewFragment
  extends FullScreenDialogFragment
{
  public static final String SUBJECT = "SUBJECT";
  public static final String MESSAGE = "MESSAGE";
  public static final String ATTACHMENTSLIST = "ATTACHMENTSLIST";
  /**
   * Starts as an empty list so the adapter has something to count before the arguments are read.
   */
  public ArrayList<String> att = new ArrayList<>();
  public View.OnClickListener mOnClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      PostPreviewFragment.this.dismiss();
    }
  };
  
  public PostPreviewFragment() {}
  
  public static PostPreviewFragment newInstance(String subject, String message, ArrayList<String> attachments)
  {
    PostPreviewFragment fragment = new PostPreviewFragment();
    Bundle bundle = ForumHelper.bundleWithTwoStrings("SUBJECT", subject, "MESSAGE", message);
    bundle.putStringArrayList("ATTACHMENTSLIST", attachments);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_post_preview, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    ((ImageView)view.findViewById(R.id.img_cancel_fp)).setOnClickListener(this.mOnClickListener);
    ((GridView)view.findViewById(R.id.previewAttachmentGridView)).setAdapter(new ImageAdapter(getLifecycleActivity()));
    if (getArguments() != null)
    {
      WebView webView = (WebView)getView().findViewById(R.id.previewWebView);
      TextView tvSub = (TextView)getView().findViewById(R.id.tvSub);
      // The subject is wrapped in bold tags and parsed by Html.fromHtml, so any markup already in
      // the subject is interpreted too.
      StringBuilder subjectBuilder = ForumHelper.newBuilderFromString("<b>");
      subjectBuilder.append(getArguments().getString("SUBJECT"));
      subjectBuilder.append("</b>");
      tvSub.setText(Html.fromHtml(subjectBuilder.toString()));
      webView.setWebViewClient(new WebViewClient()
      {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
          // Links tapped in the preview open in the in-app browser activity under the extra key
          // "URL". Returning true stops the WebView from navigating itself, even when no activity
          // is available.
          if (PostPreviewFragment.this.getLifecycleActivity() != null)
          {
            Intent intent = new Intent(PostPreviewFragment.this.getLifecycleActivity(), TPureInAppBrowserActivity.class);
            intent.putExtra("url".toUpperCase(), url);
            PostPreviewFragment.this.getLifecycleActivity().startActivity(intent);
          }
          return true;
        }
      });
      // With a null base URL, relative links in the message have no base to resolve against.
      webView.loadDataWithBaseURL(null, getArguments().getString("MESSAGE"), "text/html", "utf-8", null);
      this.att = getArguments().getStringArrayList("ATTACHMENTSLIST");
    }
  }
  
  public class ImageAdapter
    extends BaseAdapter
  {
    public Context context;
    
    public ImageAdapter(Context context)
    {
      this.context = context;
    }
    
    @Override
    public int getCount()
    {
      return PostPreviewFragment.this.att.size();
    }
    
    @Override
    public Object getItem(int position)
    {
      // Returns the boxed position, not the attachment path.
      return Integer.valueOf(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      ImageView imageView;
      // Recycled cells are reused as they are; only new ones get the size, crop and padding setup.
      if (convertView == null)
      {
        imageView = new ImageView(this.context);
        // Each cell is a 100dp by 100dp square.
        imageView.setLayoutParams(new AbsListView.LayoutParams(TUtil.convertDipToPx(PostPreviewFragment.this.getLifecycleActivity(), 100.0F), TUtil.convertDipToPx(PostPreviewFragment.this.getLifecycleActivity(), 100.0F)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(5, 5, 5, 5);
      }
      else
      {
        imageView = (ImageView)convertView;
      }
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode reads only the image dimensions, without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile((String)PostPreviewFragment.this.att.get(position), options);
      options.inJustDecodeBounds = false;
      // The sample size is the height divided by 200 and truncated. For example, a height of 1000
      // gives 5.0, so sample size 5, which the decoder rounds down to 4 as a power of two. A
      // height of 150 gives 0.75, truncates to 0, and is raised to 1 below.
      float scale = options.outHeight / 200.0F;
      int sampleSize = (int)scale;
      if (sampleSize <= 0) {
        sampleSize = 1;
      }
      options.inSampleSize = sampleSize;
      // A final copy of the view is needed so the anonymous classes below can reach it.
      final ImageView targetView = imageView;
      // After a 100 ms delay, the full decode runs on a background thread, and onPostExecute sets
      // the bitmap back on the main thread.
      imageView.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          new AsyncTask<Void, Void, Bitmap>()
          {
            @Override
            protected Bitmap doInBackground(Void... params)
            {
              // This reuses the same options object, now with inJustDecodeBounds off and
              // inSampleSize set, so the decoded bitmap comes back scaled down.
              return BitmapFactory.decodeFile((String)PostPreviewFragment.this.att.get(position), options);
            }
            
            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
              super.onPostExecute(bitmap);
              if (targetView != null) {
                targetView.setImageBitmap(bitmap);
              }
            }
          }.execute(new Void[0]);
        }
      }, 100L);
      return imageView;
    }
  }
}
