/*
 * Caption kinds with mime types and schema ids; the CEA values are patterns.
 */
package app.track

enum class CaptionFormat(val mimeType: String, val schemaId: String) {
    WebVTT("text/vtt", "urn:mpeg:dash:role:2011"),
    CEA(
        "application/cea-[67]08",
        "urn:scte:dash:cc:cea-[67]08:2015"
    ),
}
