/*
 * Converts between JSON numbers and Date, reading a number as epoch milliseconds; a JSON null
 * reads as the current time, and a null Date is written as 0.
 */
package kg.kenguru.network.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.util.Date

public class LongToDateJsonAdapter : JsonAdapter<Date>() {
    override fun fromJson(reader: JsonReader): Date? {
        return if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            Date()
        } else
            Date(reader.nextLong())
    }

    override fun toJson(writer: JsonWriter, value: Date?) {
        writer.value(if (value == null) 0L else value.time)
    }

}
