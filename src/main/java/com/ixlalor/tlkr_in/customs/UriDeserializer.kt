/*
 * Lets Gson read a JSON string into an Android Uri by passing the element's string value to
 * Uri.parse; a null element gives null.
 */
package com.ixlalor.tlkr_in.customs

import android.net.Uri

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class UriDeserializer : JsonDeserializer<Uri> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Uri? {
        return if (json == null) null else Uri.parse(json.asString)
    }
}
