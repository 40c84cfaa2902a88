/*
 * Builds the preview when the activity is created. It reads the photo list from the launching
 * Intent, decodes each file to a bitmap, and adds one full-width ImageView per photo to the
 * layout's container.
 */
package com.garbelix.photoselector.ui

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.sdk.R

/**
 * Shows every photo of the `photos` extra (a list of [PhotoModel]), one ImageView each, decoded
 * from its original path, in order.
 */
class MixedPreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gpc_photo_mixed_preview)
        val container = findViewById<LinearLayout>(R.id.gpc_photo_mixed_preview_list)!!
        @Suppress("DEPRECATION")
        val photos = (intent.getSerializableExtra("photos") as? List<*>).orEmpty()
        // Elements that are not PhotoModel are skipped without notice.
        photos.filterIsInstance<PhotoModel>().forEach { photo ->
            val imageView = ImageView(this)
            // With a matching width and a wrapped height, the view keeps the image's aspect ratio.
            imageView.adjustViewBounds = true
            // decodeFile returns null for a missing or unreadable file, which leaves that
            // ImageView empty. Each bitmap is decoded at full size.
            imageView.setImageBitmap(BitmapFactory.decodeFile(photo.originalPath))
            container.addView(
                imageView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

}
