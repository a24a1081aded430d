package lock

/**
 * Lock whose calls name the owner taking or releasing it.
 */
interface Mutex {
    /**
     * Returns `true` when this mutex is locked.
     */
    public val isLocked: Boolean

    /**
     * Locks this mutex.
     */
    suspend fun lock(owner: Any?)

    /**
     * Unlocks this mutex.
     */
    fun unlock(owner: Any? = null)
}
