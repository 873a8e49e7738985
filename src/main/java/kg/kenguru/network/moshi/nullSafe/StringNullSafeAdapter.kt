/*
 * Reads JSON strings, returning an empty string for a JSON null after consuming the null token, so
 * reading through this adapter never yields null; writing passes the value through.
 */
package kg.kenguru.network.moshi.nullSafe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class StringNullSafeAdapter : JsonAdapter<String>() {
    override fun fromJson(reader: JsonReader): String? {
        return if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            ""
        } else {
            reader.nextString()
        }
    }

    override fun toJson(writer: JsonWriter, value: String?) {
        writer.value(value)
    }
}
