package annotations

/**
 * Marks a type or member of the player SDK that apps may use (the SDK's side of [PublicApi]).
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.CONSTRUCTOR)
annotation class CoreSDKPublicApi
