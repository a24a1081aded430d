/*
 * Compares strings, typically file names, so that digit runs order by numeric value. Each name is
 * split at its dots into a base and extension parts, and the base is cut into alternating digit
 * and non-digit runs. The runs are then compared pair by pair.
 */
package app.effects;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Pattern;

public class NaturalOrderComparator implements Comparator<String> {
    // Split the boundary between digits and non-digits
    private static final Pattern digit_boundary = Pattern.compile("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
    /**
     * Matches the position before each dot that is not the first character, so a.b.png splits into
     * a, .b and .png.
     */
    private static final Pattern ext_boundary = Pattern.compile("(?<=.{1,28})(?=\\..*)");

    @Override
    public final int compare(String obj1, String obj2) {
        if (obj1 == null || obj2 == null) {
            return obj1 == null ? obj2 == null ? 0 : -1 : 1;
        }

        String[] fileNameAndExts1 = ext_boundary.split(obj1);
        String[] fileNameAndExts2 = ext_boundary.split(obj2);
        String[] names1 = digit_boundary.split(fileNameAndExts1[0]);
        String[] names2 = digit_boundary.split(fileNameAndExts2[0]);

        int result;
        int min_len = Math.min(names1.length, names2.length);
        for (int i = 0; i < min_len; i++) {
            char char1 = names1[i].isEmpty() ? 0 : names1[i].charAt(0);
            char char2 = names2[i].isEmpty() ? 0 : names2[i].charAt(0);

            result = 0;
            // If both segments start with digits do a numeric comparison, else string comparison
            if (char1 >= '0' && char1 <= '9' && char2 >= '0' && char2 <= '9') {
                BigInteger int1 = new BigInteger(names1[i]);
                BigInteger int2 = new BigInteger(names2[i]);
                result = int1.compareTo(int2);
            }

            if (result == 0) {
                result = names1[i].compareTo(names2[i]);
            }
            if (result != 0) {
                return result;
            }
        }

        // When one name's runs are a prefix of the other's, the name with fewer runs sorts first.
        // Next the name with fewer extension parts comes first, and then the first extension parts
        // compare as plain strings.
        result = names1.length - names2.length;
        if (result != 0) {
            return result;
        }

        result = fileNameAndExts1.length - fileNameAndExts2.length;
        if (result != 0) {
            return result;
        }

        // Neither name has an extension part
        if (fileNameAndExts1.length < 2) {
            return 0;
        }

        return fileNameAndExts1[1].compareTo(fileNameAndExts2[1]);
    }
}
