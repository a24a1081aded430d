// Stand-in for com.google.firebase.sessions.SessionDetails (Firebase sessions, not served by a reachable
// registry): the session record that SessionFirelogPublisher takes; nothing in the app builds or reads one.
package com.google.firebase.sessions

internal class SessionDetails
