/*
 * Carries one text draw request: position, string, ARGB color, size and a bit set of FLAG_ values.
 */
package com.ixvolia.pushover;

public class TextStruct {

    // Alignment
    public static final int FLAG_ALIGN_RIGHT        = 1;
    /**
     * Flags combine with OR: 2 | 4 | 8 = 14 draws centered, outlined text with a shadow.
     */
    public static final int FLAG_ALIGN_CENTER       = 2;
    // Outline
    public static final int FLAG_OUTLINE            = 4;
    // Drop shadow effect
    public static final int FLAG_WITH_SHADOW        = 8;

    public int x;
    public int y;
    public String text;
    public int color;
    public int size;
    public int flags;

    public TextStruct(int x, int y, String text, int color, int size, int flags) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.color = color;
        this.size = size;
        this.flags = flags;
    }
}
