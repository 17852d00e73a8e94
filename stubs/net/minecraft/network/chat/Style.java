// Stand-in for Minecraft's Style in this project: colour, bold, italic and underline, immutable.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only colour, bold, italic and underline; applyFormat sets bold, italic, colour or reset,
 * but leaves underline and other non-colour formats unchanged here, where Minecraft's Style
 * applies them.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public Style withColor(TextColor c) {
        return new Style(c, bold, italic, underlined);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting format) {
        return withColor(TextColor.fromLegacyFormat(format));
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, italic, underlined);
    }

    public Style withItalic(Boolean i) {
        return new Style(color, bold, i, underlined);
    }

    public Style withUnderlined(Boolean u) {
        return new Style(color, bold, italic, u);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> format.getColor() != null ? withColor(format) : this;
        };
    }
}
