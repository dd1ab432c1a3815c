/*
 * Hosts a LorveraBanner as one row of a RecyclerView. The companion inflates the row layout, the
 * constructor looks up its FrameLayout container once, and putAdView empties that container before
 * binding a banner into it.
 */
package com.lorvera.sdk.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvera.sdk.R
import com.lorvera.sdk.ad.LorveraBanner

class LorveraAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val adViewContainer: ViewGroup = view.findViewById<FrameLayout>(R.id.adViewContainer)

    companion object {

        fun getAdViewHolderView(parent: ViewGroup): View {
            // Passing the parent with attachToRoot false gives the row layout params from the
            // parent without adding it, since RecyclerView attaches item views itself.
            return LayoutInflater.from(parent.context).inflate(R.layout.lorvera_ad_viewholder, parent, false)
        }
    }

    fun putAdView(lorveraAdView: LorveraBanner) {
        // A recycled holder may still hold the view from an earlier binding, so the container is
        // emptied first to avoid stacking two banners.
        adViewContainer.removeAllViews()
        lorveraAdView.bindToView(adViewContainer)
    }

    override fun toString(): String {
        return super.toString() + " 'Lorvera AdSpace'"
    }
}
