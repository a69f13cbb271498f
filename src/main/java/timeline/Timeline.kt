package timeline

/**
 * A session's timeline, as the playback sessions name it: they list its chapters (a player
 * configuration has none of its own).
 */
class Timeline private constructor() {
    /**
     * One chapter of a timeline.
     */
    class Chapter
}
