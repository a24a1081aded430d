/*
 * Decodes one table section into Metadata holding an AitApplication for each application entry
 * that has both a base URL and an extension URL. decode checks the first byte for table id 0x74,
 * then wraps the buffer's backing array in a ParsableBitArray that parseAitTable walks field by
 * field. The walk reads the section length, skips fixed header fields and a length-prefixed block,
 * then loops over application entries and, inside each, over tagged descriptors. After each
 * descriptor and each entry it jumps to the recorded end position, so unknown or partly read data
 * is passed over. A section that yields no complete application decodes to null.
 */
package ait;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.util.ParsableBitArray;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Parses application information table section. */
@Deprecated
public final class AitParser extends SimpleMetadataDecoder {

    @Override
    @Nullable
    protected Metadata decode(MetadataInputBuffer section, ByteBuffer buffer) {
        int tableId = buffer.get() & 0xFF;
        if(tableId != 0x74) {
            return null;
        }
        // The bit array starts at byte 0 of the backing array, not at the buffer's position, so it
        // reads the table id byte again; parseAitTable's first skip covers it.
        ParsableBitArray bitBuffer = new ParsableBitArray(buffer.array(), buffer.limit());

        return parseAitTable(bitBuffer);
    }

    @Nullable
    private static Metadata parseAitTable(ParsableBitArray bitBuffer) {
        // skip the bits before the section length
        bitBuffer.skipBits(12);
        int sectionLength = bitBuffer.readBits(12);
        // The end excludes the last 4 bytes. Example: the length field ends at byte 3, so a
        // section length of 100 gives an end of 3 + 100 - 4 = 99.
        int sectionEnd = bitBuffer.getBytePosition() + sectionLength - 4;

        // skip 44 bits, then a block whose byte length is given by the next 12 bits
        bitBuffer.skipBits(44);
        // The position here is 80 bits, so the byte-based skip starts on a byte boundary.
        bitBuffer.skipBytes(bitBuffer.readBits(12));

        bitBuffer.skipBits(16);

        ArrayList<Metadata.Entry> appList = new ArrayList<>();
        while (bitBuffer.getBytePosition() < sectionEnd) {
            // skip the 48 bits before the control code
            bitBuffer.skipBits(48);
            int controlCode = bitBuffer.readBits(8);
            bitBuffer.skipBits(4);

            int appDescriptorsLength = bitBuffer.readBits(12);
            // Measured from the byte after the 12-bit length field; the 72 bits read per entry
            // above keep the position byte-aligned.
            int appDescriptorsEnd = bitBuffer.getBytePosition() + appDescriptorsLength;
            String baseUrl = null;
            String extendUrl = null;
            while (bitBuffer.getBytePosition() < appDescriptorsEnd) {
                // tag
                int tag = bitBuffer.readBits(8);
                // descriptor length
                int length = bitBuffer.readBits(8);
                // The descriptor length counts only the bytes after the tag and length bytes.
                int descEnd = bitBuffer.getBytePosition() + length;
                switch (tag) {
                    case 2:{
                        // only parse base url & extend url;
                        int protocolId = bitBuffer.readBits(16);
                        bitBuffer.skipBits(8);
                        if (protocolId == 3) {
                            while (bitBuffer.getBytePosition() < descEnd) {
                                // Each pass reads a length-prefixed base URL and skips the entries
                                // that follow it. A later pass overwrites baseUrl, so the last
                                // base URL in the descriptor wins.
                                baseUrl = bitBuffer.readBytesAsString(bitBuffer.readBits(8), StandardCharsets.US_ASCII);
                                int extendCount = bitBuffer.readBits(8);
                                for (int i = 0; i < extendCount; i++) {
                                    // skip a length-prefixed entry
                                    bitBuffer.skipBytes(bitBuffer.readBits(8));
                                }
                            }
                        }
                        break;
                    }
                    case 21: {
                        // parse extend url
                        extendUrl = bitBuffer.readBytesAsString(length, StandardCharsets.US_ASCII);
                        break;
                    }
                }

                // Shifting by 3 converts the byte end to a bit position. This realigns the reader
                // however much of the descriptor was consumed, including unknown tags.
                bitBuffer.setPosition(descEnd << 3);
            }
            bitBuffer.setPosition(appDescriptorsEnd << 3);
            // Both parts must be present. For example, a base of "a/" and an extension of "b" give
            // the URL "a/b". Entries missing either part are dropped.
            if(null != baseUrl && null != extendUrl) {
                appList.add(new AitApplication(controlCode, baseUrl + extendUrl));
            }
        }
        return !appList.isEmpty() ? new Metadata(appList) : null;
    }
}
