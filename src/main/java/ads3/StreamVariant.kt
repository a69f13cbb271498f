package ads3

/**
 * StreamVariant represents the different types of stream variants.
 */
enum class StreamVariant {
    /**
     * This is the only entry, so every StreamVariant value is UNKNOWN_STREAM_VARIANT.
     */
    UNKNOWN_STREAM_VARIANT
}
