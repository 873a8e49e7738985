/*
 * Reads JSON numbers as Double, mapping a JSON null to 0.0 after consuming the null token so
 * parsing continues at the next value; writing emits the value as given.
 */
package kg.kenguru.network.moshi.nullSafe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

public class DoubleNullSafeAdapter : JsonAdapter<Double>() {
    override fun fromJson(reader: JsonReader): Double? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return 0.0
        } else {
            return reader.nextDouble()
        }
    }

    override fun toJson(writer: JsonWriter, value: Double?) {
        writer.value(value)
    }
}
