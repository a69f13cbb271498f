package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.util.JsonConfig
import com.sky.core.player.sdk.addon.scte35Parser.BitField.Parser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import model.MetadataValue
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
    private val decoder: DefaultStringDecoder = DefaultStringDecoder()
    private val logger: ConsoleLogger = ConsoleLogger(cl.i_2.a(15237))

    @Throws(ScteParseException::class)
    fun generateAdCue(scteCue: Pair<Long, String>, allowedSegmentationTypeIds: List<SegmentationTypeId>): SpliceEvent? {
        val base64Cue = scteCue.second
        val bitField = BitField.from(base64Cue, decoder)
        val parser = com.sky.core.player.sdk.addon.scte35Parser.Parser()
        // The id is derived from both the time and the cue text, so the same cue at the same time
        // always gets the same id.
        val id = scteCue.hashCode().toLong()
        val time = scteCue.first
        val info: Scte35Element
        // Both catch arms turn any parse failure into ScteParseException, so callers only handle
        // one exception type. Running out of bits gets its own message.
        try {
            info = parseSpliceInfo(parser)
        } catch (ex: IndexOutOfBoundsException) {
            throw ScteParseException(cl.i_2.a(15257), ex)
        } catch (ex: Exception) {
            throw ScteParseException(cl.i_2.a(15256) + ex.message, ex)
        }

        val cmd = info.getSpliceInfo()
        if (cmd == null) {
            return null
        } else {
            val descriptors = cmd.getDescriptors()
            if (descriptors == null) {
                return null
            } else {
                // Duration, segment number and type id come from the first allowed descriptor. The
                // upid comes from the preferred one, which may be a different descriptor.
                val event = findAllowedSegmentation(descriptors, allowedSegmentationTypeIds)
                if (event == null) {
                    return null
                } else {
                    val duration = event.getDuration()
                    val type = event.getSegmentNum()
                    val typeId = event.getTypeId()
                    val event2 = findPreferredSegmentation(descriptors, allowedSegmentationTypeIds) ?: return null
                    val upids = event2.getUpids()
                    if (upids == null) {
                        return null
                    } else {
                        val upid = firstSignalId(upids)
                        if (upid == null) {
                            return null
                        } else {
                            val upidData = upid.getUpidData()
                            // hasElapsed is always false here, so the flag depends only on a
                            // non-empty cue and the type id being in the allowed list.
                            val result = SpliceEvent(
                                time,
                                duration,
                                true,
                                id,
                                base64Cue,
                                typeId,
                                upid.getUpid(),
                                type.toInt(),
                                isSegmentationAllowed(false, base64Cue, typeId, allowedSegmentationTypeIds),
                                info.getType(),
                                spliceTimeAndAdjustment(info),
                                upidData
                            )

                            return result
                        }
                    }
                }
            }
        }
    }

    @Throws(ScteParseException::class)
    fun parseSpliceInfo(parser: Parser): Scte35Element {
        // A command type that no branch below matches keeps this default and consumes no command
        // bytes.
        var result: Scte35Element = SpliceNullCommand()

        // Header fields are read in wire order with fixed widths: 8+1+1+2+12+8+1+6+33+8+12+12+8 =
        // 112 bits, which is 14 bytes. Reordering or changing any width misaligns every later
        // field.
        val tableId = parser.readByte()
        val info = SpliceInfoSection(tableId)
        info.setSectionSyntaxIndicator(parser.readBit())
        info.setPrivateIndicator(parser.readBit())
        parser.readBits(2)
        info.setSectionLength(parser.readInt(12))
        info.setProtocolVersion(parser.readByte())
        info.setEncryptedPacket(parser.readBit())
        val encryptionAlg = parser.readBits(6).toLong()
        info.setEncryptionAlgorithm(encryptionAlg.toByte())
        info.setPtsAdjustment(parser.readLong(33))
        info.setCwIndex(parser.readByte())
        info.setTier(parser.readInt(12))
        info.setSpliceCommandLength(parser.readInt(12))
        info.setSpliceCommandType(parser.readByte())
        // splice command type
        when (info.getSpliceCommandType().toInt()) {
            0 -> {
                result = SpliceNullCommand()
                result.setSpliceInfo(info)
            }

            // Command types 4 and 7 abort the whole parse. generateAdCue reports this as
            // ScteParseException.
            4 -> throw UnsupportedOperationException(cl.i_2.a(15260))

            5 -> {
                val insertCommand = SpliceInsertCommand()
                val splice = readSpliceInsert(parser)
                insertCommand.setSpliceInsert(splice)
                insertCommand.setSpliceInfo(info)
                result = insertCommand
            }

            6 -> {
                val timeInfo = TimeSignalCommand()
                val time = readSpliceTime(parser)
                timeInfo.setTimeSignal(time)
                timeInfo.setSpliceInfo(info)
                result = timeInfo
            }

            7 -> throw UnsupportedOperationException(cl.i_2.a(15259))
        }

        info.setDescriptorLoopLength(parser.readInt(16))

        var length = info.getDescriptorLoopLength()
        length--

        while (length > 0) {
            // Each pass subtracts the tag byte plus the bytes the descriptor reader reports, so
            // the count must match what was actually consumed.
            val tag = parser.readByte()
            length--
            if (tag.toInt() == 0) {
                val spliceDescriptor = readSpliceDescriptor(parser, tag)
                // the 9 bytes following the tag
                length -= 9
                info.getDescriptors().add(spliceDescriptor)
            } else if (tag.toInt() == 1) {
                // The returned offset is the number of bytes read after the tag.
                val (descriptor, offset) = readDescriptor(parser, tag)
                length -= offset
                info.getDescriptors().add(descriptor)
            } else if (tag.toInt() == 2) {
                val (descriptor, offset) = readSegmentationDescriptor(parser, tag)
                length -= offset
                info.getDescriptors().add(descriptor)
            } else {
                // Any other tag stops parsing, because its bytes would not be consumed.
                throw UnsupportedOperationException(cl.i_2.a(15261) + tag + cl.i_2.a(15262))
            }
        }

        info.setCrc32(parser.readInt(32))

        return result
    }

    private fun readSpliceDescriptor(parser: Parser, tag: Byte): SpliceDescriptor {
        val splice = SpliceDescriptor()
        splice.tag = tag
        splice.length = parser.readByte()
        splice.identifier = parser.readInt(32)
        splice.providerAvailId = parser.readInt(32)

        return splice
    }

    private fun readDescriptor(parser: Parser, tag: Byte): Pair<GenericSpliceDescriptor, Int> {
        val generic = GenericSpliceDescriptor()
        generic.setTag(tag)
        generic.setLength(parser.readByte())
        generic.setIdentifier(parser.readInt(32))
        generic.setSubtype(parser.readByte())
        val flagByte = parser.readBits(3).toBinaryString()
        generic.setFlags(flagByte.toByte())
        parser.readBits(5)

        // bytes read so far after the tag
        var offset = 7
        // The length is a signed Byte, so a declared length above 127 is negative here and
        // ByteArray throws. generateAdCue turns that into ScteParseException.
        val payload = ByteArray(generic.getLength().toInt())
        for (count in 0 until generic.getLength()) {
            payload[count] = parser.readByte()
            offset++
        }
        generic.setPayload(payload)
        return Pair(generic, offset)
    }

    @Throws(ScteParseException::class)
    private fun readSegmentationDescriptor(parser: Parser, tag: Byte): Pair<SegmentationDescriptor, Int> {
        // Tag -1 is the byte 0xFF.
        if (tag.toInt() == -1) {
            throw ScteParseException(cl.i_2.a(15252))
        } else {
            val segmentation = SegmentationDescriptor()
            segmentation.setTag(tag)
            segmentation.setLength(parser.readByte())
            segmentation.setIdentifier(parser.readInt(32))
            segmentation.setEventId(parser.readInt(32))
            segmentation.setEventCancelledIndicator(parser.readBit())
            parser.readBits(7)

            // Cancelled events stop after the length byte, identifier, event id and cancel byte,
            // which is 10 bytes.
            var offset: Int
            if (!segmentation.isEventCancelledIndicator()) {
                segmentation.setProgramSegmentation(parser.readBit())
                segmentation.setDurationFlag(parser.readBit())
                segmentation.setDeliveryNotRestricted(parser.readBit())
                if (!segmentation.isDeliveryNotRestricted()) {
                    segmentation.setWebDeliveryAllowed(parser.readBit())
                    segmentation.setNoRegionalBlackout(parser.readBit())
                    segmentation.setArchiveAllowed(parser.readBit())
                    segmentation.setDeviceRestriction(parser.readBits(2).toLong().toByte())
                } else {
                    parser.readBits(5)
                }

                var headerLength: Int
                if (!segmentation.isProgramSegmentation()) {
                    segmentation.setComponentCount(parser.readByte())
                    // 10 fixed bytes, the flags byte and the component count byte. Each component
                    // adds 6 bytes (8+7+33 bits).
                    headerLength = 12
                    val timestamps = segmentation.getTimestamps()
                    var count = 0
                    val componentCount = segmentation.getComponentCount()
                    while (count < componentCount) {
                        val component = readComponent(parser)
                        timestamps.add(component)
                        headerLength += 6
                        count++
                    }
                } else {
                    // 10 fixed bytes plus the flags byte.
                    headerLength = 11
                }

                if (segmentation.isDurationFlag()) {
                    parser.readBits(7)
                    segmentation.setDuration(parser.readLong(33))
                    // 7 reserved bits plus the 33-bit duration make 5 bytes.
                    headerLength += 5
                }

                segmentation.setUpidType(parser.readByte())
                segmentation.setUpidLength(parser.readByte())
                val (upids, upidOffset) = readSegmentationUpids(
                    parser,
                    segmentation.getUpidType(),
                    segmentation.getUpidLength().toInt()
                )

                segmentation.getUpids().addAll(upids)
                // The 2 extra bytes are the upid type and upid length.
                val parsedLength = upidOffset + (headerLength + 2)
                segmentation.setTypeId(parser.readByte())
                segmentation.setSegmentNum(parser.readByte())
                segmentation.setSegmentExpected(parser.readByte())
                // Type id, segment number and segments expected add 3 bytes.
                offset = parsedLength + 3

                // Declared bytes beyond the parsed part. Example: length 30 and parsedLength 26
                // give 2.
                val subSegmentLength = segmentation.getLength() - (parsedLength + 2)
                // Sub-segment bytes are decoded only for provider or distributor placement
                // opportunity starts with exactly 2 remaining bytes. Otherwise they are skipped so
                // the reader stays aligned.
                if (SegmentationTypeId.PROVIDER_OPPORTUNITY_START.getValue() != segmentation.getTypeId().toInt() &&
                    SegmentationTypeId.DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START.getValue() != segmentation.getTypeId().toInt() ||
                    subSegmentLength != 2
                ) {
                    segmentation.setSubSegmentCode(0)
                    segmentation.setDescriptorCode(0)

                    // skip the remaining bytes
                    var count = 0
                    // A zero or negative remainder skips nothing.
                    if (subSegmentLength > 0) {
                        while (count < subSegmentLength) {
                            parser.readByte()
                            offset++
                            count++
                        }
                    }
                } else {
                    segmentation.setSubSegmentCode(parser.readByte())
                    segmentation.setDescriptorCode(parser.readByte())
                    // 3 type and segment bytes plus 2 sub-segment bytes.
                    offset = parsedLength + 5
                }
            } else {
                offset = 10
            }
            return Pair(segmentation, offset)
        }
    }

    /**
     * Reads 6 bytes, which matches the headerLength increment per component.
     */
    private fun readComponent(parser: Parser): SegmentationTiming {
        val component = SegmentationTiming()
        component.setFlags(parser.readByte())
        parser.readBits(7)
        component.setTimestamp(parser.readLong(33))
        return component
    }

    private fun readSpliceInsert(parser: Parser): SpliceInfo2 {
        val cmd = SpliceInfo2()
        cmd.setPts(parser.readLong(32))
        cmd.setSpliceEventCancelIndicator(parser.readBit())
        // Reserved
        parser.readBits(7)
        cmd.setOutOfNetwork(parser.readBit())
        cmd.setProgramSplice(parser.readBit())
        cmd.setDurationFlag(parser.readBit())
        cmd.setSpliceImmediate(parser.readBit())

        // Reserved
        parser.readBits(4)

        // A splice time is present only for a program splice that is not immediate. It is 5 bytes
        // with a time and 1 byte without.
        if (cmd.isProgramSplice() && !cmd.isSpliceImmediate()) {
            cmd.setSpliceTime(SpliceTime())
            cmd.getSpliceTime().setTimeSpecified(parser.readBit())
            if (cmd.getSpliceTime().isTimeSpecified()) {
                parser.readBits(6) // reserved

                val pts = parser.readLong(33)
                cmd.getSpliceTime().setTime(PtsTimestamp(pts))
            } else {
                // Pad an extra 7 bits
                parser.readBits(7)
            }
        }

        // The break duration takes 1+6+33 bits, which is 5 bytes.
        if (cmd.isDurationFlag()) {
            cmd.getBreakDuration().setAutoReturn(parser.readBit())

            if (cmd.getBreakDuration().isAutoReturn()) {
                logger.debug2(cl.i_2.a(15253))
            }
            parser.readBits(6)

            val duration = parser.readLong(33)
            cmd.getBreakDuration().setDuration(PtsTimestamp(duration))
        }

        cmd.setUniqueProgramId(parser.readInt(16))
        cmd.setAvailNum(parser.readByte())
        cmd.setAvailsExpected(parser.readByte())

        return cmd
    }

    /**
     * Reads 5 bytes when a time is specified and 1 byte otherwise.
     */
    private fun readSpliceTime(parser: Parser): SpliceTime {
        val timeSignal = SpliceTime()
        timeSignal.setTimeSpecified(parser.readBit())
        if (timeSignal.isTimeSpecified()) {
            parser.readBits(6)
            val pts = parser.readLong(33)
            timeSignal.setTime(PtsTimestamp(pts))
        } else {
            parser.readBits(7)
        }
        return timeSignal
    }

    fun readSegmentationUpids(
        parser: Parser,
        type: Byte,
        totalUpidsLength: Int
    ): Pair<List<SegmentationUpid>, Int> {
        val upids = mutableListOf<SegmentationUpid>()
        val defaultUpid = cl.i_2.a(15264)
        var offset = 0
        // No upid bytes are read, and the returned offset stays 0.
        if (totalUpidsLength == 0) {
            // zero length, so add a single default upid
            val upid = SegmentationUpid()
            upid.setUpid(defaultUpid)

            upids.add(upid)
        } else {
            while (offset < totalUpidsLength) {
                val upid = SegmentationUpid()
                var upidLength: Int
                val upidType: Int
                // Type 13 nests several upids, each with its own type and length byte. Any other
                // type is one upid spanning the whole length.
                if (13.toByte() == type) {
                    upid.setTypeCode(parser.readByte())
                    upid.setLength(parser.readByte())
                    offset += 2
                    upidLength = upid.getLength().toInt()
                    upidType = upid.getTypeCode().toInt()
                } else {
                    upidType = type.toInt()
                    upidLength = totalUpidsLength
                }

                if (upidType == 8) {
                    val data = readBytes(parser, upidLength)
                    offset += upidLength
                    // Big-endian unsigned value as a decimal string, e.g. 0x01 0x00 gives "256".
                    // Beyond 8 bytes, higher bits wrap because Long shift distances are taken mod
                    // 64.
                    upid.setUpid(bitsToDecimal(data))
                } else if (upidType == 10) {
                    val data = readBytes(parser, upidLength)
                    offset += upidLength
                    upid.setUpid(formatSignalId(data))
                } else if (upidType == 1 || upidType == 3 || upidType == 9 || upidType == 14) {
                    val data = readBytes(parser, upidLength)
                    offset += upidLength
                    upid.setUpid(decodeUtf8(data))
                } else if (upidType == 12) {
                    // The first 4 bytes are an identifier that selects the layout of the rest.
                    val data = readBytes(parser, 4)
                    val identifierOffset = offset + 4
                    val identifier = decodeUtf8(data)
                    if (identifier == SegmentationDescriptor.getUuidIdentifier()) {
                        parser.readByte()
                        val uuidData = readBytes(parser, 16)
                        val uuidStr = formatUuid(toHexBuilder(uuidData))
                        upid.setUpid(uuidStr)
                        readBytes(parser, 5)
                        // The identifier, a skipped byte, 16 UUID bytes and 5 trailing bytes make
                        // 26. This is fixed, regardless of upidLength.
                        offset += 26
                    } else {
                        if (identifier == SegmentationDescriptor.getMetadataIdentifier()) {
                            upidLength -= 4
                            val metaData = readBytes(parser, upidLength)
                            val metadataUpid = parseUpidMetadata(metaData)
                            upid.setUpid(metadataUpid.getName())
                            upid.setUpidData(metadataUpid)
                        } else {
                            // skip
                            upidLength -= 4
                            readBytes(parser, upidLength)
                        }
                        // The identifier's 4 bytes were already removed from upidLength, so the
                        // offset advances by the declared length.
                        offset = identifierOffset + upidLength
                    }
                } else {
                    // Unknown types keep the default upid, but their bytes are still consumed to
                    // keep alignment.
                    upid.setUpid(defaultUpid)
                    readBytes(parser, upidLength)
                    offset += upidLength
                }
                upids.add(upid)
            }
        }

        // The offset is the count of upid bytes consumed. A nested upid that runs past the total
        // can make it larger than totalUpidsLength.
        return Pair(upids, offset)
    }

    private fun toHexByte(b: Byte): String {
        // Masking gives two hex digits for negative bytes, e.g. -1 gives "ff".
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
     * Expects 32 hex digits, which is 16 bytes. Shorter input throws from substring.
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

    private fun formatSignalId(bytes: ByteArray): String {
        // The first two bytes form an unsigned big-endian number, e.g. 0x01 0x02 gives 258. Fewer
        // than two bytes throws.
        val firstInt = (bytes[0].toInt() and 0xFF) shl 8 or (bytes[1].toInt() and 0xFF)
        val firstString = firstInt.toString(10)
        val builder = StringBuilder(cl.i_2.a(15238))
        builder.append(firstString)
        builder.append(cl.i_2.a(15240))
        for (count in 2 until bytes.size) {
            val byte = bytes[count]
            var stringNumber = byte.toString(16).padStart(2, '0')
            // first letter to uppercase
            if (stringNumber.isNotEmpty()) {
                val char = stringNumber[0]
                stringNumber = (if (char.isLowerCase()) char.titlecase() else char.toString()) + stringNumber.substring(1)
            }

            builder.append(stringNumber)
            // A separator follows each pair of bytes, after indices 3, 5, 7 and so on.
            if ((count - 1) % 2 == 0) {
                builder.append(cl.i_2.a(15242))
            }
        }
        // trim trailing '0' and '-' characters
        return builder.dropLastWhile { it == '0' || it == '-' }.toString()
    }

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

    private fun readBytes(bits: Parser, size: Int): ByteArray {
        val result = ByteArray(size)
        for (i in 0 until size) {
            result[i] = bits.readByte()
        }
        return result
    }

    private fun parseUpidMetadata(data: ByteArray): MetadataValue {
        val jsonString = decodeUtf8(data)
        try {
            // On any decode failure, only the name is kept.
            val result = JsonConfig.Instance.getJson().decodeFromString(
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

    private fun parseJsonName(jsonString: String): String {
        var name = cl.i_2.a(15247)
        try {
            // Non-object JSON, a missing key or a non-primitive value all fall back to the default
            // name.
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

    private fun decodeUtf8(data: ByteArray): String {
        // decodeToString replaces malformed UTF-8 sequences instead of throwing.
        return data.copyOf(data.size).decodeToString()
    }

    private fun isSegmentationAllowed(
        hasElapsed: Boolean,
        base64Cue: String,
        typeId: Byte?,
        allowedSegmentationTypeIds: List<SegmentationTypeId>
    ): Boolean {
        // Elapsed cues, empty cues and a missing type id are never allowed.
        val isAllowedSegment = if (hasElapsed) false
        else if (base64Cue.isEmpty()) false
        else if (typeId == null) false
        else allowedSegmentationTypeIds.contains(SegmentationTypeId.fromValue(typeId))

        return isAllowedSegment
    }

    companion object {
        init {
            cl.i_2.a(AdCueGenerator::class.java, 17)
        }
    }
}
