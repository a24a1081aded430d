/*
 * Finds the cheapest way to turn a byte string into a BitArray by tracking many candidate
 * EncodingStates at once, each a different mix of five character modes, shifts and binary-shift
 * runs. encode walks the input once; at each byte, or each recognized two-byte pair, every current
 * state spawns successors through addCharStates or addShiftedStates, and removeSubsumed prunes any
 * state another matches or beats. The static tables charModes and latchTable decide which modes
 * can take a byte and which shifts are allowed. At the end the state with the fewest bits writes
 * the output.
 */
package aztec.encode;

import bits.BitArray;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public final class HighLevelEncoder {
    /**
     * Position i here is the mode number used as the first index of charModes and latchTable and
     * returned by getMode().
     */
    static final String[] modeNames = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};
    static final int[][] modeCosts = {new int[]{0, 327708, 327710, 327709, 656318}, new int[]{590318, 0, 327710, 327709, 656318}, new int[]{262158, 590300, 0, 590301, 932798}, new int[]{327709, 327708, 656318, 0, 327710}, new int[]{327711, 656380, 656382, 656381, 0}};
    /**
     * charModes[mode][byte] is the byte's code in that mode; 0 means the mode cannot encode it,
     * which is why every lookup tests for a value above 0.
     */
    private static final int[][] charModes;
    /**
     * Only entries other than -1 matter: addSingleCharStates allows a shift from the row mode to
     * the column mode when the entry is >= 0.
     */
    static final int[][] latchTable;
    /**
     * Bytes are masked with 255 on every read, so values run 0..255 and index charModes directly.
     */
    private final byte[] input;

    static {
        int[] charModesSize = new int[2];
        charModesSize[1] = 256;
        charModesSize[0] = 5;
        // Same shape as new int[5][256]: one row per mode, one column per unsigned byte value.
        charModes = (int[][]) Array.newInstance(Integer.TYPE, charModesSize);
        charModes[0][32] = 1;
        // Letters get codes from 2 upward, e.g. 'A' (65) gets 2 and 'Z' (90) gets 27; space is 1
        // in modes 0, 1 and 2.
        for (int c = 65; c <= 90; c++) {
            charModes[0][c] = (c - 65) + 2;
        }
        charModes[1][32] = 1;
        for (int c = 97; c <= 122; c++) {
            charModes[1][c] = (c - 97) + 2;
        }
        charModes[2][32] = 1;
        for (int c = 48; c <= 57; c++) {
            charModes[2][c] = (c - 48) + 2;
        }
        int[] digitCodes = charModes[2];
        // Comma and period also get digit-mode codes 12 and 13, which addShiftStates relies on for
        // its comma-space and period-space route.
        digitCodes[44] = 12;
        digitCodes[46] = 13;
        // Each byte's code is its position in this list; byte 0 sits at position 0, so it gets
        // code 0 and stays unencodable in this mode.
        int[] mixedTable = {0, 32, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 27, 28, 29, 30, 31, 64, 92, 94, 95, 96, 124, 126, 127};
        for (int i = 0; i < mixedTable.length; i++) {
            charModes[3][mixedTable[i]] = i;
        }
        int[] punctTable = {0, 13, 0, 0, 0, 0, 33, 39, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 58, 59, 60, 61, 62, 63, 91, 93, 123, 125};
        for (int i = 0; i < punctTable.length; i++) {
            // Zero entries are placeholders; skipping them keeps byte 0 at code 0 and leaves codes
            // 2..5 unassigned, the same numbers encode uses as pair codes.
            if (punctTable[i] > 0) {
                charModes[4][punctTable[i]] = i;
            }
        }
        int[] latchTableSize = new int[2];
        latchTableSize[1] = 6;
        latchTableSize[0] = 6;
        latchTable = (int[][]) Array.newInstance(Integer.TYPE, latchTableSize);
        int[][] latchRows = latchTable;
        int length = latchRows.length;
        // Every entry starts at -1 (no shift) before the few allowed ones are opened below.
        for (int i = 0; i < length; i++) {
            Arrays.fill(latchRows[i], -1);
        }
        latchTable[0][4] = 0;
        latchTable[1][4] = 0;
        latchTable[1][0] = 28;
        latchTable[3][4] = 0;
        latchTable[2][4] = 0;
        latchTable[2][0] = 15;
    }

    public HighLevelEncoder(byte[] text) {
        this.input = text;
    }

    /**
     * Keeps only states that no other kept state beats or equals. A new state is dropped at the
     * first kept state at least as good; otherwise it removes each kept state it is at least as
     * good as and is appended. With kept [A] and a new B that beats A, A is removed and B kept. A
     * non-empty input always gives a non-empty result, since the first state meets an empty list
     * and is added.
     */
    private static Collection<EncodingState> removeSubsumed(Iterable<EncodingState> states) {
        LinkedList<EncodingState> result = new LinkedList<>();
        for (EncodingState state : states) {
            Iterator<EncodingState> iterator = result.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    EncodingState other = iterator.next();
                    if (other.isBetterThanOrEqualTo(state)) {
                        break;
                    } else if (state.isBetterThanOrEqualTo(other)) {
                        // Removal goes through the iterator, which LinkedList supports during
                        // iteration.
                        iterator.remove();
                    }
                } else {
                    result.add(state);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Adds the successors of one state for the byte at index: latching or shifting into each mode
     * that can encode it, or extending a binary-shift run. At least one successor is always added:
     * if the current mode cannot take the byte the binary-shift branch fires, and if it can, the
     * latch to the current mode fires.
     */
    private void addSingleCharStates(EncodingState state, int index, Collection<EncodingState> result) {
        char ch = (char) (this.input[index] & 255);
        int c = charModes[state.getMode()][ch];
        boolean inCurrentMode = c > 0;
        EncodingState pair = null;
        for (int mode = 0; mode <= 4; mode++) {
            int cost = charModes[mode][ch];
            if (cost > 0) {
                // endBinaryShift is computed once and shared by all mode branches.
                if (pair == null) {
                    pair = state.endBinaryShift(index);
                }
                // When the byte fits the current mode, only staying in it or latching to mode 2 is
                // tried; otherwise every capable mode is a latch target.
                if (!inCurrentMode || mode == state.getMode() || mode == 2) {
                    result.add(pair.latchAndAppend(mode, cost));
                }
                // A shift is tried only when the current mode cannot take the byte and the table
                // allows it.
                if (!inCurrentMode && latchTable[state.getMode()][mode] >= 0) {
                    result.add(pair.shiftAndAppend(mode, cost));
                }
            }
        }
        // Binary shift continues an open run, or starts one when the current mode has no code for
        // the byte.
        if (state.getBinaryShiftByteCount() > 0 || charModes[state.getMode()][ch] == 0) {
            result.add(state.addBinaryShiftChar(index));
        }
    }

    /**
     * Successors for a two-byte pair whose code is cost (2..5): latch or shift into mode 4 with
     * that single code, or, for codes 3 and 4, go through mode 2 writing 16 - cost then 1. For
     * cost 3 that writes 13 and 1, the digit-mode codes for period and space; for cost 4 it writes
     * 12 and 1, comma and space.
     */
    private static void addShiftStates(EncodingState state, int index, int cost, Collection<EncodingState> result) {
        EncodingState pair = state.endBinaryShift(index);
        result.add(pair.latchAndAppend(4, cost));
        if (state.getMode() != 4) {
            result.add(pair.shiftAndAppend(4, cost));
        }
        if (cost == 3 || cost == 4) {
            result.add(pair.latchAndAppend(2, 16 - cost).latchAndAppend(2, 1));
        }
        // An open binary-shift run may also take both bytes raw; no new run is started here.
        if (state.getBinaryShiftByteCount() > 0) {
            result.add(state.addBinaryShiftChar(index).addBinaryShiftChar(index + 1));
        }
    }

    /**
     * Each call replaces the whole state set with the pruned successors for one byte.
     */
    private Collection<EncodingState> addCharStates(Iterable<EncodingState> states, int index) {
        LinkedList<EncodingState> result = new LinkedList<>();
        for (EncodingState state : states) {
            addSingleCharStates(state, index, result);
        }
        return removeSubsumed(result);
    }

    private static Collection<EncodingState> addShiftedStates(Iterable<EncodingState> states, int index, int cost) {
        LinkedList<EncodingState> result = new LinkedList<>();
        for (EncodingState state : states) {
            addShiftStates(state, index, cost, result);
        }
        return removeSubsumed(result);
    }

    public BitArray encode() {
        Collection<EncodingState> states = Collections.singletonList(EncodingState.INITIAL_STATE);
        int index = 0;
        while (index < this.input.length) {
            int nextIndex = index + 1;
            // At the last byte the lookahead is 0, which matches no pair, so a trailing byte is
            // always handled alone.
            int nextChar = (nextIndex < this.input.length ? this.input[nextIndex] : (byte) 0) & 255;
            int currentChar = this.input[index] & 255;
            int pairCode = 0;
            // Pair codes by byte values: 13 then 10 gives 2, 46 then 32 gives 3, 44 then 32 gives
            // 4, 58 then 32 gives 5; anything else stays 0.
            if (currentChar != 13) {
                if (currentChar != 44) {
                    if (currentChar != 46) {
                        if (currentChar == 58 && nextChar == 32) {
                            pairCode = 5;
                        }
                    } else if (nextChar == 32) {
                        pairCode = 3;
                    }
                } else if (nextChar == 32) {
                    pairCode = 4;
                }
            } else if (nextChar == 10) {
                pairCode = 2;
            }
            if (pairCode > 0) {
                states = addShiftedStates(states, index, pairCode);
                // Together with index++ below this skips both bytes of the pair; e.g. a pair found
                // at index 4 resumes the loop at 6.
                index = nextIndex;
            } else {
                states = addCharStates(states, index);
            }
            index++;
        }
        // states is never empty here: it starts as the initial state and each step adds at least
        // one successor per state, so Collections.min has a value; for empty input the initial
        // state itself is chosen.
        EncodingState minState = Collections.min(states, new Comparator<EncodingState>() {
            @Override
            public int compare(EncodingState left, EncodingState right) {
                return left.getBitCount() - right.getBitCount();
            }
        });
        // The winning state rebuilds the bits from the original input bytes.
        return minState.toBitArray(this.input);
    }
}
