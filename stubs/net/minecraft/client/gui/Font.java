// Stand-in for Minecraft's Font in this project: every character is ADVANCE pixels wide (bold one more), no glyphs.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** How world text is drawn: plain, or seen through blocks. */
    public enum DisplayMode { NORMAL, SEE_THROUGH }

    public static final int ADVANCE = 6;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        String s = text.getString();
        return width(s) + (text instanceof Component c && c.getStyle().isBold() ? s.codePointCount(0, s.length()) : 0);
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest prefix that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / ADVANCE);
        return text.length() <= fit ? text : text.substring(0, fit);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String cut = plainSubstrByWidth(text.getString(), maxWidth);
        return () -> cut;
    }
}
