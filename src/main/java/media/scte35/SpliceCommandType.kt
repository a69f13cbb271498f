package media.scte35

enum class SpliceCommandType(private val code: Byte) {
    SPLICE_NULL(0x00.toByte()),
    SPLICE_SCHEDULE(0x04.toByte()),
    SPLICE_INSERT(0x05.toByte()),
    TIME_SIGNAL(0x06.toByte()),
    BANDWIDTH_RESERVATION(0x07.toByte()),
    /**
     * 0xff.toByte() is -1; fromCode matches signed bytes, and unknown codes give null.
     */
    PRIVATE_COMMAND(0xff.toByte());

    companion object {
        // Function to get the enum value from the byte code
        fun fromCode(id: Byte): SpliceCommandType? {
            return entries.find { it.code == id }
        }
    }
}
