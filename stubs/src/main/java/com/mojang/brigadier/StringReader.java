// Small replacement for Mojang's brigadier, written from the mod's calls (not the real code).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Reads the whole unquoted word, letters included, where real brigadier reads only digits,
        // '.' and '-', so "12ab" fails here as an invalid integer.
        String s = readUnquotedString();
        if (s.isEmpty()) throw error("Expected integer");
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + s + "'");
        }
    }

    public CommandSyntaxException error(String message) { return new CommandSyntaxException(message, string, cursor); }
}
