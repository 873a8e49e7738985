// Stand-in for the spinner date picker library (com.tsongkha), which is not served: the builder
// makes the platform's date picker dialog and reports the chosen date to the callback.
package com.tsongkha.spinnerdatepicker

import android.app.DatePickerDialog
import android.content.Context

class DatePicker

fun interface OnDateSetListener {
    fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int)
}

class SpinnerDatePickerDialogBuilder {
    private lateinit var context: Context
    private var callback: OnDateSetListener? = null
    private var year = 1990
    private var month = 0
    private var day = 1

    fun context(context: Context) = apply { this.context = context }
    fun callback(callback: OnDateSetListener) = apply { this.callback = callback }
    fun defaultDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply { this.year = year; month = monthOfYear; day = dayOfMonth }

    fun build() = DatePickerDialog(context, { _, y, m, d -> callback?.onDateSet(null, y, m, d) }, year, month, day)
}
