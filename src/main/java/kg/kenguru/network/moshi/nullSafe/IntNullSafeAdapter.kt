/*
 * Reads JSON integers, mapping a JSON null to 0 after consuming the null token; Moshi's nextInt
 * throws for numbers that are not whole or do not fit an Int.
 */
package kg.kenguru.network.moshi.nullSafe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class IntNullSafeAdapter : JsonAdapter<Int>() {
    override fun fromJson(reader: JsonReader): Int? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return 0
        } else {
            return reader.nextInt()
        }
    }

    override fun toJson(writer: JsonWriter, value: Int?) {
        writer.value(value)
    }
}
