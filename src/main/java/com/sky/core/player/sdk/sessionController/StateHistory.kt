package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.PlaybackState

/**
 * Thin wrapper around the list of player states.
 */

class StateHistory : MutableList<PlaybackState?> {
    /**
     * All list operations delegate to this backing list. Null entries are allowed and count as
     * states.
     */
    private val states: MutableList<PlaybackState?> = ArrayList()

    /**
     * Whether the history contains PLAYING but not FINISHED.
     */
    val hasPlayingWithoutFinish get() = !contains(PlaybackState.FINISHED) && contains(PlaybackState.PLAYING)

    /**
     * last() throws NoSuchElementException on an empty history, so at least one state must have
     * been added.
     */
    val isPlayingOrPaused get() = last() == PlaybackState.PLAYING || last() == PlaybackState.PAUSED

    /**
     * Determines whether the previous state was a seek to a position before the last known playhead.
     * Falls back to the last state when there is no previous state.
     */
    fun isSeekingBackward(
        lastKnownPlayhead: Long?,
        seekingToInMillis: Long?,
    ): Boolean {
        // With fewer than two states this falls back to the only state. On an empty history it
        // yields null, so the result is false.
        val previousState = getPreviousState() ?: takeLast(1).firstOrNull()
        // The previous state is the one before the latest. Example: [SEEKING, PLAYING] with
        // playhead 5000 and target 2000 gives true. Any null argument gives false.
        return previousState != null &&
            lastKnownPlayhead != null &&
            seekingToInMillis != null &&
            previousState == PlaybackState.SEEKING &&
            seekingToInMillis < lastKnownPlayhead
    }

    /**
     * This helper function is here for readability, to determine if the state has stopped.
     */
    fun hasStopped() = contains(PlaybackState.STOPPED)

    /**
     * This returns the index of the last occurrence of the given state in the collection.
     */
    fun lastIndexOfState(state: PlaybackState?): Int = states.lastIndexOf(state)

    /**
     * This function helps us to return the previous state if there is a current state
     */
    fun getPreviousState() = if (size >= 2) takeLast(2).firstOrNull() else null

    /**
     * This function represents the pop method used in collections to remove and retrieve last element.
     * Note that for this implementation it does not follow the LIFO. Instead, we're retrieving the
     * state at the given index and removing it from the collection
     */
    fun popStateAt(index: Int): PlaybackState? = removeStateAt(index)

    /**
     * This function is used to remove a state from the collection and return a boolean.
     * It is a wrapper for calling remove() on the states collection object
     */
    fun removeState(state: PlaybackState?): Boolean = states.remove(state)

    /**
     * This function is used to remove a state at the given index. It is a wrapper for calling
     * removeAt() function on the states collection
     */
    fun removeStateAt(index: Int): PlaybackState? = states.removeAt(index)

    /**
     * This function replaces the state in the collection.
     */
    override fun set(
        index: Int,
        element: PlaybackState?,
    ): PlaybackState? = states.set(index, element)

    override fun add(
        index: Int,
        element: PlaybackState?,
    ) = states.add(index, element)

    /**
     * This is just a wrapper around the states add() function
     */
    fun addState(state: PlaybackState?) = states.add(state)

    /**
     * This function clears all things from the collection.
     */
    override fun clear() {
        states.clear()
    }

    /**
     * This function checks if the given element is contained in this collection object.
     */
    override fun contains(element: PlaybackState?): Boolean = states.contains(element)

    /**
     * This function checks if the collection of elements specified is contained in this collection
     * object.
     */
    override fun containsAll(elements: Collection<PlaybackState?>): Boolean = states.containsAll(elements)

    /**
     * Null entries are written as a placeholder rather than skipped, so there is one item per
     * state.
     */
    fun describe() = joinToString(cl.i_2.a(39799)) { it?.name ?: cl.i_2.a(40602) }

    /**
     * This function checks if the collection contains the given element.
     */
    fun containsState(state: PlaybackState?): Boolean = states.contains(state)

    /**
     * This function retrieves the state at the given index
     */
    override fun get(index: Int): PlaybackState? = states.get(index)

    /**
     * This function returns the index of the state that was found
     */
    override fun indexOf(element: PlaybackState?): Int = states.indexOf(element)

    /**
     * This is a wrapper around the states.isEmpty()
     */
    override fun isEmpty() = states.isEmpty()

    /**
     * This function returns an iterator over the elements in the collection.
     */
    override fun iterator(): MutableIterator<PlaybackState?> = states.iterator()

    /**
     * This function returns the size of the collection.
     */
    fun stateCount() = states.size

    /**
     * True if PLAYING appears anywhere in the history, not only as the latest state.
     */
    fun isPlaying() = contains(PlaybackState.PLAYING)

    /**
     * This function returns the last index of the given element
     */
    override fun lastIndexOf(element: PlaybackState?): Int = states.lastIndexOf(element)

    override fun removeAll(elements: Collection<PlaybackState?>): Boolean = states.removeAll(elements)

    override fun retainAll(elements: Collection<PlaybackState?>): Boolean = states.retainAll(elements)

    override val size: Int
        get() = states.size

    override fun subList(
        fromIndex: Int,
        toIndex: Int,
    ): MutableList<PlaybackState?> = states.subList(fromIndex, toIndex)

    override fun add(element: PlaybackState?): Boolean = states.add(element)

    override fun addAll(index: Int, elements: Collection<PlaybackState?>) = states.addAll(index, elements)

    override fun addAll(elements: Collection<PlaybackState?>): Boolean = states.addAll(elements)

    override fun listIterator(): MutableListIterator<PlaybackState?> = states.listIterator()

    override fun listIterator(index: Int): MutableListIterator<PlaybackState?> = states.listIterator(index)

    override fun remove(element: PlaybackState?): Boolean = states.remove(element)

    override fun removeAt(index: Int): PlaybackState? = states.removeAt(index)

    fun indexOfState(state: PlaybackState?) = states.indexOf(state)

    fun isFinished() = contains(PlaybackState.FINISHED)

    /**
     * Like isPlayingOrPaused, this throws on an empty history because of last().
     */
    fun isStoppedOrFinished(): Boolean = last() == PlaybackState.STOPPED || last() == PlaybackState.FINISHED

    companion object {
        /**
         * Seeking and loading count as buffering here, alongside rebuffering.
         */
        private val bufferingStates = listOf(PlaybackState.REBUFFERING, PlaybackState.SEEKING, PlaybackState.LOADING)
    }

    /**
     * Needs at least two states, so zero or one state gives false. [LOADING, SEEKING] gives true.
     * [LOADING, PLAYING] gives false.
     */
    fun areLastTwoBuffering() = takeLast(2).filter { it in bufferingStates }.size == 2
}
