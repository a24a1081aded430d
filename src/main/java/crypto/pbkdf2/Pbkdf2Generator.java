/*
 * Derives a key from a char password in the PBKDF2 manner: the password bytes key a MAC, and each
 * output block XORs a chain of MAC results seeded with the salt plus a 4-byte block index. Salt,
 * iteration count and algorithm come from the parameters object.
 */
package crypto.pbkdf2;

import util.CharArrayUtils;

public class Pbkdf2Generator {
    private KeyDerivationParams config;
    private MacEngine macEngine;

    public Pbkdf2Generator(KeyDerivationParams cfg) {
        this(cfg, null);
    }

    public Pbkdf2Generator(KeyDerivationParams cfg, MacEngine macImpl) {
        config = cfg;
        macEngine = macImpl;
    }

    /**
     * Writes value big-endian; each byte cast keeps only the low 8 bits of its quotient, so 258
     * becomes 00 00 01 02.
     */
    protected void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte)(value / 0x1000000);
        buffer[offset + 1] = (byte)(value / 0x10000);
        buffer[offset + 2] = (byte)(value / 0x100);
        buffer[offset + 3] = (byte)value;
    }

    /**
     * Ceiling division: 40 bytes with a 32-byte MAC gives 2 blocks.
     */
    private int blockCount(int dkLen, int macLen) {
        int result = dkLen / macLen;
        int remain = (dkLen % macLen > 0) ? 1 : 0;
        return result + remain;
    }

    private void computeBlock(byte[] output, int outOffset, MacEngine engine, byte[] salt,
                              int rounds, int blockIndex) {
        int macLen = engine.getMacLength();
        byte[] result = new byte[macLen];
        byte[] saltBlock = new byte[salt.length + 4];

        System.arraycopy(salt, 0, saltBlock, 0, salt.length);
        writeInt(saltBlock, saltBlock.length - 4, blockIndex);

        byte[] temp = saltBlock;
        // Each round MACs the previous round's output and XORs it into the result; zero rounds
        // leave the block all zeros.
        for (int r = 0; r < rounds; r++) {
            temp = engine.doFinal(temp);
            xorInto(result, temp);
        }
        System.arraycopy(result, 0, output, outOffset, macLen);
    }

    private byte[] deriveBlock(MacEngine engine, byte[] salt, int rounds, int dkLen) {
        if (salt == null) salt = new byte[0];
        int macLen = engine.getMacLength();

        // Create result array for derived key
        int blockCount = blockCount(dkLen, macLen);
        // Output is built in whole blocks and cut to dkLen: dkLen 40 with macLen 32 fills 64
        // bytes, remLen is 8, and the first 40 are kept; dkLen 64 gives remLen 32 and no copy.
        int remLen = dkLen - (blockCount - 1) * macLen;
        byte[] dk = new byte[blockCount * macLen];

        int ix = 0;
        for (int blk = 1; blk <= blockCount; blk++) {
            computeBlock(dk, ix, engine, salt, rounds, blk);
            ix += macLen;
        }

        if (remLen < macLen) {
            // Last block will be partial
            byte[] partialDk = new byte[dkLen];
            System.arraycopy(dk, 0, partialDk, 0, dkLen);
            return partialDk;
        }
        return dk;
    }

    private void initMac(byte[] password) {
        // The default engine is created once and reused; every call re-keys it with the new
        // password.
        if (macEngine == null) {
            macEngine = new BufferedMac(config.getAlgorithm());
        }
        macEngine.init(password);
    }

    public byte[] deriveKey(char[] password, int dkLen, boolean zeroAlgo) {
        if (password == null) throw new NullPointerException();
        byte[] pwdBytes = CharArrayUtils.toByteArray(password, zeroAlgo);
        initMac(pwdBytes);
        // A dkLen of 0 means one MAC length of output.
        if (dkLen == 0) dkLen = macEngine.getMacLength();
        return deriveBlock(macEngine, config.getSalt(), config.getIterationCount(), dkLen);
    }

    private void xorInto(byte[] target, byte[] source) {
        for (int d = 0; d < target.length; d++) {
            target[d] = (byte)(target[d] ^ source[d]);
        }
    }
}
