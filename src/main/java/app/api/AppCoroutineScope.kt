package app.api

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * App-wide CoroutineScope. Its context, a new supervisor job on the default dispatcher,
 * is created on first use and reused afterwards. A call that throws (no network, say) ends its own
 * coroutine and is logged, instead of reaching the crash handler and ending the app.
 */
object AppCoroutineScope: CoroutineScope {

    private var _coroutineContext: CoroutineContext? = null

    override val coroutineContext: CoroutineContext
        get() = _coroutineContext ?: run {
            val job = SupervisorJob()
            val context = job + Dispatchers.Default + CoroutineExceptionHandler { _, e -> e.printStackTrace() }
            _coroutineContext = context
            context
        }
}
