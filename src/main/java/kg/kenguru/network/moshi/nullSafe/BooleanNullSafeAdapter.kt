/*
 * Reads JSON booleans, turning a JSON null into false after consuming the null token so the reader
 * moves past it; writing passes the value through unchanged.
 */
package kg.kenguru.network.moshi.nullSafe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class BooleanNullSafeAdapter : JsonAdapter<Boolean>() {
    override fun fromJson(reader: JsonReader): Boolean? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return false
        } else {
            return reader.nextBoolean()
        }
    }

    override fun toJson(writer: JsonWriter, value: Boolean?) {
        writer.value(value)
    }
}
