package listeners

/**
 * The event an [EventListener] logs along with its message.
 */
interface CompanionAdData
