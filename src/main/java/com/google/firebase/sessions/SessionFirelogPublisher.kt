/*
 * Single-method publisher of SessionDetails; the companion fetches the instance registered on the
 * default Firebase app.
 */
package com.google.firebase.sessions

import com.google.firebase.Firebase
import com.google.firebase.app

internal fun interface SessionFirelogPublisher {
  fun a(sessionDetails: SessionDetails)

  companion object {
    fun a(): SessionFirelogPublisher = Firebase.app[SessionFirelogPublisher::class.java]
  }
}
