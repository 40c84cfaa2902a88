package com.garbelix.photoselector.model

import java.io.Serializable

/**
 * One selected photo: the file it was read from and its id. Serializable so a list of them can
 * travel in an Intent extra.
 */
class PhotoModel : Serializable {

    var originalPath: String = ""
    var id: Long = 0

}
