/* A stand-in for the Criteo publisher SDK BidResponseListener (not served by any registry): no bidding here, so it is the interface only. */
package com.criteo.publisher;

public interface BidResponseListener {
    void onResponse(Bid bid);
}
