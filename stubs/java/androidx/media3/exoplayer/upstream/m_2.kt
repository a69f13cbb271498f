// Stand-in for the engine's forked media3 allocator that spills to a disk cache; stock media3 1.8.0's DefaultAllocator (memory only) does the allocating.
package androidx.media3.exoplayer.upstream

import java.io.File

class m_2 private constructor() {
    /** The disk cache the fork's allocator spills to: its folder and the heap factor it sizes by. */
    class a_2(val directory: File, val memoryFactor: Float)

    companion object {
        /** An allocator of [individualAllocationSize]-byte blocks; stock media3 keeps them all in memory, so [evictor] is not used. */
        operator fun invoke(
            trimOnReset: Boolean,
            individualAllocationSize: Int,
            initialAllocationCount: Int,
            @Suppress("UNUSED_PARAMETER") evictor: a_2
        ): DefaultAllocator = DefaultAllocator(trimOnReset, individualAllocationSize, initialAllocationCount)
    }
}
