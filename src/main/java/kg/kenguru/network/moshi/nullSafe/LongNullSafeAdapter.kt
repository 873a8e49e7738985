/*
 * Reads JSON numbers as Long, mapping a JSON null to 0L after consuming the null token so the
 * reader advances; writing emits the value unchanged.
 */
package kg.kenguru.network.moshi.nullSafe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class LongNullSafeAdapter : JsonAdapter<Long>() {
    override fun fromJson(reader: JsonReader): Long? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return 0L
        } else {
            return reader.nextLong()
        }
    }

    override fun toJson(writer: JsonWriter, value: Long?) {
        writer.value(value)
    }
}
