/*
 * Maps each known platform to a fixed string tag held in value; tags mix casing, such as
 * "samsungTV" and "tvOS".
 */
package app.platform

/**
 * Known platform tags.
 *
 * @param value platform string representation.
 */
enum class Platform(val value: String) {
    OTT("ott"),
    ROKU("roku"),
    FIRETV("firetv"),
    CHROMECAST("chromecast"),
    SAMSUNGTV("samsungTV"),
    TVOS("tvOS"),
    WINDOWS10("windows10"),
    ANDROIDTV("androidtv"),

    IOS("ios"),
    ANDROID("android"),
    WINDOWS("windows"),
    DESKTOP("desktop"),

    PS4("ps4"),
    X1("x1")
}
