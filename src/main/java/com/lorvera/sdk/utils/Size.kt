package com.lorvera.sdk.utils

import android.view.View

// POJO for storing the dimension of an object
class Size(var width: Int, var height: Int) {

    /**
     * Keeps Object's default class@hash text and appends the dimensions, e.g. "...Size@1b6d3586 -
     * (320 x 50)".
     */
    override fun toString() = "${super.toString()} - (${width} x ${height})"

    companion object {
        // Extension for Android View to get the dimension
        fun getSize(view: View) = Size(view.width, view.height)
    }
}
