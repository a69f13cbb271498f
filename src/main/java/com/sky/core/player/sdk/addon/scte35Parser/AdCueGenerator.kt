/*
 * Turns one timed, base64-encoded SCTE-35 cue into a SpliceEvent when it carries an allowed
 * segmentation type. generateAdCue decodes the cue into a BitField and takes one sequential reader
 * from it. parseSpliceInfo then consumes the section header, the command body, the descriptor loop
 * and the CRC through that reader. Every read advances the shared position, so fields must be read
 * in exactly this order and width. Each descriptor reader returns how many bytes it consumed, and
 * the loop subtracts that from the remaining descriptor length. generateAdCue then walks from
 * command to descriptors to segmentation to UPID, and the UPID bytes are turned into strings by
 * the formatting helpers.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.util.JsonConfig
import com.sky.core.player.sdk.addon.scte35Parser.BitField.Parser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import com.sky.core.player.addon.common.metadata.MetadataValue
import media.scte35.SpliceEvent
import segmentation.SegmentationDescriptor
import segmentation.SegmentationTiming
import segmentation.SegmentationTypeId
import segmentation.SegmentationUpid

/**
 * Parses SCTE-35 cues and generates ad cue events from them.
 *
 * @property decoder [StringDecoder]
 */
class AdCueGenerator {
    /**
     * Owned by this generator and passed to BitField.fromBase64 on every call to generateAdCue.
     */
    private val decoder: DefaultStringDecoder = DefaultStringDecoder()
    /**
     * Within this class it is only used to log the auto-return case in readSpliceInsert.
     */
    private val logger: ConsoleLogger = ConsoleLogger(cl.i_2.a(15237))

    /**
     * The Pair's first value is the cue time and its second is the base64 payload. Decoding into
     * the BitField happens before the try block, so failures there reach the caller unwrapped.
     * Parse failures come back as ScteParseException. Running past the end of the bits has its own
     * message. Any other exception, including the unsupported command types, has its message
     * appended.
     */
    @Throws(ScteParseException::class)
    fun generateAdCue(scteCue: Pair<Long, String>, allowedSegmentationTypeIds: List<SegmentationTypeId>): SpliceEvent? {
        val base64Cue = scteCue.second
        val bitField = BitField.fromBase64(base64Cue, decoder)
        val parser = bitField.reader()
        // Pair is a data class, so the same time and payload always give the same id.
        val id = scteCue.hashCode().toLong()
        val time = scteCue.first
        val info: Scte35Element
        try {
            info = parseSpliceInfo(parser)
        } catch (ex: IndexOutOfBoundsException) {
            throw ScteParseException(cl.i_2.a(15257), ex)
        } catch (ex: Exception) {
            throw ScteParseException(cl.i_2.a(15256) + ex.message, ex)
        }

        // Each missing link in the chain makes the whole call return null instead of throwing.
        val cmd = info.spliceCommand
        if (cmd == null) {
            return null
        } else {
            val descriptors = cmd.descriptors
            if (descriptors == null) {
                return null
            } else {
                val event = descriptors.findAllowedSegmentation(allowedSegmentationTypeIds)
                if (event == null) {
                    return null
                } else {
                    // Duration, segment number and type id come from the allowed segmentation, but
                    // the UPID below comes from findPreferredSegmentation, which can be a
                    // different descriptor.
                    val duration = event.duration
                    val type = event.segmentNum
                    val typeId = event.typeId
                    val event2 = descriptors.findPreferredSegmentation(allowedSegmentationTypeIds) ?: return null
                    val upids = event2.upids
                    if (upids == null) {
                        return null
                    } else {
                        val upid = upids.firstSignalId()
                        if (upid == null) {
                            return null
                        } else {
                            val upidData = upid.upidData
                            // hasElapsed is passed as false, so the allowed flag depends only on a
                            // non-empty payload and the type id being in the allowed list.
                            val result = SpliceEvent(
                                time,
                                duration,
                                true,
                                id,
                                base64Cue,
                                typeId,
                                upid.upid,
                                type.toInt(),
                                isSegmentationAllowed(false, base64Cue, typeId, allowedSegmentationTypeIds),
                                info.type,
                                info.spliceTimeAndAdjustment(),
                                upidData
                            )

                            return result
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the fixed 14-byte header: 8+1+1+2+12+8+1+6+33+8+12+12+8 = 112 bits, in
     * splice_info_section order. It then reads the command, the descriptor loop and the 32-bit
     * CRC. The CRC is stored but not checked here.
     */
    @Throws(ScteParseException::class)
    fun parseSpliceInfo(parser: Parser): Scte35Element {
        // For a command type not handled by the when, result stays this fresh SpliceNullCommand
        // and no command body is read.
        var result: Scte35Element = SpliceNullCommand()

        val tableId = parser.readByte()
        val info = SpliceInfoSection(tableId)
        info.sectionSyntaxIndicator = parser.readBit()
        info.privateIndicator = parser.readBit()
        parser.readBits(2)
        info.sectionLength = parser.readInt(12)
        info.protocolVersion = parser.readByte()
        info.encryptedPacket = parser.readBit()
        val encryptionAlg = parser.readBits(6).toLong()
        info.encryptionAlgorithm = encryptionAlg.toByte()
        // The 33-bit PTS adjustment does not fit an Int, so it is read as a Long.
        info.ptsAdjustment = parser.readLong(33)
        info.cwIndex = parser.readByte()
        info.tier = parser.readInt(12)
        info.spliceCommandLength = parser.readInt(12)
        info.spliceCommandType = parser.readByte()
        // splice command type
        when (info.spliceCommandType.toInt()) {
            // The null command has no body, so only the header values are copied in.
            0 -> {
                result = SpliceNullCommand()
                result.setValue(info)
            }

            // This exception is wrapped into ScteParseException by generateAdCue.
            4 -> throw UnsupportedOperationException(cl.i_2.a(15260))

            5 -> {
                val insertCommand = SpliceInsertCommand()
                val splice = readSpliceInsert(parser)
                insertCommand.spliceInfo = splice
                insertCommand.setValue(info)
                result = insertCommand
            }

            6 -> {
                val timeInfo = TimeSignalCommand()
                val time = readSpliceTime(parser)
                timeInfo.timeSignal = time
                timeInfo.setValue(info)
                result = timeInfo
            }

            7 -> throw UnsupportedOperationException(cl.i_2.a(15259))
        }

        // The loop runs while the counter is above zero; each pass subtracts one for the tag byte
        // and then the byte count the descriptor reader consumed.
        info.descriptorLoopLength = parser.readInt(16)
        var length = info.descriptorLoopLength
        length--

        while (length > 0) {
            val tag = parser.readByte()
            length--
            if (tag.toInt() == 0) {
                val spliceDescriptor = readSpliceDescriptor(parser, tag)
                // the 9 bytes following the tag
                length -= 9
                info.descriptors.add(spliceDescriptor)
            } else if (tag.toInt() == 1) {
                val (descriptor, offset) = readDescriptor(parser, tag)
                length -= offset
                info.descriptors.add(descriptor)
            } else if (tag.toInt() == 2) {
                val (descriptor, offset) = readSegmentationDescriptor(parser, tag)
                length -= offset
                info.descriptors.add(descriptor)
            } else {
                // Any other tag aborts the whole parse, because its size is unknown and the
                // following descriptors could not be located.
                throw UnsupportedOperationException(cl.i_2.a(15261) + tag + cl.i_2.a(15262))
            }
        }

        info.crc32 = parser.readInt(32)
        return result
    }

    /**
     * Always consumes exactly 9 bytes after the tag and ignores the length value it reads.
     */
    private fun readSpliceDescriptor(parser: Parser, tag: Byte): SpliceDescriptor {
        val splice = SpliceDescriptor()
        splice.tag = tag
        splice.length = parser.readByte()
        splice.identifier = parser.readInt(32)
        splice.providerAvailId = parser.readInt(32)

        return splice
    }

    /**
     * The returned offset counts the bytes after the tag: 1 length byte, 4 identifier bytes, 1
     * subtype byte and 1 byte holding 3 flag bits plus 5 reserved bits, which makes 7. The payload
     * then adds length − 6 bytes. For example, length 10 gives a 4-byte payload and an offset of
     * 11.
     */
    private fun readDescriptor(parser: Parser, tag: Byte): Pair<GenericSpliceDescriptor, Int> {
        val generic = GenericSpliceDescriptor()
        generic.tag = tag
        generic.length = parser.readByte()
        generic.identifier = parser.readInt(32)
        generic.subtype = parser.readByte()
        val flagByte = parser.readBits(3).toBinaryString()
        generic.flags = flagByte.toByte()
        parser.readBits(5)

        // bytes read so far after the tag
        var offset = 7
        val payloadLength = generic.length.toInt() - 6
        val payload = ByteArray(payloadLength)
        for (count in 0 until payloadLength) {
            payload[count] = parser.readByte()
            offset++
        }
        generic.payload = payload
        return Pair(generic, offset)
    }

    @Throws(ScteParseException::class)
    private fun readSegmentationDescriptor(parser: Parser, tag: Byte): Pair<SegmentationDescriptor, Int> {
        if (tag.toInt() == -1) {
            throw ScteParseException(cl.i_2.a(15252))
        } else {
            val segmentation = SegmentationDescriptor()
            segmentation.tag = tag
            segmentation.length = parser.readByte()
            segmentation.identifier = parser.readInt(32)
            segmentation.eventId = parser.readInt(32)
            segmentation.eventCancelledIndicator = parser.readBit()
            parser.readBits(7)

            var offset: Int
            if (!segmentation.eventCancelledIndicator) {
                segmentation.programSegmentation = parser.readBit()
                segmentation.durationFlag = parser.readBit()
                // The flag is stored inverted. Either way, 5 more bits follow (the restriction
                // fields or reserved bits), so the 3 flags and 5 bits fill one byte.
                segmentation.deliveryRestricted = !parser.readBit()
                if (segmentation.deliveryRestricted) {
                    segmentation.webDeliveryAllowed = parser.readBit()
                    segmentation.noRegionalBlackout = parser.readBit()
                    segmentation.archiveAllowed = parser.readBit()
                    segmentation.restrictionCode = parser.readBits(2).toLong().toByte()
                } else {
                    parser.readBits(5)
                }

                var headerLength: Int
                // headerLength counts the length byte, identifier, event id, cancel byte and flag
                // byte, which is 11. Component mode adds the count byte to make 12, plus 6 bytes
                // per component. A duration adds 5 bytes (7 reserved bits + 33).
                if (!segmentation.programSegmentation) {
                    segmentation.componentCount = parser.readByte()
                    headerLength = 12
                    val timestamps = segmentation.timestamps
                    var count = 0
                    val componentCount = segmentation.componentCount
                    while (count < componentCount) {
                        val component = readComponent(parser)
                        timestamps.add(component)
                        headerLength += 6
                        count++
                    }
                } else {
                    headerLength = 11
                }

                if (segmentation.durationFlag) {
                    parser.readBits(7)
                    segmentation.duration = parser.readLong(33)
                    headerLength += 5
                }

                segmentation.upidType = parser.readByte()
                segmentation.upidLength = parser.readByte()
                // The returned upidOffset is the number of bytes actually read by
                // readSegmentationUpids. It can differ from upidLength, and only upidOffset feeds
                // the offset maths.
                val (upids, upidOffset) = readSegmentationUpids(
                    parser,
                    segmentation.upidType,
                    segmentation.upidLength.toInt()
                )

                segmentation.upids.addAll(upids)
                // The +2 covers the upid type and upid length bytes. For example, program mode
                // with a duration and a 12-byte UPID gives 12 + (16 + 2) = 30. The offset is then
                // 33, which is the length byte plus a length of 32.
                val parsedLength = upidOffset + (headerLength + 2)
                segmentation.typeId = parser.readByte()
                segmentation.segmentNum = parser.readByte()
                segmentation.segmentCount = parser.readByte().toInt()
                offset = parsedLength + 3

                // The bytes left after segment count, as declared by the length field. In the
                // example above, 32 − 32 = 0.
                val subSegmentLength = segmentation.length - (parsedLength + 2)
                // && binds tighter than ||. Sub-segment codes are read only for the two
                // placement-opportunity start types when exactly 2 bytes remain. Otherwise both
                // codes are zeroed and any leftover bytes are skipped, or none are skipped when
                // the value is zero or negative.
                if (SegmentationTypeId.PROVIDER_OPPORTUNITY_START.id.toInt() != segmentation.typeId.toInt() &&
                    SegmentationTypeId.DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START.id.toInt() != segmentation.typeId.toInt() ||
                    subSegmentLength != 2
                ) {
                    segmentation.subSegmentCode = 0
                    segmentation.descriptorCode = 0
                    // skip the remaining bytes
                    var count = 0
                    if (subSegmentLength > 0) {
                        while (count < subSegmentLength) {
                            parser.readByte()
                            offset++
                            count++
                        }
                    }
                } else {
                    segmentation.subSegmentCode = parser.readByte()
                    segmentation.descriptorCode = parser.readByte()
                    // The two sub-segment bytes are added on top of the three trailing fields.
                    offset = parsedLength + 5
                }
            } else {
                offset = 10
            }
            return Pair(segmentation, offset)
        }
    }

    /**
     * Reads 6 bytes per component: a tag byte, 7 reserved bits and a 33-bit offset.
     */
    private fun readComponent(parser: Parser): SegmentationTiming {
        val component = SegmentationTiming()
        component.flags = parser.readByte()
        parser.readBits(7)
        component.timestamp = parser.readLong(33)
        return component
    }

    /**
     * The first 32 bits are stored in pts. A cancelled event returns after these 5 bytes, and the
     * later fields keep their defaults.
     */
    private fun readSpliceInsert(parser: Parser): SpliceInfo2 {
        val cmd = SpliceInfo2()
        cmd.pts = parser.readLong(32)
        cmd.spliceEventCancelIndicator = parser.readBit()
        // Reserved
        parser.readBits(7)
        if (cmd.spliceEventCancelIndicator) {
            return cmd
        }
        cmd.outOfNetwork = parser.readBit()
        cmd.programSplice = parser.readBit()
        cmd.durationFlag = parser.readBit()
        cmd.spliceImmediate = parser.readBit()
        // Reserved
        parser.readBits(4)

        // A splice time is present only for a program splice that is not immediate. It takes 40
        // bits with a time (1+6+33) or 8 bits without (1+7).
        if (cmd.programSplice && !cmd.spliceImmediate) {
            cmd.spliceTime = SpliceTime()
            cmd.spliceTime.timeSpecified = parser.readBit()
            if (cmd.spliceTime.timeSpecified) {
                parser.readBits(6) // reserved

                val pts = parser.readLong(33)
                cmd.spliceTime.time = PtsTimestamp(pts)
            } else {
                // Pad an extra 7 bits
                parser.readBits(7)
            }
        }

        // The break duration takes 40 bits: the auto-return bit, 6 reserved bits and 33 bits of
        // duration.
        if (cmd.durationFlag) {
            cmd.breakDuration.autoReturn = parser.readBit()

            if (cmd.breakDuration.autoReturn) {
                logger.debug(cl.i_2.a(15253))
            }
            parser.readBits(6)

            val duration = parser.readLong(33)
            cmd.breakDuration.time = PtsTimestamp(duration)
        }

        // These 4 trailing bytes are read in every non-cancelled case.
        cmd.uniqueProgramId = parser.readInt(16)
        cmd.availNum = parser.readByte()
        cmd.availsExpected = parser.readByte()
        return cmd
    }

    /**
     * Uses the same 40-bit or 8-bit layout as the splice time inside the insert command. The
     * time-signal command has no other body.
     */
    private fun readSpliceTime(parser: Parser): SpliceTime {
        val timeSignal = SpliceTime()
        timeSignal.timeSpecified = parser.readBit()
        if (timeSignal.timeSpecified) {
            parser.readBits(6)
            val pts = parser.readLong(33)
            timeSignal.time = PtsTimestamp(pts)
        } else {
            parser.readBits(7)
        }
        return timeSignal
    }

    /**
     * Returns the parsed UPIDs and the bytes consumed. With type 13, each entry carries its own
     * type and length bytes, and the loop runs until the total is used. With any other type, one
     * UPID spans the whole length. Types 8, 10 and 1/3/9/14 become a decimal number, a formatted
     * signal id and UTF-8 text respectively. Unknown types get the default string and their bytes
     * are skipped.
     */
    fun readSegmentationUpids(
        parser: Parser,
        type: Byte,
        totalUpidsLength: Int
    ): Pair<List<SegmentationUpid>, Int> {
        val upids = mutableListOf<SegmentationUpid>()
        val defaultUpid = cl.i_2.a(15264)
        var offset = 0
        // No bytes are read in this case and the returned offset stays 0.
        if (totalUpidsLength == 0) {
            // zero length, so add a single default upid
            val upid = SegmentationUpid()
            upid.upid = defaultUpid
            upids.add(upid)
        } else {
            while (offset < totalUpidsLength) {
                val upid = SegmentationUpid()
                var upidLength: Int
                val upidType: Int
                if (13.toByte() == type) {
                    upid.typeCode = parser.readByte()
                    upid.length = parser.readByte()
                    offset += 2
                    upidLength = upid.length.toInt()
                    upidType = upid.typeCode.toInt()
                } else {
                    upidType = type.toInt()
                    upidLength = totalUpidsLength
                }

                if (upidType == 8) {
                    val data = readBytes(parser, upidLength)
                    offset += upidLength
                    upid.upid = bitsToDecimal(data)
                } else if (upidType == 10) {
                    val data = readBytes(parser, upidLength)
                    offset += upidLength
                    upid.upid = formatSignalId(data)
                } else if (upidType == 1 || upidType == 3 || upidType == 9 || upidType == 14) {
                    val data = readBytes(parser, upidLength)
                    offset += upidLength
                    upid.upid = decodeUtf8(data)
                } else if (upidType == 12) {
                    // Type 12 starts with a 4-byte identifier whose text selects how the rest is
                    // read.
                    val data = readBytes(parser, 4)
                    val identifierOffset = offset + 4
                    val identifier = decodeUtf8(data)
                    // The primary label layout is 4 identifier bytes, 1 skipped byte, a 16-byte
                    // UUID and 5 skipped bytes, so 26 bytes are counted whatever upidLength says.
                    if (identifier == SegmentationDescriptor.primaryLabel) {
                        parser.readByte()
                        val uuidData = readBytes(parser, 16)
                        val uuidStr = formatUuid(toHexBuilder(uuidData))
                        upid.upid = uuidStr
                        readBytes(parser, 5)
                        offset += 26
                    } else {
                        if (identifier == SegmentationDescriptor.secondaryLabel) {
                            // upidLength now excludes the identifier, so the offset below is the
                            // identifier end plus the remaining bytes.
                            upidLength -= 4
                            val metaData = readBytes(parser, upidLength)
                            val metadataUpid = parseUpidMetadata(metaData)
                            upid.upid = metadataUpid.campaignName
                            upid.upidData = metadataUpid
                        } else {
                            // skip
                            upidLength -= 4
                            readBytes(parser, upidLength)
                        }
                        offset = identifierOffset + upidLength
                    }
                } else {
                    upid.upid = defaultUpid
                    readBytes(parser, upidLength)
                    offset += upidLength
                }
                upids.add(upid)
            }
        }

        return Pair(upids, offset)
    }

    /**
     * Masking maps the signed byte to 0..255, so -1 becomes "ff" and 10 becomes "0a".
     */
    private fun toHexByte(b: Byte): String {
        val i = b.toInt() and 0xFF
        return Integer.toHexString(i).padStart(2, '0')
    }

    private fun toHexBuilder(bytes: ByteArray): StringBuilder {
        val builder = StringBuilder()
        for (byte in bytes) {
            val text = toHexByte(byte)
            builder.append(text)
        }
        return builder
    }

    /**
     * Expects at least 20 hex characters. With 16 bytes, the final group is 12 characters long,
     * and the groups are joined with the separator string.
     */
    private fun formatUuid(builder: StringBuilder): String {
        // format UUID as 8-4-4-4-12 groups
        val result = builder.substring(0, 8) +
                cl.i_2.a(15244) +
                builder.substring(8, 12) +
                cl.i_2.a(15244) +
                builder.substring(12, 16) +
                cl.i_2.a(15244) +
                builder.substring(16, 20) +
                cl.i_2.a(15244) +
                builder.substring(20)
        return result
    }

    /**
     * Needs at least two bytes. The first two are read as an unsigned big-endian number, so 0x01
     * 0x2C becomes "300". Each later byte becomes two hex digits with only the first character
     * uppercased, so "ab" becomes "Ab". The separator goes after the bytes at index 3, 5, 7 and so
     * on, which closes each pair of bytes.
     */
    private fun formatSignalId(bytes: ByteArray): String {
        val firstInt = (bytes[0].toInt() and 0xFF) shl 8 or (bytes[1].toInt() and 0xFF)
        val firstString = firstInt.toString(10)
        val builder = StringBuilder(cl.i_2.a(15238))
        builder.append(firstString)
        builder.append(cl.i_2.a(15240))
        for (count in 2 until bytes.size) {
            val byte = bytes[count]
            var stringNumber = toHexByte(byte)
            // first letter to uppercase
            if (stringNumber.isNotEmpty()) {
                val char = stringNumber[0]
                stringNumber = (if (char.isLowerCase()) char.titlecase() else char.toString()) + stringNumber.substring(1)
            }

            builder.append(stringNumber)
            if ((count - 1) % 2 == 0) {
                builder.append(cl.i_2.a(15242))
            }
        }
        // trim trailing '0' and '-' characters
        return builder.dropLastWhile { it == '0' || it == '-' }.toString()
    }

    /**
     * Each byte becomes 8 binary digits. The string is reversed so that each index equals the
     * bit's weight. For example, bytes 0x01 0x00 give "0000000100000000", which sets bit 8 and
     * yields "256".
     */
    private fun bitsToDecimal(bytes: ByteArray): String {
        val binaryBuilder = StringBuilder()
        for (byte in bytes) {
            val s = (byte.toInt() and 0xFF).toString(2).padStart(8, '0')
            binaryBuilder.append(s)
        }

        var result = 0L
        val reversed = binaryBuilder.toString().reversed()
        for ((position, char) in reversed.withIndex()) {
            if (char == '1') {
                result = result or 1L.shl(position)
            }
        }

        return result.toString(10)
    }

    /**
     * Reads size bytes in order and advances the reader by size × 8 bits.
     */
    private fun readBytes(bits: Parser, size: Int): ByteArray {
        val result = ByteArray(size)
        for (i in 0 until size) {
            result[i] = bits.readByte()
        }
        return result
    }

    /**
     * Tries a full MetadataValue decode first. On any failure it builds a MetadataValue from the
     * name alone, so a malformed JSON payload never aborts the cue.
     */
    private fun parseUpidMetadata(data: ByteArray): MetadataValue {
        val jsonString = decodeUtf8(data)
        try {
            val result = JsonConfig.json.decodeFromString(
                MetadataValue.serializer(),
                jsonString
            )

            return result
        } catch (ex: Exception) {
            // just parse to grab name
            val parsedName = parseJsonName(jsonString)

            val result = MetadataValue(parsedName)

            return result
        }
    }

    /**
     * Keeps the default name if the text is not a JSON object, the key is missing, or the value is
     * not a primitive.
     */
    private fun parseJsonName(jsonString: String): String {
        var name = cl.i_2.a(15247)
        try {
            val json = Json.parseToJsonElement(jsonString).jsonObject
            val element = json[cl.i_2.a(15248)]
            if (element != null) {
                name = element.jsonPrimitive.content
            }
        } catch (ex: Exception) {
            // keep the default name
        }

        return name
    }

    /**
     * decodeToString replaces malformed UTF-8 sequences rather than throwing.
     */
    private fun decodeUtf8(data: ByteArray): String {
        return data.copyOf(data.size).decodeToString()
    }

    /**
     * Returns false for an elapsed cue, an empty payload or a null type id. Otherwise it checks
     * whether the list contains the SegmentationTypeId mapped from the byte.
     */
    private fun isSegmentationAllowed(
        hasElapsed: Boolean,
        base64Cue: String,
        typeId: Byte?,
        allowedSegmentationTypeIds: List<SegmentationTypeId>
    ): Boolean {
        val isAllowedSegment = if (hasElapsed) false
        else if (base64Cue.isEmpty()) false
        else if (typeId == null) false
        else allowedSegmentationTypeIds.contains(SegmentationTypeId.fromId(typeId))

        return isAllowedSegment
    }

    companion object {
        init {
            cl.i_2.a(AdCueGenerator::class.java, 17)
        }
    }
}
