package auth

/**
 * The player's name and version that the add-ons report (Conviva's player tags read name and
 * version); the SDK's FlavorDependentModule builds the one instance from two fixed strings.
 */
data class AuthService(val name: String, val version: String)
