/*
 * Reads the orientation tag from the image the uri points to and redraws the bitmap through a
 * matrix that rotates or mirrors it; any other tag value leaves the bitmap as it is.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri

/**
 * Turns a picked photo upright by its EXIF orientation.
 */
object ImageOrientation {

    /** The bitmap unchanged when the picture has no orientation tag; throws for a null bitmap. */
    fun modifyOrientation(context: Context, bitmap: Bitmap?, uri: Uri?): Bitmap {
        requireNotNull(bitmap) { "no bitmap" }
        // A null uri or a null stream counts as normal orientation, and use closes the stream once
        // the tag is read.
        val orientation = uri?.let { context.contentResolver.openInputStream(it) }?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.preScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.preScale(1f, -1f)
            else -> return bitmap
        }
        // The filter flag smooths the transformed pixels; for 90 and 270 degrees the new bitmap
        // has its width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
