/*
 * Binds a transition direction and a session state to a callback that takes any value.
 */
package app.session

import com.sky.core.player.sdk.sessionController.SessionState

internal class SessionAction(
    val type: TransitionType,
    val status: SessionState,
    val actionBlock: (Any?) -> Unit
)
