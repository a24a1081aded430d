package download.legacy;

/**
 * Final with no members of its own; all state and behaviour come from LegacyUrlErrorBase.
 */
public final class LegacyUrlError extends LegacyUrlErrorBase {
}
