/*
 * Wraps a JCE Mac so input can be collected in a growing byte buffer and fed to the Mac later in
 * 16-byte pieces. init keys the Mac with password bytes, update buffers, and doFinal or
 * doFinalWithTail drain the buffer before finishing, so buffered bytes count toward that MAC.
 */
package crypto.pbkdf2;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BufferedMac implements MacEngine {
    private Mac mac;
    private int macLength;
    private ByteArrayOutputStream buffer;
    private String algorithm;

    public BufferedMac(String algo) {
        this.algorithm = algo;
        buffer = new ByteArrayOutputStream(4096);
        try {
            mac = Mac.getInstance(algo);
            macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    // Flushes the buffer without its last tail bytes, then finishes the MAC
    public byte[] doFinalWithTail(int tail) {
        if (buffer.size() > 0) {
            flushBuffer(tail);
        }
        return mac.doFinal();
    }

    /**
     * Feeds the first size-minus-tail bytes in 16-byte steps, then empties the buffer, so the tail
     * bytes are dropped: 40 buffered bytes with tail 5 give updates of 16, 16 and 3. A tail at
     * least as large as the buffer feeds nothing.
     */
    private void flushBuffer(int tail) {
        byte[] arrData = buffer.toByteArray();
        int len = arrData.length - tail;
        int ix = 0, worklen;

        while (ix < len) {
            worklen = ix + 16;
            if (worklen <= len) {
                mac.update(arrData, ix, 16);
                ix = worklen;
            } else {
                mac.update(arrData, ix, len - ix);
                ix = len;
            }
        }
        buffer.reset();
    }

    @Override
    public void init(byte[] password) {
        try {
            mac.init(new SecretKeySpec(password, algorithm));
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public byte[] doFinal(byte[] data) {
        if (buffer.size() > 0) {
            flushBuffer(0);
        }
        return mac.doFinal(data);
    }

    public void update(byte[] data, int ix, int len) {
        try {
            // Flushing first keeps the buffer at most 4096 bytes unless one write alone is larger:
            // 4000 buffered plus 200 more flushes the 4000, then stores the 200.
            if (buffer.size() + len > 4096) {
                flushBuffer(0);
            }
            buffer.write(data, ix, len);
        } catch (IllegalStateException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int getMacLength() { return macLength; }
}
