/*
 * Declares the MAC operations the key derivation uses: length, keying and one-shot MAC.
 */
package crypto.pbkdf2;

interface MacEngine {
    int getMacLength();
    void init(byte[] password);
    byte[] doFinal(byte[] data);
}
