package net.telnolix.hud.chat;

/**
 * Sohbet sekmeleri; görünen adlar ve renklerle birlikte.
 * Sunucu kanal ID'leri ile eşleşir: 0=GLOBAL, 1=CLAN, 2=PARTY; -1=ALL (yalnızca istemci tarafı)
 */
public enum ChatTab {
    // Sunucu kanal ID'si = -1 (özel) istemci tarafı sanal sekme, "ALL"
    ALL("Tümü", 0xFFE0E0E0, 0xFF555555, (byte) -1),
    // Sunucu kanal ID'leri - sunucu tarafı kanalları eşleştirir
    // Not: Bu ID'ler fromChannelId() metodu ile eşleşmelidir
    GLOBAL("Genel", 0xFFFFFFFF, 0xFF336699, (byte) 0),
    /**
     * Must stay in step with fromChannelId and the server's ids. ALL's -1 is never sent by the
     * server.
     */
    CLAN("Klan", 0xFFFFAA00, 0xFF774400, (byte) 1),    // sunucu: kanal 1 = CLAN
    PARTY("Parti", 0xFF55FFFF, 0xFF006677, (byte) 2);   // sunucu: kanal 2 = PARTY

    /**
     * Colours are packed 32-bit ints with 0xFF in the top byte.
     */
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
        return displayName;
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

    /**
     * Any id other than 1 or 2, including -1 and unknown values, gives GLOBAL, so this never
     * returns ALL.
     */
    public static ChatTab fromChannelId(byte channelId) {
        // Sunucu kanalları: GLOBAL=0, CLAN=1, PARTY=2
        return switch (channelId) {
            case 1 -> CLAN;     // sunucu: kanal 1 = CLAN
            case 2 -> PARTY;    // sunucu: kanal 2 = PARTY
            default -> GLOBAL;  // diğer her şey (örn. 0) = GLOBAL
        };
    }
}
