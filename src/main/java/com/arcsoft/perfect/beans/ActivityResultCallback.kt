/*
 * Single-method callback that receives an ActivityResult; @Keep shields it from code shrinking.
 */
package com.arcsoft.perfect.beans

import androidx.annotation.Keep

@Keep
interface ActivityResultCallback {
    fun onActivityResult(result: ActivityResult)
}
