/*
 * Pairs a flags byte with a timestamp and prints both after decoded labels.
 */
package segmentation

import strings.StringDecoder

class SegmentationTiming{
var flags:Byte=0
var timestamp:Long=0
override fun toString(): String {
return StringDecoder.decode(35597)+flags+StringDecoder.decode(35598)+timestamp+"}"
}

}
