package com.sky.core.player.sdk.addon.scte35Parser

/**
 * The generic splice descriptor.
 */
internal class GenericSpliceDescriptor : SpliceDescriptor2 {
    /**
     * length is a signed Byte, so lengths from 128 to 255 read as negative.
     */
    override var tag: Byte = 0
    override var length: Byte = 0
    override var identifier: Int = 0
    /**
     * Sub-type of the descriptor.
     * */
    var subtype: Byte = 0
    /**
     * Describes the flags found in some splice descriptors.
     * */
    var flags: Byte = 0
    /**
     * Non-descriptor payload.
     * */
    var payload: ByteArray? = null
    /**
     * A null payload prints a fixed placeholder; a ByteArray prints as its type and hash, not its
     * bytes.
     */
    override fun toString(): String {
        return cl.i_2.a(14937) + tag.toString() + 
        cl.i_2.a(14938) + length.toString() +
        cl.i_2.a(14939) + identifier.toString() +
        cl.i_2.a(14940) + subtype.toString() +
        cl.i_2.a(14941) + flags.toString() +
        cl.i_2.a(14942) + (payload ?: cl.i_2.a(14943)).toString() + '}'
    }
}
