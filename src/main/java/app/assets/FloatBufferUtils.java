/*
 * Copies a float array into a direct, native-order FloatBuffer rewound to position 0; null input
 * returns null.
 */
package app.assets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferUtils {

    public static FloatBuffer toFloatBuffer(float[] array) {
        if (array != null) {
            // Four bytes per float.
            ByteBuffer b = ByteBuffer.allocateDirect(array.length * 4);
            b.order(ByteOrder.nativeOrder());
            FloatBuffer buffer = b.asFloatBuffer();
            ((Buffer) buffer.put(array)).position(0);
            return buffer;
        }
        return null;
    }

}
