/*
 * Turns the compact ticket text markup into display text, and turns null into "". After trimming,
 * '@' becomes a space, '*' is dropped, and a digit d becomes d underscores, with '0' standing for
 * ten. An uppercase letter after the first position gets a space before it, and characters below
 * space or above 126 become spaces. E.g. "A2bC@x" gives "A__b C x".
 */
package de.allator.ticketreader.datatypes;

/**
 * Helferklasse zum Formatieren eines Texts aus den Ticketdaten
 */
public abstract class TextFormatter {

    public static String formatText(String text) {
        if (text == null) return "";
        // null-Bytes wandeln...
        text = text.trim();

        final StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '@': // Leerzeichen
                    sb.append(' ');
                    break;
                case '0':
                    sb.append("__________"); // Unterstrich-Linie
                    break;
                case '*':
                    break; // einfach weglassen
                default:
                    // For '1' to '9' the count is 1 to 9, taken from the front of the
                    // ten-underscore line.
                    if (Character.isDigit(c)) { // Zahl: Linie
                        final int count = c - '0';
                        sb.append("__________".substring(0, count));
                    } else if (Character.isUpperCase(c) && i > 0) {
                        // The check i > 0 keeps a leading capital from getting a space in front,
                        // so "AbC" gives "Ab C".
                        sb.append(' ').append(c);
                    } else {
                        if (c < ' ' || c > 126) sb.append(' ');
                        else sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
