// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit;

/**
 * Only eleven colours here. Bukkit's ChatColor has every colour and format code.
 */
public enum ChatColor {
    DARK_GREEN('2'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnor";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /**
     * '§' and the code, two characters.
     */
    @Override
    public String toString() {
        return new String(new char[]{COLOR_CHAR, code});
    }

    /**
     * Turns altColorChar followed by a colour or format code (either case) into '§' and the code.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
