package com.google.firebase

/**
 * Returns the default [FirebaseApp] instance.
 */
val Firebase.app: FirebaseApp
  get() = FirebaseApp.getInstance()
