/*
 * Private monitorEnter and monitorExit stubs, each of which always throws
 * UnsupportedOperationException.
 */
package sync

import strings.StringDecoder

private fun monitorEnter(monitor: Any?) {
    throw UnsupportedOperationException(StringDecoder.a(35876))
}

private fun monitorExit(monitor: Any?) {
    throw UnsupportedOperationException(StringDecoder.a(35877))
}
