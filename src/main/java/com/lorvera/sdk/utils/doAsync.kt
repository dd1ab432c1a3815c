/*
 * Runs the given lambda once on AsyncTask's background thread when executed, producing no result.
 */
package com.lorvera.sdk.utils

import android.os.AsyncTask

class doAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
    public override fun doInBackground(vararg params: Void?): Void? {
        handler.invoke()
        return null
    }
}
