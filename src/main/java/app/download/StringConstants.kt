package app.download

class StringConstants {
    companion object {
        @JvmField
        val VALUE: String? = null

        /**
         * Declared after VALUE, so it runs after VALUE's null initializer and nothing resets it
         * afterwards.
         */
        init {
            // Fills VALUE from the encoded string table.
            strings.StringTable.load(StringConstants::class.java, 1155)
        }
    }
}
