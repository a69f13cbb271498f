/*
 * Holds the fields of one segmentation descriptor as mutable properties, which start at zero,
 * false or empty and are filled in by callers. The inherited tag, length and identifier properties
 * read and write typeId, segmentNum and eventId, so setting either name changes both. Each
 * instance has its own timing and UPID lists, and toString prints every field.
 */
package segmentation

import com.sky.core.player.sdk.addon.scte35Parser.SpliceDescriptor2
import strings.StringDecoder

class SegmentationDescriptor : SpliceDescriptor2 {
companion object {

 init {
  // Runs when the class loads, before any instance exists, so the decode calls in toString find
  // the class registered.
  StringDecoder.initClass(SegmentationDescriptor::class.java, 348)
 }

 val primaryLabel:String?=null
val secondaryLabel:String?=null
const val PROGRAM_SEGMENTATION_FLAG: Byte = 0x00
const val DEVICE_RESTRICTION_FLAG: Byte = 0x00
const val WEB_DELIVERY_FLAG: Byte = 0x00
const val NO_REGIONAL_BLACKOUT_FLAG: Byte = 0x00
const val ARCHIVE_FLAG: Byte = 0x00
const val DURATION_FLAG: Byte = 0x00
const val SEGMENT_NUM_NONE: Byte = 0x00
private const val DEFAULT_SEGMENT_COUNT = 0x00
const val MIN_SEGMENT_TYPE: Byte = 0x00
const val MAX_SEGMENT_TYPE = 0x00

}

 var typeId:Byte=0
 var segmentNum:Byte=0
 var eventId:Int=0
 /**
  * Starts from the companion constant, so every new descriptor begins with that count.
  */
 var segmentCount:Int= DEFAULT_SEGMENT_COUNT
 var programSegmentation:Boolean=false
 var deviceRestrictions:Boolean=false
 var archiveAllowed:Boolean=false
 var webDeliveryAllowed:Boolean=false
 var noRegionalBlackout:Boolean=false
 var archiveRestricted:Boolean=false
 var deliveryRestricted:Boolean=false
 var segmentationMode:Byte=0
 var restrictionCode:Byte=0
var timestamps:MutableList<SegmentationTiming>

  var ptsTime:Long=0
  var subSegmentNum:Byte=0
 var subSegmentsExpected:Byte=0
 var upids:MutableList<SegmentationUpid>
  var eventCancelledIndicator:Boolean=false
  var durationFlag:Boolean=false
  var duration:Long=0
  var componentCount:Byte=0
  var upidLength:Byte=0
  var upidType:Byte=0
 var segmentationFlagsCode:Byte=0
 var segmentationDurationCode:Byte=0
  var subSegmentCode = 0x00.toByte()
 var descriptorCode:Byte=0
init {
	 // The list declarations above have no initializer, so they must be assigned here, giving each
	 // instance its own lists.
	 timestamps=ArrayList<SegmentationTiming>()
	 upids=ArrayList<SegmentationUpid>()

 }
override var tag: Byte
get() = this.typeId
set(value) { this.typeId = value }
override var length: Byte
get() = this.segmentNum
set(value) { this.segmentNum = value }

override var identifier: Int
get() = eventId
set(value) { eventId = value }

 // PTS runs on a 90 kHz clock
 val ptsMillis:Long
get() = ptsTime / 90


 /**
  * Integer division truncates: 180000 ticks give 2 seconds but 179999 give 1, and ptsMillis gives
  * 2000 for 180000.
  */
 val ptsSeconds:Long
get() = ptsTime / 90000




/**
 * Each field follows a decoded label and the text closes with a brace; timestamps and upids print
 * as lists built from their elements' own toString.
 */
override fun toString(): String {
    return StringDecoder.decode(35558)+this.typeId+StringDecoder.decode(35559)+this.segmentNum+StringDecoder.decode(35560)+this.eventId+StringDecoder.decode(35561)+this.segmentCount+StringDecoder.decode(35562)+this.programSegmentation+StringDecoder.decode(35563)+this.deviceRestrictions+StringDecoder.decode(35564)+this.archiveAllowed+StringDecoder.decode(35565)+this.webDeliveryAllowed+StringDecoder.decode(35566)+this.noRegionalBlackout+StringDecoder.decode(35567)+this.archiveRestricted+StringDecoder.decode(35568)+this.deliveryRestricted+StringDecoder.decode(35569)+this.segmentationMode+StringDecoder.decode(35570)+this.restrictionCode+StringDecoder.decode(35571)+this.timestamps+StringDecoder.decode(35572)+this.ptsTime+StringDecoder.decode(35573)+this.subSegmentNum+StringDecoder.decode(35574)+this.subSegmentsExpected+StringDecoder.decode(35575)+this.upids+StringDecoder.decode(35576)+this.upidType+StringDecoder.decode(35577)+this.segmentationFlagsCode+StringDecoder.decode(35578)+this.segmentationDurationCode+StringDecoder.decode(35579)+this.subSegmentCode+StringDecoder.decode(35580)+this.descriptorCode+"}"
    }

}
