/*
 * Supplies an app-wide coroutine scope whose context, a SupervisorJob on the immediate main
 * dispatcher, is built on first access and then reused.
 */
package com.arcsoft.perfect365.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

object AppCoroutineScope : CoroutineScope {

    private var context: CoroutineContext? = null
    override val coroutineContext: CoroutineContext
        get() = context ?: (SupervisorJob() + Dispatchers.Main.immediate).also { context = it }
}
