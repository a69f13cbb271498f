/*
 * Holds one UPID's type code, format id, length and text, and splits the text at a decoded
 * separator into a type part before it and a value part after it.
 */
package segmentation

import com.sky.core.player.addon.common.metadata.MetadataValue
import strings.StringDecoder

class SegmentationUpid{
 var typeCode:Byte=0
    var formatId:Byte=0
    var length:Byte=0
    var upid:String=StringDecoder.decode(35441)
     var upidData:MetadataValue?=null
    val upidType: String
    get() {
        var index = upid.indexOf(StringDecoder.decode(35442))
        return upid.substring(0, index)
    }

    val upidValue: String
    get() {
        // If the separator is absent, indexOf gives -1, so index becomes 0 and the whole string is
        // returned.
        var index = upid.indexOf(StringDecoder.decode(35444)) + 1
        return if (index < 0) upid else upid.substring(index)
    }

    override fun toString(): String {
        return StringDecoder.decode(35447)+this.typeCode+StringDecoder.decode(35448)+this.formatId+StringDecoder.decode(35449)+this.upid+"}"
    }

}
