package com.mitavik.companion;

import java.util.Locale;

/**
 * Decides whether a companion is being talked to, and strips the name back out of a message.
 */
public final class ChatAddressing {
    private ChatAddressing() {
    }

    /** How a message relates to a companion's name. */
    public enum Match {
        /** The name is absent. */
        NONE,
        /** The name appears as a whole word somewhere in the line, but not at its start. */
        MENTIONED,
        /** The line begins with the name. */
        VOCATIVE
    }

    /**
     * Classifies {@code message} against {@code name}.
     *
     * <p>Case-insensitive and whole-word: a name followed by a letter or digit is a different word.
     *
     * @param message the player's chat line
     * @param name    the companion's name
     * @return whether, and where, the name appears
     */
    public static Match classify(String message, String name) {
        if (message == null || name == null) {
            return Match.NONE;
        }

        // Locale.ROOT keeps case folding independent of the server's default locale.
        var line = message.toLowerCase(Locale.ROOT).trim();
        var called = name.toLowerCase(Locale.ROOT).trim();
        if (line.isEmpty() || called.isEmpty()) {
            return Match.NONE;
        }

        // "allay, follow" is vocative. "allays" is not, because a letter follows the name.
        if (line.startsWith(called) && endsCleanlyAt(line, called.length())) {
            return Match.VOCATIVE;
        }

        return containsWord(line, called) ? Match.MENTIONED : Match.NONE;
    }

    /**
     * The line with a leading vocative and its punctuation removed, leaving what was actually said.
     *
     * <p>A non-vocative line is returned trimmed but otherwise unchanged; if nothing is left after the
     * name, the whole trimmed line is returned.
     *
     * @param message the player's chat line
     * @param name    the companion's name
     * @return the remaining text
     */
    public static String stripVocative(String message, String name) {
        if (message == null) {
            return "";
        }

        var line = message.trim();
        if (classify(line, name) != Match.VOCATIVE) {
            return line;
        }

        // Cuts the name's length off the original-case line, so the player's capitalisation of the
        // name doesn't matter.
        var rest = line.substring(name.trim().length()).trim();

        // Only punctuation is stripped, never a word.
        while (!rest.isEmpty() && isVocativePunctuation(rest.charAt(0))) {
            rest = rest.substring(1).trim();
        }

        // A line that is only the name, such as "Allay!", is returned whole so there is still
        // something to answer.
        return rest.isEmpty() ? line : rest;
    }

    /**
     * Removes every whole-word mention of {@code name} from {@code message}, anywhere in the line,
     * together with the address punctuation that directly follows it.
     *
     * <p>The result is tidied afterwards; if nothing is left, the whole trimmed line is returned.
     *
     * @param message the player's chat line
     * @param name    the companion's name
     * @return the line with each whole-word mention of {@code name} cut out
     */
    public static String stripAddress(String message, String name) {
        if (message == null) {
            return "";
        }

        var line = message.trim();
        var called = name == null ? "" : name.trim();
        if (called.isEmpty()) {
            return line;
        }

        // Case-insensitive whole-word scan, cutting each match out of the original text.
        var kept = new StringBuilder(line.length());
        var lower = line.toLowerCase(Locale.ROOT);
        var term = called.toLowerCase(Locale.ROOT);
        var cursor = 0;

        scan:
        while (cursor < line.length()) {
            // Positions found in the lowercased copy are used to slice the original line, so the
            // kept text keeps the player's casing.
            var found = lower.indexOf(term, cursor);
            if (found < 0) {
                kept.append(line, cursor, line.length());
                break;
            }

            var end = found + term.length();
            var enclosed = (found == 0 || !Character.isLetterOrDigit(line.charAt(found - 1)))
                    && endsCleanlyAt(lower, end);
            // A hit inside a longer word, such as "allayx", is kept verbatim and the scan resumes
            // after it.
            if (!enclosed) {
                kept.append(line, cursor, end);
                cursor = end;
                continue scan;
            }

            kept.append(line, cursor, found);
            cursor = end;

            // Also drop the punctuation directly after the name.
            while (cursor < line.length() && isAddressPunctuation(line.charAt(cursor))) {
                cursor++;
            }
        }

        var stripped = tidy(kept.toString());
        return stripped.isEmpty() ? line : stripped;
    }

    /**
     * Collapses the strays a cut leaves behind: repeated spaces, leading punctuation, spaces before
     * punctuation and a trailing comma, colon or semicolon.
     *
     * @param text the remainder, already joined
     * @return the tidied text, or {@code ""} if nothing of the line is left
     */
    private static String tidy(String text) {
        // Steps run in order. Collapse whitespace, drop leading punctuation (", come" becomes
        // "come"), pull punctuation onto the previous word ("come ," becomes "come,"), then drop a
        // trailing comma, colon or semicolon. A final "!", "?" or "." is kept.
        var tidied = text.replaceAll("\\s+", " ").trim();
        tidied = tidied.replaceAll("^[,;:!?.\\-\\s]+", "");
        tidied = tidied.replaceAll("\\s+([,;:!?.])", "$1");
        tidied = tidied.replaceAll("([,;:])\\s*$", "");
        return tidied.trim();
    }

    /**
     * Excludes "!", "?" and "." so a sentence ending right after a mid-line name survives.
     */
    private static boolean isAddressPunctuation(char c) {
        return c == ',' || c == ':' || c == ';' || c == '-';
    }

    private static boolean isVocativePunctuation(char c) {
        return c == ',' || c == '!' || c == ':' || c == '?' || c == '.' || c == '-';
    }

    private static boolean containsWord(String line, String name) {
        var from = 0;
        while (true) {
            var at = line.indexOf(name, from);
            if (at < 0) {
                return false;
            }

            var startsCleanly = at == 0 || !Character.isLetterOrDigit(line.charAt(at - 1));
            if (startsCleanly && endsCleanlyAt(line, at + name.length())) {
                return true;
            }

            // Advances by one character only, so a whole-word occurrence after a partial-word hit
            // is still found.
            from = at + 1;
        }
    }

    private static boolean endsCleanlyAt(String line, int end) {
        // Running past the end of the line counts as a clean word boundary.
        return end >= line.length() || !Character.isLetterOrDigit(line.charAt(end));
    }
}
