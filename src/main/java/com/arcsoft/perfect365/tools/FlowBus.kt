/*
 * Keeps a process-wide registry of keyed event channels, each backed by a shared flow that buffers
 * only the newest value. getOrCreateBus makes a bus on first use of a key and stores it in buses.
 * register adds the bus as a lifecycle observer and collects in that lifecycle's coroutine scope.
 * onStateChanged drops the bus from the registry once its owner is destroyed and no collectors
 * remain.
 */
package com.arcsoft.perfect365.tools

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import callback.ResultCallback
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

object FlowBus {
    private val buses = hashMapOf<String, EventBus<*>>()
    fun <T> getOrCreateBus(key: String): EventBus<T> {
        var bus: EventBus<T>? = buses[key] as? EventBus<T>
        if (bus == null) {
            bus = EventBus<T>(key)
            buses[key] = bus
        }
        return bus
    }

    fun <T> getBus(key: String): EventBus<T>? {
        return buses[key] as? EventBus<T>
    }

    class EventBus<T>(private val key: String) : LifecycleEventObserver {
        /**
         * No replay and one buffer slot with DROP_OLDEST, so tryEmit does not fail. A value
         * emitted while nobody collects is lost, and late collectors see only later values.
         */
        private val flow = MutableSharedFlow<T>(0, 1, BufferOverflow.DROP_OLDEST)

        fun register(lifecycle: Lifecycle, action: ResultCallback<T>) {
            lifecycle.addObserver(this)
            // Collection ends when the lifecycle's coroutine scope is cancelled on destroy.
            lifecycle.coroutineScope.launch {
                flow.collect(ConsumerCollector(action))
            }
        }

        fun tryEmit(value: T): Boolean {
            return flow.tryEmit(value)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Drop the bus once its owner is destroyed and nobody collects it any more
            if (event.targetState == Lifecycle.Event.ON_DESTROY.targetState && flow.subscriptionCount.value <= 0) {
                buses.remove(key)
            }
        }

        private class ConsumerCollector<T>(private val action: ResultCallback<T>) : FlowCollector<T> {
            override suspend fun emit(value: T) {
                // Catching here keeps one failing callback from ending collection for later
                // events.
                try {
                    action.accept(value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
