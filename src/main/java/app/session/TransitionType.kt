/*
 * The two directions of a session transition: entering or exiting.
 */
package app.session

enum class TransitionType {
    ENTERING,
    EXITING
}
