/*
 * Builds a plain list of recipient names in code and fills it one server page at a time.
 * loadNextPage runs once from onCreate, and again whenever the list is scrolled to its last row
 * while fewer recipients are held than the server's total. isLoading keeps only one request in
 * flight. mRecipients and the adapter grow in step, so a row's position also indexes its TBuddy.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TRecipients;
import soldelia.forum.dto.TRecipientsWrapper;
import soldelia.forum.dto.TRedeemStoreDetails;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.NumberUtil;

/**
 * Picks the member a store item goes to as a gift, from the recipients the server offers, page by
 * page as the list scrolls to its end. The item comes as a parcelable under
 * RedeemDetailFragment.KEY_REDEEM_ID; a pick opens RedeemGiftDialog, which closes this screen once
 * the gift is sent.
 */
public class RedeemBuddyActivity extends BaseActivity {
    public static final String TAG = RedeemBuddyActivity.class.getSimpleName();

    public TRedeemStoreDetails item;
    public final ArrayList<TBuddy> mRecipients = new ArrayList<>();
    public ArrayAdapter<String> mAdapter;
    /**
     * Pages loaded so far. The request asks for mPage + 1, so the first call asks for page 1. A
     * failed or empty reply leaves it unchanged, so the same page is asked for again.
     */
    public int mPage = 0;
    /**
     * The server's total recipient count; it is 0 until the first page arrives, so scrolling
     * cannot load a page before then.
     */
    public int mTotal = 0;
    public boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras must carry the item as a parcelable; its name becomes the title.
        item = getIntent().getExtras().getParcelable(RedeemDetailFragment.KEY_REDEEM_ID);
        setTitle(item.getName());

        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RedeemGiftDialog dialog = RedeemGiftDialog.newInstance(mRecipients.get(position), item);
                dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row shows and the server has more.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && mRecipients.size() < mTotal) {
                    // Example: rows 10 to 17 visible out of 18 gives 10 + 8 >= 18; with 18 held
                    // out of a total of 40, the next page loads.
                    loadNextPage();
                }
            }
        });
        setContentView(list);

        loadNextPage();
    }

    public final void loadNextPage() {
        // onScroll fires many times per scroll, so while a request is out, later calls return at
        // once.
        if (isLoading) return;
        isLoading = true;

        TPhoneService.newInstance(this).redeemListRecipients(new Response.Listener<TRecipientsWrapper>() {
            @Override
            public void onResponse(TRecipientsWrapper response) {
                isLoading = false;
                TRecipients recipients = response.getRecipients();
                // A finishing screen or an empty page adds nothing and does not advance mPage.
                if (isFinishing() || recipients == null || !AppUtil.isValidList(recipients.getRecipients())) {
                    return;
                }
                mPage++;
                mTotal = NumberUtil.parseInt(recipients.getTotalRecipients(), 0);
                for (TBuddy buddy : recipients.getRecipients()) {
                    mRecipients.add(buddy);
                    mAdapter.add(buddy.getUsername());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                if (!isFinishing()) {
                    AppUtil.showSimpleErrorDialog(RedeemBuddyActivity.this, error);
                }
            }
        }, String.valueOf(mPage + 1));
    }
}
