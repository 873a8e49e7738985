// Stand-in for the image cropper library (com.theartofdev.edmodo), which is not served: its activity
// lets the user pick an image, cuts the centred square out of it and hands back the saved file.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    internal const val RESULT = "CROP_IMAGE_EXTRA_RESULT"

    @JvmStatic fun activity() = ActivityBuilder()

    /**
     * With null data this stub returns an empty ActivityResult, whereas the library's
     * getActivityResult returns null.
     */
    @JvmStatic fun getActivityResult(data: Intent?): ActivityResult = data?.getParcelableExtra(RESULT) ?: ActivityResult(null, null)

    class ActivityBuilder {
        @Suppress("DEPRECATION")
        fun start(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(Intent(context, CropImageActivity::class.java), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri?, val error: Exception?) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(uri, flags)
            dest.writeString(error?.message)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ActivityResult> {
            override fun createFromParcel(source: Parcel) =
                ActivityResult(source.readParcelable(Uri::class.java.classLoader), source.readString()?.let { Exception(it) })

            override fun newArray(size: Int) = arrayOfNulls<ActivityResult>(size)
        }
    }
}

/**
 * Unlike the library's crop screen, there is no cropping view: it opens the system picker and
 * keeps the largest centred square, so a 300×200 image gives 200×200 starting at x = 50.
 */
class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        if (savedInstanceState == null) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        if (resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED)
        } else try {
            val image = MediaStore.Images.Media.getBitmap(contentResolver, picked)
            val side = minOf(image.width, image.height)
            val square = Bitmap.createBitmap(image, (image.width - side) / 2, (image.height - side) / 2, side, side)
            val file = File(cacheDir, "cropped.jpg")
            file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(CropImage.RESULT, CropImage.ActivityResult(Uri.fromFile(file), null)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.RESULT, CropImage.ActivityResult(null, e)))
        }
        finish()
    }

    private companion object {
        const val PICK = 1
    }
}
