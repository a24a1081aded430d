package crypto.pbkdf2;

/**
 * What a PBKDF2 key derivation runs with: the HMAC algorithm (e.g. "HmacSHA1"), the salt and the
 * number of iterations.
 */
public class KeyDerivationParams {
    private final String algorithm;
    private final byte[] salt;
    private final int iterationCount;

    public KeyDerivationParams(String algorithm, byte[] salt, int iterationCount) {
        this.algorithm = algorithm;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getSalt() {
        return salt;
    }

    public int getIterationCount() {
        return iterationCount;
    }
}
