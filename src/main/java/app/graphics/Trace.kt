/*
 * Runs block inside a named trace section and ends the section even when block throws.
 */
package app.graphics

import android.os.Trace

inline fun <T> traceSection(
    sectionName: String,
    block: () -> T
): T {
    Trace.beginSection(sectionName)
    return try {
        block()
    } finally {
        Trace.endSection()
    }
}
