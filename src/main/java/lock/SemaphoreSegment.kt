/*
 * Supplies a Segment that holds SEGMENT_SIZE atomic slots, each updated on its own.
 */
package lock

import concurrent.Segment
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

internal class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pinCount: Int) : Segment<SemaphoreSegment>(id, prev, pinCount) {
    val slots = AtomicReferenceArray<Any?>(SEGMENT_SIZE)
    override val maxSlots: Int get() = SEGMENT_SIZE

    /**
     * A cancelled slot is first overwritten with PLACEHOLDER, and only then is cleanPrev called,
     * so the marker is already in place.
     */
    override fun onSlotCancelled(index: Int, cause: Throwable?, context: CoroutineContext) {
        // Mark the cancelled slot so the segment can be cleaned up
        slots[index] = PLACEHOLDER
        cleanPrev()
    }

    override fun toString() = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}
