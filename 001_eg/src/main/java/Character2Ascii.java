/**
 * This class converts into ascii. It takes a single character, whose code is
 * returned, or a string of digits, which is read as a base-16 number.
 */

public class Character2Ascii {
    int iascii = 0;

    public int convert(String item) {
        char[] chr = item.toCharArray();
        // A one-character input returns its char code, so "7" gives 55, not 7.
        if (chr.length == 1) {
            iascii = chr[0];
        } else {
            double hex;
            int i = 0;
            double result = 0.0;
            for (int counter = chr.length - 1; counter >= 0; counter--) {
                hex = (int) Math.pow(16, i);
                // Each character is read as a decimal number, so only digits 0 to 9 parse; "1A"
                // throws NumberFormatException. Example: "12" gives 1*16 + 2 = 18.
                result += Double.parseDouble(chr[counter] + "") * hex;
                i++;
            }
            iascii = (int) result;
        }
        return iascii;
    }
}
