/*
 * Wraps parallel lists of paths and ids into PhotoModel objects and opens MixedPreviewActivity
 * with them as a serializable "photos" extra, so the caller only supplies the two lists.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.MixedPreviewActivity
import java.io.Serializable
import java.util.ArrayList

class ImageViewer{
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun show(activity: Activity,paths:ArrayList<String>,ids:ArrayList<Long>){
            val b = Bundle()
            val list = mutableListOf<PhotoModel>()
            var index = 0
            paths.forEach {
                val photoModel = PhotoModel()
                photoModel.originalPath = it
                // Ids are matched to paths by position, so ids must be at least as long as paths
                // or this lookup throws.
                photoModel.id = ids[index]
                list += photoModel
                index += 1
            }
            b.putSerializable("photos",list as Serializable)
            val i = Intent()
            i.setClass(activity,MixedPreviewActivity::class.java)
            i.putExtras(b)
            activity.startActivity(i)
        }
    }
}
