package com.arcsoft.perfect365.common

import T9.H_2
import T9.L0_2
import T9.X_2
import kotlin.coroutines.CoroutineContext

object AppCoroutineScope : H_2 {

    private var context: CoroutineContext? = null
    /**
     * Built on first access, then reused for later calls.
     */
    override val coroutineContext: CoroutineContext
        get() = context ?: (L0_2.b() + X_2.c().X()).also { context = it }
}
