package download.legacy;

import download.UrlError;

/**
 * Final with no members of its own; all state and behaviour come from UrlError.
 */
public final class LegacyUrlError extends UrlError {
}
