/*
 * Contract with a nullable getter and a session-id setter; the companion fetches the
 * implementation registered on the default Firebase app.
 */
package com.google.firebase.sessions

import com.google.firebase.Firebase
import com.google.firebase.app

internal interface SessionDatastore {
  fun a(): String?

  fun b(sessionId: String)

  companion object {
    fun a(): SessionDatastore = Firebase.app[SessionDatastore::class.java]
  }
}
