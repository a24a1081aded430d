/*
 * Supplies a factory for MutexImpl with an optional initially-locked state, plus the shared
 * no-owner symbol.
 */
package lock

import util.Symbol

private val noOwner: Symbol = Symbol("NO_OWNER")
private val alreadyLockedByOwner: Symbol = Symbol("ALREADY_LOCKED_BY_OWNER")

fun createMutex(locked: Boolean = false): Mutex {
    return MutexImpl(locked)
}

internal fun getNoOwner(): Symbol {
    return noOwner
}
