package com.sky.core.player.sdk.addon.scte35Parser

/**
 * Represents the root structure of a section of SCTE-35 data.
 */
class SpliceInfoSection(id: Byte) {
    /**
     * Gets a value indicating whether the splice command is syntactically correct.
     */
    var sectionSyntaxIndicator: Boolean = false
    /**
     * Gets a value indicating whether the splice command is private or not.
     */
    var privateIndicator: Boolean = false
    /**
     * Gets the section length.
     */
    var sectionLength: Int = 0
    /**
     * Gets the Protocol Version.
     */
    var protocolVersion: Byte = 0
    /**
     * Gets a value indicating whether this packet is encrypted or not.
     */
    var encryptedPacket: Boolean = false
    /**
     * Gets the encryption algorithm used.
     */
    var encryptionAlgorithm: Byte = 0
    /**
     * Gets the offset to be added to all timestamps to get normalized timestamp.
     */
    var ptsAdjustment: Long = 0
    /**
     * Gets the CW index used by an encrypter for generating keys.
     */
    var cwIndex: Byte = 0
    /**
     * Gets the tier used by a specific operator.
     */
    var tier: Int = 0
    /**
     * Gets the length of the splice command parsed.
     */
    var spliceCommandLength: Int = 0
    /**
     * Gets the type of splice command in @spliceCommandType.
     */
    var spliceCommandType: Byte = 0
    /**
     * Gets the length of the following descriptor section.
     */
    var descriptorLoopLength: Int = 0
    /**
     * Gets a list of parsed descriptors.
     */
    val descriptors: MutableList<SpliceDescriptor2> = mutableListOf()
    /**
     * Gets the CRC32 checksum of the content of this @SpliceInfo Section.
     */
    var crc32: Int = 0

    /**
     * Initializes a new instance of the <see cref="SpliceInfoSection"/> class.
     *
     * @param id Splice Info Section Table ID.
     */
    init {
        // Every instance carries table id 0xFC; any other id throws, with the id in the message.
        // The literal is converted to Byte first, because 0xFC as a signed Byte is -4 and would
        // never equal the Int 0xFC.
        if (id != 0xFC.toByte()) {
            throw IllegalArgumentException(cl.i_2.a(18949) +
                id)
        }
    }

    override fun toString(): String {
        // Appends every field in declaration order. The descriptors list prints through each
        // descriptor's own toString, such as GenericSpliceDescriptor's.
        val sb = StringBuilder(cl.i_2.a(18950)).append(sectionSyntaxIndicator)
            .append(cl.i_2.a(18951))
            .append(privateIndicator)
            .append(cl.i_2.a(18952))
            .append(sectionLength)
            .append(cl.i_2.a(18953))
            .append(protocolVersion)
            .append(cl.i_2.a(18954))
            .append(encryptedPacket)
            .append(cl.i_2.a(18955))
            .append(encryptionAlgorithm)
            .append(cl.i_2.a(18956))
            .append(ptsAdjustment)
            .append(cl.i_2.a(18957))
            .append(cwIndex)
            .append(cl.i_2.a(18958))
            .append(tier)
            .append(cl.i_2.a(18959))
            .append(spliceCommandLength)
            .append(cl.i_2.a(18960))
            .append(spliceCommandType)
            .append(cl.i_2.a(18961))
            .append(descriptorLoopLength)
            .append(cl.i_2.a(18962))
            .append(descriptors)
            .append(cl.i_2.a(18963))

        return sb.append(crc32)
            .append('}').toString()
    }

    companion object {
        init {
            cl.i_2.a(SpliceInfoSection::class.java, 629)
        }

        private const val ZERO: Int = 0x0
    }
}
