package com.google.firebase.sessions

import com.google.firebase.Firebase
import com.google.firebase.app
import e5.y_2

internal fun interface SessionFirelogPublisher {
  fun a(sessionDetails: y_2)

  companion object {
    // Looks up the implementation registered as a component of the default app.
    fun a(): SessionFirelogPublisher = Firebase.app[SessionFirelogPublisher::class.java]
  }
}
