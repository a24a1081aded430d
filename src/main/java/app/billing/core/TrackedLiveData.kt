/*
 * A MutableLiveData that sets an atomic written flag on every setValue call, before the value is
 * handed to the parent class.
 */
package app.billing.core

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 每次 setValue 时记录「已写入」标记的 MutableLiveData。
 */
class TrackedLiveData<T> : MutableLiveData<T>() {

    private val written = AtomicBoolean(false)

    override fun setValue(value: T) {
        // 标记已写入
        written.set(true)
        super.setValue(value)
    }

    companion object
}
