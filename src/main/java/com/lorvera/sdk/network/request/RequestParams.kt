/*
 * Gives parameter classes a default getMap that turns the object into a string map by
 * round-tripping it through Gson JSON.
 */
package com.lorvera.sdk.network.request

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

abstract class RequestParams : Serializable {

    /**
     * map for Retrofit's GET request
     * */
    open fun getMap(): Map<String, String> {
        val type = object : TypeToken<Map<String, String>>() {}.type
        return Gson().fromJson(Gson().toJson(this), type)
    }

}
