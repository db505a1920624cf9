// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a command input, with helpers to read the basic value kinds. */
public class StringReader {
    private static final char ESCAPE = '\\';

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return canRead(1);
    }

    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** True for the characters an unquoted string may hold: 0-9 A-Z a-z _ - . + */
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9'
                || c >= 'A' && c <= 'Z'
                || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    private static boolean isNumberChar(char c) {
        // Unlike Brigadier, which allows only digits, '.' and '-' in a number, this also takes
        // '+', so "+5" reads as 5 here where Brigadier reports an expected integer.
        return c >= '0' && c <= '9' || c == '-' || c == '+' || c == '.';
    }

    private CommandSyntaxException error(String message, int at) {
        return new CommandSyntaxException(new LiteralMessage(message), string, at);
    }

    private String readNumberText() {
        int start = cursor;
        while (canRead() && isNumberChar(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber("integer", Integer::parseInt);
    }

    public float readFloat() throws CommandSyntaxException {
        return readNumber("float", Float::parseFloat);
    }

    private <T> T readNumber(String kind, java.util.function.Function<String, T> parser) throws CommandSyntaxException {
        int start = cursor;
        String text = readNumberText();
        if (text.isEmpty()) {
            throw error("Expected " + kind, start);
        }
        try {
            return parser.apply(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid " + kind + " '" + text + "'", start);
        }
    }

    /** Reads exactly "true" or "false". */
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Brigadier reads the word with readString, so a quoted "true" is accepted there; this
        // stub reads only an unquoted word and rejects it.
        String text = readUnquotedString();
        if (text.isEmpty()) {
            throw error("Expected bool", start);
        }
        if (text.equals("true")) {
            return true;
        }
        if (text.equals("false")) {
            return false;
        }
        cursor = start;
        throw error("Invalid bool, expected true or false but found '" + text + "'", start);
    }

    /** Reads the longest run of characters allowed in an unquoted string (possibly empty). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads a string in double or single quotes; a backslash escapes that quote or a backslash. */
    public String readQuotedString() throws CommandSyntaxException {
        // At end of input Brigadier returns an empty string, while this stub throws the
        // missing-quote error instead.
        if (!canRead() || !isQuote(peek())) {
            throw error("Expected quote to start a string", cursor);
        }
        char quote = read();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == ESCAPE) {
                if (!canRead()) {
                    break;
                }
                char escaped = read();
                if (escaped != quote && escaped != ESCAPE) {
                    cursor--;
                    throw error("Invalid escape sequence '" + escaped + "' in quoted string", cursor);
                }
                result.append(escaped);
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw error("Unclosed quoted string", cursor);
    }

    /** Reads a quoted string when the next character is a quote, else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        if (canRead() && isQuote(peek())) {
            return readQuotedString();
        }
        return readUnquotedString();
    }
}
