package app.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * App-wide CoroutineScope. Its context, a new job on the default dispatcher,
 * is created on first use and reused afterwards.
 */
object AppCoroutineScope: CoroutineScope {

    private var _coroutineContext: CoroutineContext? = null

    override val coroutineContext: CoroutineContext
        get() = _coroutineContext ?: run {
            val job = Job()
            val context = job + Dispatchers.Default
            _coroutineContext = context
            context
        }
}
