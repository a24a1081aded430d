package app.events;

/**
 * The user's metadata, shared through {@code app.metadata.UserMetadataHolder}.
 */
public class UserMetadata {
}
