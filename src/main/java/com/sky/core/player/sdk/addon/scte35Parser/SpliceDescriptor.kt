/*
 * Holds a tag-0 splice descriptor as filled by AdCueGenerator.readSpliceDescriptor, and prints its
 * tag, length, identifier and provider avail id, in that order, inside braces.
 */
package com.sky.core.player.sdk.addon.scte35Parser

class SpliceDescriptor : SpliceDescriptor2 {

    override var tag: Byte = 0x00
    override var length: Byte = 0x00
    override var identifier: Int = 0x00
    var providerAvailId: Int = 0x00

    override fun toString(): String {
        val result = StringBuilder(cl.i_2.a(15198))
            .append(tag)
            .append(cl.i_2.a(15199))
            .append(length)
            .append(cl.i_2.a(15200))
            .append(identifier)
            .append(cl.i_2.a(15201))
            .append(providerAvailId)
            .append('}')
            .toString()

        return result
    }

}
