/*
 * Top-level extension helpers for Android views, text fields, strings, dates, bitmaps, runtime
 * permissions and Play services tasks. The functions keep no shared state and can be called in any
 * order. A few build on each other: decodeToBitmap hands the decoded image to normalize, which
 * asks exifToDegrees for a rotation. Fragment.showSuccessToast forwards to the View version.
 * getApiColor and hasPermission branch on isMarshmallow.
 */
package kg.kenguru.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.Task

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.coroutines.resume
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

fun TextView.addIconToTextView(
    left: Int = 0, top: Int = 0,
    right: Int = 0, bottom: Int = 0) {

    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

/**
 * The block gets the whole current text after each change, not the changed range.
 */
fun EditText.onTextChanged(
    block: (CharSequence) -> Unit) {

    this.addTextChangedListener(
        object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int) {

                block(s)
            }

            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int) { }
        })
}

fun EditText.onActionDone(block: () -> Unit) {
    // Returns true to consume the event only for the Enter key or the Done action, and false
    // otherwise so the default handling still runs.
    setOnEditorActionListener { v, actionId, event ->

        if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
            || actionId == EditorInfo.IME_ACTION_DONE) {

            block()
            true

        } else false
    }
}

fun Activity.makeStatusBarTransparent()= with(window) {
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        statusBarColor = Color.TRANSPARENT
    }




/**
 * Removes every whitespace character and then drops the first remaining character, so " +7 12"
 * becomes "712". A string that is empty after the whitespace is removed makes substring throw.
 */
fun String.formatNumber() = replace("\\s".toRegex(), "").substring(1)

/**
 * Strips the square brackets and turns each comma into a middle-dot separator, so "[a,b]" becomes
 * "a · b".
 */
fun String.formatTags() = this.replace("[", "").replace("]", "")
    .replace(",", " \u00B7 ")


val String.isValidEmail: Boolean
    get() = this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun Resources.getApiColor(context: Context, color: Int) = when {
    isMarshmallow -> getColor(color, context.theme)
    else -> getColor(color)
}

/**
 * This is a getter, so the SDK level is checked on every access.
 */
val isMarshmallow get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

fun Fragment.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast =
    Toast.makeText(context, text, duration).apply { show() }

fun Fragment.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT): Toast =
    Toast.makeText(context, resId, duration).apply { show() }

fun Fragment.showSuccessToast(message: String, length : Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.NO_GRAVITY) {
    // view!! throws if the fragment's view has not been created yet or has already been destroyed.
    view!!.showSuccessToast(message, length, gravity)
}

fun View.showSuccessToast(message: String, length : Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.NO_GRAVITY){
    val inflater = LayoutInflater.from(context.applicationContext)
    // Inflated without a parent, so the layout's root layout parameters are ignored. The toast
    // uses the application context, so it does not depend on any activity.
    val layout = inflater.inflate(R.layout.core_green_toast_view, null)

    layout.findViewById<TextView>(R.id.text).text = message
    Toast(context.applicationContext).let {
        it.setGravity(gravity, 0, 0)
        it.duration = length
        it.view = layout

        it.show()
    }
}



/**
 * A null date yields an empty string. The throw runs only if the platform call returns null.
 */
fun ViewModel.getRelativeDateFromNow(date: Date?, format: Long = DateUtils.SECOND_IN_MILLIS): CharSequence = date?.let {
    DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), format,
        FORMAT_ABBREV_RELATIVE) ?: kotlin.run {
        throw RuntimeException("LikeViewModel.getRelativeDate()")
    }
} ?: ""

fun Date.getRelativeDateFromNow(format: Long = DateUtils.SECOND_IN_MILLIS): CharSequence {
    return DateUtils.getRelativeTimeSpanString(this.time, System.currentTimeMillis(), format,
        FORMAT_ABBREV_RELATIVE) ?: run {
        throw RuntimeException("LikeViewModel.getRelativeDate()")
    }
}

fun ViewGroup.createView(resId: Int): View {
    // attachToRoot is false, so the parent's layout parameters apply but the view is not added.
    // The caller, such as an adapter, must add it.
    return LayoutInflater.from(this.context).inflate(resId, this, false)
}

fun RecyclerView.initScroll(block: () -> Unit): RecyclerView.OnScrollListener {

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView : RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Upward scrolls never trigger the block.
            if(dy<0) return

            // The cast throws unless the list uses a LinearLayoutManager or a subclass of it.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            val visibleItemCount = layoutManager.childCount

            // Fires when the last item is in view. For example, with 20 items, the first visible
            // at 15 and 5 visible, 15 + 5 == 20 calls the block. It can fire again on each further
            // downward scroll event while the end stays visible.
            if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                block()
            }
        }
    }

    this.addOnScrollListener(scrollListener)

    return scrollListener
}

fun RecyclerView.ViewHolder.findPosition(block: (Int) -> Unit) {

    // The position is NO_POSITION while the holder is being removed or before the adapter update
    // is laid out, and the block is skipped then.
    if (adapterPosition != RecyclerView.NO_POSITION)
        block(adapterPosition)
}

/**
 * Treats the value as pixels and divides by the screen density, truncating. For example, 300 at
 * density 3.0 gives 100.
 */
val Int.dp get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Bitmap.getCroppedImage(maxDimen: Int): Bitmap {
    var width  = width
    var height = height
    var x = 0
    var y = 0

    // Crops the centered square from the bitmap. A 400x300 bitmap gives x = 200 - 150 = 50, y = 0
    // and a 300x300 region.
    if (width != height) {
        if (width <= height) {
            x = 0
            y = height / 2 - width / 2
            height = width
        } else {
            x = width / 2 - height / 2
            y = 0
            width = height
        }
    }

    // Both scales come out equal because the region is square. With maxDimen 200, 200/300 ≈ 0.667
    // gives a 200x200 result. Smaller images keep their size.
    val scaleWidth: Float = if(width > maxDimen) {
        maxDimen.toFloat() / width
    } else 1f

    val scaleHeight: Float = if(height > maxDimen) {
        maxDimen.toFloat() / height
    } else 1f

    val matrix = Matrix()
    matrix.postScale(scaleWidth, scaleHeight)

    return Bitmap.createBitmap(this, x, y, width, height, matrix, true)
}

fun Context.getUriFromFile(file: File): Uri {
    // FileProvider throws IllegalArgumentException if the file lies outside the paths configured
    // for this authority.
    return FileProvider.getUriForFile(this,
        "kg.kenguru.core.fileprovider", file)
}

fun Bitmap.save(path: String, quality: Int, reqWidth: Int = 1080): File {
    val file = File(path)

    try {
        FileOutputStream(path).use { out ->
            var width = this@save.width
            var height = this@save.height

            // Downscale proportionally when wider than reqWidth
            if(this@save.width > reqWidth) {
                // For example, 2160x1440 with reqWidth 1080 gives a ratio of 2.0 and an output of
                // 1080x720. Narrower images are written at their own size.
                val ratio: Float = this@save.width.toFloat() / (reqWidth)
                width = (this@save.width / ratio).toInt()
                height = (this@save.height / ratio).toInt()
            }

            val scale = Bitmap.createScaledBitmap(this@save, width, height, false)

            scale.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return file
}

fun TextView.formatDiscount(amount : Int): CharSequence = apply {
    // Sets the text and also returns it. For example, 15 gives "-15%", and zero or a negative
    // amount gives "free".
    text = if(amount > 0) "-$amount%" else "free"
}.text

fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    // The multiplier is 10 raised to the number of decimals. For example, 3.14159.round(2) gives
    // 314.159, which rounds to 314 and then divides to 3.14. roundToInt throws on NaN.
    repeat(decimals) { multiplier *= 10 }

    return (this * multiplier).roundToInt() / multiplier
}

fun TextView.formatDeliveryTime(minutes: Int?): CharSequence = apply {
    // A null value is interpolated as the text "null" before the unit.
    text = SpannableString("$minutes мин")
}.text

fun String.toHtml() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    else Html.fromHtml(this)

fun Context.getColorApi(id: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    resources.getColor(id, theme)
} else {
    resources.getColor(id)
}

fun View.hideKeyboard(inputMethodManager: InputMethodManager) = inputMethodManager
    .hideSoftInputFromWindow(this.windowToken,0)

fun View.showKeyboard() {
    // The view must be focused first, because the input method serves the focused view.
    this.requestFocus()

    context.getSystemService(Context.INPUT_METHOD_SERVICE)
        .let { (it as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT) }
}

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)


/**
 * Resumes with the task itself whether it succeeded, failed or was cancelled, so the caller must
 * check isSuccessful or the exception.
 */
suspend fun <T> Task<T>.await(): Task<T> = withContext(Dispatchers.Default) {
    suspendCancellableCoroutine<Task<T>> { continuation ->
        addOnCompleteListener {
            continuation.resume(it)
        }
    }
}


fun File.decodeToBitmap(): Bitmap? {
    val bitmapDecode = BitmapFactory.decodeFile(absolutePath)
    // The ExifInterface constructor reads the file and can throw IOException even when decoding
    // returned null.
    val exif = ExifInterface(path)

    return bitmapDecode?.normalize(exif)
}

fun Bitmap.normalize(exif: ExifInterface): Bitmap {

    val degrees = exifToDegrees(
        exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
    )

    // Only the three rotation tags produce a new bitmap. Rotations of 90 and 270 swap the width
    // and height. Any other orientation returns the same instance.
    return if (degrees != 0) {
        val matrix = Matrix()
            .apply { preRotate(degrees.toFloat()) }

        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    } else this
}

fun Date.getFormatDate(): String =
    SimpleDateFormat("dd-MM-yyyy").format(this)

/**
 * Input must match the parse pattern or parse throws ParseException. Both patterns use HH, the
 * 24-hour field.
 */
fun String.formatDate(): String  =
    SimpleDateFormat("HH:mm / dd.MM.yyyy").format(
        SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this)
    )

private fun exifToDegrees(exifOrientation: Int): Int {
    return when (exifOrientation) {
        ExifInterface.ORIENTATION_NORMAL -> 0
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}

/**
 * Keeps only ASCII digits. For example, "+996 (555) 12" becomes "99655512".
 */
fun String.digitsOnly() = this.replace("[^0-9]".toRegex(), "")

fun Fragment.hasPermission(permission: String): Boolean =
    if(isMarshmallow) activity?.run {
        ContextCompat.checkSelfPermission(
            this, permission
        ) == PackageManager.PERMISSION_GRANTED
    } ?: false
    else true
