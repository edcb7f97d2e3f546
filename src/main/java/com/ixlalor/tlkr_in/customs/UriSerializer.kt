/*
 * Gson serializer that writes an Android Uri as a JSON string holding its toString() text, and
 * returns null for a null Uri so Gson treats it as absent.
 */
package com.ixlalor.tlkr_in.customs

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class UriSerializer : JsonSerializer<Uri> {
    override fun serialize(src: Uri?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) {
            null
        } else {
            JsonPrimitive(src.toString())
        }
    }
}
