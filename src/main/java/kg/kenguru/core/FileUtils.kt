/*
 * Builds File locations under a Kenguru folder in external storage, names them from a timestamp,
 * reads media durations and asks the system media scanner to index files. getStorageDir and
 * getPictureStorageDir first check that external storage is mounted, then addSubDirs creates the
 * root and an optional subfolder through makeDirs. The output builders join a timestamped name
 * onto that folder. A private recursive walker collects non-empty image files while skipping
 * hidden folders and android/data paths.
 */
package kg.kenguru.core

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

object FileUtils {
    private val IMAGE_EXTENSIONS = arrayOf(
        ".jpg",
        ".png",
        ".jpeg"
    )

    private const val ROOT_DIR = "Kenguru"

    /**
     * Walks the files depth-first and appends to parsedList each non-empty file whose lower-cased
     * name ends with an entry of IMAGE_EXTENSIONS; a null array, as listFiles gives for an
     * unreadable folder, ends that branch.
     */
    private fun parseImageList(
        files: Array<File>?,
        parsedList: ArrayList<File>,
        includeVideo: Boolean
    ) {
        if (files == null) {
            return
        }

        @Suppress("LoopToCallChain")
        for (file in files) {
            if (file.isDirectory) {
                // if is directory, search recursively

                if (file.absolutePath.lowercase().endsWith("/android/data")) {
                    // The check is on the lower-cased absolute path, so Android/Data is skipped as
                    // well as android/data.
                    continue
                }
                // Hidden folders, whose names start with a dot, are not searched.
                if (file.name.lowercase().startsWith(".")) {
                    continue
                }
                parseImageList(
                    file.listFiles(),
                    parsedList,
                    includeVideo
                )
            } else {
                // Zero-length files are never added, even with an image extension.
                if (file.length() <= 0) {
                    continue
                }
                val filename = file.name.lowercase()

                // Matching is by suffix after lowercasing, so photo.JPG qualifies but
                // photo.jpg.txt does not.
                for (ext in IMAGE_EXTENSIONS) {
                    if (filename.endsWith(ext)) {
                        parsedList.add(file)
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns the folder when it already exists or mkdirs succeeds, and null only when creation
     * fails.
     */
    private fun makeDirs(storageDir: File): File? {
        return if (!storageDir.exists() && storageDir.mkdirs() == false) {
            null
        } else storageDir
    }

    /**
     * The root is created first and a failure there returns null; a null or empty subdir returns
     * the root itself, otherwise the child folder is created under it.
     */
    private fun addSubDirs(storage: File, subdir: String?): File? {
        val parent = makeDirs(storage) ?: return null
        return if (subdir.isNullOrEmpty()) {
            parent
        } else makeDirs(File(parent, subdir))
    }

    fun getStorageDir(subdir: String): File? {
        val storageState = Environment.getExternalStorageState()
        // Any state other than mounted, such as read-only, returns null before any folder is made.
        if (!storageState.equals(Environment.MEDIA_MOUNTED, true)) {
            return null
        }
        val storage = File(
            Environment.getExternalStorageDirectory(),
            ROOT_DIR
        )
        return addSubDirs(storage, subdir)
    }

    fun getPictureStorageDir(subdir: String?): File? {
        val storageState = Environment.getExternalStorageState()
        if (!storageState.equals(Environment.MEDIA_MOUNTED, true)) {
            return null
        }
        val storage = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            ROOT_DIR
        )
        return addSubDirs(storage, subdir)
    }

    /**
     * Cached data
     */

    fun getCachedPictureOutput(): File {
        return getCachedPictureOutput(Date())
    }

    fun getCachedDefaultOutput(): File {
        return getCachedDefaultOutput(Date())
    }

    /**
     * The pattern gives names like IMAGE_yyyyMMdd_HHmmss.jpg with Locale.US keeping the digits
     * ASCII; two calls within the same second produce the same name.
     */
    fun getCachedPictureOutput(date: Date): File {
        val filename = "IMAGE_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".jpg"
        // If getStorageDir returns null, the File constructor treats the parent as absent and the
        // result is just the relative file name.
        return File(getStorageDir("Images"), filename)
    }

    fun getCachedPictureOutput(filename: String): File {
        return File(getStorageDir("Images"), filename)
    }

    fun getCachedVideoOutput(date: Date): File {
        val filename = "VIDEO_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".mp4"
        return File(getStorageDir("Video"), filename)
    }

    fun getCachedDefaultOutput(date: Date): File {
        val filename = "FILE_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".raw"
        return File(getStorageDir("Documents"), filename)
    }

    /**
     * Public data
     */

    fun getPublicAudioOutput(date: Date): File {
        // A null subdir means the file goes straight into the public Pictures/Kenguru folder, not
        // a subfolder.
        val filename = "AUDIO_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".ogc"
        return File(getPictureStorageDir(null), filename)
    }

    fun getPublicPictureOutput(): File {
        return getPublicPictureOutput(Date())
    }

    fun getPublicDefaultOutput(): File {
        return getPublicDefaultOutput(Date())
    }

    fun getPublicPictureOutput(date: Date): File {
        val filename = "IMAGE_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".jpg"
        return File(getPictureStorageDir(null), filename)
    }

    fun getPublicDefaultOutput(date: Date): File {
        val filename = "FILE_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".raw"
        return File(getPictureStorageDir(null), filename)
    }

    /**
     * Kept in app-private internal storage with one name per postID, so repeat calls with the same
     * id point to the same file.
     */
    fun getCache3DOutput(context: Context, postID: String): File {
        val filename = "three_d_$postID.bin"
        return File(context.filesDir, filename)
    }

    /**
     * Parses the duration metadata, given in milliseconds, and returns 0 when it is absent; a
     * non-numeric value throws NumberFormatException from toInt.
     */
    @Throws(IOException::class)
    fun getAudioDuration(source: File): Long {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(source.path)
            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return if (durationStr == null) 0 else durationStr.toInt().toLong()
        } finally {
            // Released in finally so the retriever is freed even when setDataSource or parsing
            // throws.
            mmr.release()
        }
    }

    @Throws(IOException::class)
    fun getVideoDuration(context: Context, source: File): Long {
        val mmr = MediaMetadataRetriever()
        try {
            // Unlike getAudioDuration, this opens the file through a Uri with the context and
            // parses straight to Long, so durations past the Int range are kept.
            mmr.setDataSource(context, Uri.fromFile(source))
            return mmr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLong() ?: 0L
        } finally {
            mmr.release()
        }
    }

    fun scanMediaFile(context: Context, path: String) {
        scanMediaFile(context, arrayOf(path))
    }

    fun scanMediaFile(context: Context, paths: Array<String>) {
        // No MIME types or callback are passed, and the scan runs asynchronously, so this returns
        // before indexing finishes.
        MediaScannerConnection.scanFile(context, paths, null, null)
    }
}
