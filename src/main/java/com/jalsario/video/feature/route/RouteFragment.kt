/*
 * A fragment with no view launches one Intent for a result on an activity's behalf and hands the
 * outcome to a RouteHandler. Call `create` or `newInstance` first, which stores the Intent and a
 * fresh request code. `attachTo` then adds the fragment under a tag built from that code and
 * stores the callback. Once the host activity exists, `onActivityCreated` starts the Intent. The
 * matching `onActivityResult` wraps the reply in a RouteResult, passes it to the callback and
 * removes the fragment.
 */
package com.jalsario.video.feature.route

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.SelneTix.tools.Logger

class RouteFragment : Fragment() {
    @Volatile
    private lateinit var intent : Intent
    @Volatile
    private var callback : RouteHandler? = null
    @Volatile
    private var requestCode : Int = -1
    
    private fun deliverResult(resultCode: Int, data: Intent?) {
        callback?.handle(RouteResult(data, resultCode))
        //从屏幕中移除
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // `intent` is only set by the factory, so a fragment built any other way ends up here.
        // Debug builds throw, while other builds report at once with a null Intent and remove the
        // fragment.
        if (::intent.isInitialized) {
            startActivityForResult(intent, requestCode)
        } else {
            if (Logger.isDebugEnabled()) {
                throw IllegalStateException("intent not isInitialized")
            } else {
                deliverResult(requestCode, null)
            }
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result carrying any other request code is ignored, and the fragment stays attached.
        if (requestCode == this.requestCode) {
            deliverResult(resultCode, data)
        }
    }
    
    fun attachTo(activity: FragmentActivity, callback: RouteHandler?): RouteFragment {
        activity.supportFragmentManager
            .beginTransaction()
            .add(this, "onActivityResultFragment$requestCode")
            .commit()
        this.callback = callback
        return this
    }
    
    companion object Factory {
        /**
         * The counter starts at -1 so that the first code issued is 0.
         */
        private var requestCounter: Int = -1
        
        @JvmStatic
        @Synchronized
        fun newInstance(intent: Intent): RouteFragment = create(intent)
        
        /**
         * The companion is the lock, so concurrent callers never read the counter mid-update.
         */
        @Synchronized
        fun create(intent: Intent): RouteFragment {
            val instance = RouteFragment()
            instance.intent = intent
            instance.requestCode = nextRequestCode()
            return instance
        }
        
        // Request codes wrap back to 0 once they exceed 16 bits
        private fun nextRequestCode(): Int {
            requestCounter = requestCounter + 1
            // 0xffff (65535) is still returned; the call after it yields 0.
            if (requestCounter > 0xffff) {
                requestCounter = 0
            }
            return requestCounter
        }
    }
}
