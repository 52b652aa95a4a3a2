/* Stand-in for the Bukkit API: the colour codes of chat text, written as '§' and a code character. */
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /** Turns altColorChar and a colour or format code, such as "&6", into "§6". */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("§[0-9a-fk-orx]", "");
    }
}
