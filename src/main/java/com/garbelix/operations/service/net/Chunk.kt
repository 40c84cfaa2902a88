/*
 * Mutable holder pairing an index and done flag with URL and message strings.
 */
package com.garbelix.operations.service.net

class Chunk {

    var index = 0
    var chunksDone = false
    var url:String = ""
    var message:String = ""

}
