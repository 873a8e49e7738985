/*
 * A ViewPager that ignores swipes while pagingEnabled is false, which is its starting value. While
 * paging is off, both touch hooks return false, so events go to other views instead of turning
 * pages.
 */
package kg.kenguru.core.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockViewPager : ViewPager {

    private var pagingEnabled: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            if (pagingEnabled) {
                super.onInterceptTouchEvent(event)
            } else false
        } catch (e: Exception) {
            // If the superclass throws while intercepting, the error is logged and the flag's
            // value is returned instead of crashing.
            Log.e("EEEEE", e.toString())
            pagingEnabled
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(event)
        } else false
    }
}
