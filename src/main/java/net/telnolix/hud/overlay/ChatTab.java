/*
 * Lists the chat tabs with their label, colours and the channel byte the server uses, and maps
 * incoming channel bytes back to tabs.
 */
package net.telnolix.hud.overlay;

public enum ChatTab {
    /**
     * Colours are ARGB ints with alpha 0xFF, the text colour first and the active background
     * second.
     */
    ALL("Tümü", 0xFFE0E0E0, 0xFF555555, (byte) -1),
    GLOBAL("Genel", 0xFFFFFFFF, 0xFF336699, (byte) 0),
    CLAN("Klan", 0xFFFFAA00, 0xFF774400, (byte) 1),
    PARTY("Parti", 0xFF55FFFF, 0xFF006677, (byte) 2);

    private final String displayName;
    private final int textColor;
    private final int activeBgColor;
    private final byte serverChannelId;

    ChatTab(String displayName, int textColor, int activeBgColor, byte serverChannelId) {
        this.displayName = displayName;
        this.textColor = textColor;
        this.activeBgColor = activeBgColor;
        this.serverChannelId = serverChannelId;
    }

    public String getDisplayName() {
        return Localization.translate(displayName);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getActiveBgColor() {
        return activeBgColor;
    }

    public byte getServerChannelId() {
        return serverChannelId;
    }

    public static ChatTab fromChannelId(byte channelId) {
        // Any byte other than 1 or 2, including 0 and -1, gives GLOBAL, so fromChannelId never
        // returns ALL.
        return switch (channelId) {
            case 1 -> CLAN;
            case 2 -> PARTY;
            default -> GLOBAL;
        };
    }
}
