package app.metadata

import app.events.UserMetadata
import app.subscriber.StateSubscriber

/**
 * Class that holds shared user metadata.
 */
class UserMetadataHolder(private val userMetadata: UserMetadata) : StateSubscriber
