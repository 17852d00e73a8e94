/*
 * Holds the client's state for a fishing key-sequence challenge and draws it on the HUD.
 * handlePayload stores the server's state code, key list, progress and deadline. render runs once
 * per frame, reads that state, applies a local timeout and draws a centered box with a title, a
 * timer bar and a row of key boxes. Codes 0 and 1 mean the challenge is active, 2 shows a catch
 * and 3 shows an escape. Both results stay on screen for 1200 ms. All of this state lives on the
 * single INSTANCE, and reset restores the defaults.
 */
package net.telnolix.hud.fishing;

import net.telnolix.hud.util.ClientKeybindUtil;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ClientFishingQteManager {
    public static final ClientFishingQteManager INSTANCE = new ClientFishingQteManager();

    private boolean active = false;
    /**
     * Selects the border and title colors. Only codes 2 and 3 get their own colors.
     */
    private byte state = 0;
    private byte[] keys = new byte[0];
    /**
     * Keys before this index draw as completed. The key at this index is highlighted only while
     * active.
     */
    private int currentIndex = 0;
    /**
     * The timer bar's denominator. Only state 0 sets it, so later state 1 updates keep shrinking
     * the bar against the original length.
     */
    private long totalDurationMs = 3000;
    /**
     * Absolute wall-clock time built from the server's remaining milliseconds. A value of 0
     * disables the local timeout in render.
     */
    private long deadlineMs = 0;
    private String fishName = "";
    private String fishRarity = "";

    /**
     * Keeps the result box visible after active turns false. Its initial 0 means nothing draws
     * before the first payload.
     */
    private long statusEndTimeMs = 0;

    public void handlePayload(FishingQtePayload payload) {
        long now = System.currentTimeMillis();
        this.state = payload.state();

        if (this.state == 0 || this.state == 1) {
            this.active = true;
            this.keys = payload.keys() != null ? payload.keys() : new byte[0];
            this.currentIndex = payload.currentIndex();
            // Negative remaining time is clamped, so the deadline is never earlier than the moment
            // the packet arrives.
            this.deadlineMs = now + Math.max(0, payload.remainingMs());

            if (this.state == 0) {
                // The 500 ms floor keeps the divisor above zero. For example, remainingMs 300
                // gives a total of 500, so the bar starts at 300/500 = 60%.
                this.totalDurationMs = Math.max(500, payload.remainingMs());
            }
            this.fishName = payload.fishName();
            this.fishRarity = payload.fishRarity();
        } else if (this.state == 2) {
            this.active = false;
            // On success, every key counts as done, so every box draws the green check.
            this.currentIndex = keys.length;
            this.statusEndTimeMs = now + 1200;
        } else if (this.state == 3) {
            this.active = false;
            // On failure, currentIndex is left unchanged, so the finished keys stay green and the
            // rest turn gray.
            this.statusEndTimeMs = now + 1200;
        }
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, int screenWidth, int screenHeight) {
        long now = System.currentTimeMillis();

        // If no result packet arrives within 2000 ms after the deadline, the client switches to
        // the escape display by itself.
        if (this.active && this.deadlineMs > 0 && now > this.deadlineMs + 2000) {
            this.active = false;
            this.state = 3;
            this.statusEndTimeMs = now + 1200;
        }

        if (!this.active && now > this.statusEndTimeMs) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.font == null) return;

        int keyCount = keys.length;
        // An active state with no keys draws nothing, while a result box still draws with an empty
        // key row.
        if (keyCount == 0 && this.active) return;

        int gap = 6;
        int totalKeysWidth = 0;
        // Each box adds its width plus the gap, and the trailing gap is removed afterwards. Three
        // 22-px boxes give 3*28 - 6 = 78.
        for (byte k : keys) {
            totalKeysWidth += getKeyBoxWidth(mc, k) + gap;
        }
        if (totalKeysWidth > 0) {
            totalKeysWidth -= gap;
        }

        // The box is at least 160 px wide, with 15 px of padding on each side of the key row. So
        // 78 px of keys still yields 160.
        int boxWidth = Math.max(160, totalKeysWidth + 30);
        int boxHeight = 56;
        int centerX = screenWidth / 2;
        // The box's top edge sits 25 px below the screen's vertical center.
        int centerY = screenHeight / 2 + 25;

        int left = centerX - boxWidth / 2;
        int top = centerY;
        int right = centerX + boxWidth / 2;
        int bottom = centerY + boxHeight;

        graphics.fill(left, top, right, bottom, 0xDD0D1117); // Koyu arkaplan

        int borderColor = 0xFFF39C12; // Parlak altın border
        if (this.state == 2) {
            borderColor = 0xFF2ECC71;
        } else if (this.state == 3) {
            borderColor = 0xFFE74C3C;
        }

        graphics.fill(left, top, right, top + 1, borderColor);
        graphics.fill(left, bottom - 1, right, bottom, borderColor);
        graphics.fill(left, top, left + 1, bottom, borderColor);
        graphics.fill(right - 1, top, right, bottom, borderColor);

        String statusText;
        int textColor;
        if (this.state == 2) {
            statusText = "✔ BALIK YAKALANDI! ✔";
            textColor = 0xFF2ECC71;
        } else if (this.state == 3) {
            statusText = "✖ BALIK KAÇTI! ✖";
            textColor = 0xFFE74C3C;
        } else {
            statusText = "⚡ BALIK MÜCADELESİ ⚡" + (this.fishName.isEmpty() ? "" : " - " + this.fishName);
            textColor = 0xFFFFD700;
        }

        int textWidth = mc.font.width(statusText);
        graphics.text(mc.font, statusText, centerX - textWidth / 2, top + 6, textColor);

        if (this.active) {
            long remaining = Math.max(0, this.deadlineMs - now);
            // Remaining time over the original duration, clamped so that a deadline later than the
            // total cannot overfill the bar.
            float progress = totalDurationMs > 0 ? (float) remaining / (float) totalDurationMs : 0f;
            progress = Math.clamp(progress, 0f, 1f);

            int timerBarWidth = boxWidth - 20;
            int timerBarHeight = 3;
            int timerBarX = centerX - timerBarWidth / 2;
            int timerBarY = top + 18;

            graphics.fill(timerBarX, timerBarY, timerBarX + timerBarWidth, timerBarY + timerBarHeight, 0xFF222B35);
            // The fill turns from cyan to red once 40% or less of the time is left.
            graphics.fill(timerBarX, timerBarY, timerBarX + (int)(timerBarWidth * progress), timerBarY + timerBarHeight, progress > 0.4f ? 0xFF00E5FF : 0xFFFF3D00);
        }

        // Render key sequence boxes
        int currentX = centerX - totalKeysWidth / 2;
        int keysY = top + 27;

        for (int i = 0; i < keyCount; i++) {
            byte keyCode = keys[i];
            String keyName = ClientKeybindUtil.getFishingKeyLabel(keyCode);
            int kw = getKeyBoxWidth(mc, keyCode);
            int kh = 20;

            int kx1 = currentX;
            int ky1 = keysY;
            int kx2 = currentX + kw;
            int ky2 = keysY + kh;

            // The completed check comes first. The current key is highlighted only while active,
            // so after an escape it falls through to gray.
            if (i < this.currentIndex) {
                graphics.fill(kx1, ky1, kx2, ky2, 0xEE1E7E34);
                graphics.fill(kx1, ky1, kx2, ky1 + 1, 0xFF28A745);
                graphics.fill(kx1, ky2 - 1, kx2, ky2, 0xFF28A745);
                graphics.fill(kx1, ky1, kx1 + 1, ky2, 0xFF28A745);
                graphics.fill(kx2 - 1, ky1, kx2, ky2, 0xFF28A745);

                int tw = mc.font.width("✔");
                graphics.text(mc.font, "✔", kx1 + (kw - tw) / 2, ky1 + 6, 0xFFFFFFFF);
            } else if (i == this.currentIndex && this.active) {
                // The sine has a 600 ms period, so alpha swings between 145 and 255. At now%600 =
                // 150 it peaks at 255.
                int pulseAlpha = (int)(200 + 55 * Math.sin((now % 600) * Math.PI / 300.0));
                graphics.fill(kx1, ky1, kx2, ky2, (pulseAlpha << 24) | 0xE67E22); // Tuşlanacak hedef tuş - sarı-turuncu
                graphics.fill(kx1, ky1, kx2, ky1 + 1, 0xFFFFD700);
                graphics.fill(kx1, ky2 - 1, kx2, ky2, 0xFFFFD700);
                graphics.fill(kx1, ky1, kx1 + 1, ky2, 0xFFFFD700);
                graphics.fill(kx2 - 1, ky1, kx2, ky2, 0xFFFFD700);

                int tw = mc.font.width(keyName);
                graphics.text(mc.font, keyName, kx1 + (kw - tw) / 2, ky1 + 6, 0xFFFFFFFF);
            } else {
                graphics.fill(kx1, ky1, kx2, ky2, 0xDD212529);
                graphics.fill(kx1, ky1, kx2, ky1 + 1, 0xFF495057);
                graphics.fill(kx1, ky2 - 1, kx2, ky2, 0xFF495057);
                graphics.fill(kx1, ky1, kx1 + 1, ky2, 0xFF495057);
                graphics.fill(kx2 - 1, ky1, kx2, ky2, 0xFF495057);

                int tw = mc.font.width(keyName);
                graphics.text(mc.font, keyName, kx1 + (kw - tw) / 2, ky1 + 6, 0xFF868E96);
            }
            currentX += kw + gap;
        }
    }

    /**
     * The label width plus 12 px of padding, with a 22 px minimum. Without a font, a 10 px label
     * width is assumed.
     */
    private int getKeyBoxWidth(Minecraft mc, byte keyCode) {
        String name = ClientKeybindUtil.getFishingKeyLabel(keyCode);
        int tw = mc.font != null ? mc.font.width(name) : 10;
        return Math.max(22, tw + 12);
    }

    /**
     * Clears the challenge state and any lingering result display, so render draws nothing until
     * the next payload.
     */
    public void reset() {
        this.active = false;
        this.state = 0;
        this.keys = new byte[0];
        this.currentIndex = 0;
        this.totalDurationMs = 3000;
        this.deadlineMs = 0;
        this.fishName = "";
        this.fishRarity = "";
        this.statusEndTimeMs = 0;
    }

    public boolean isActive() {
        return this.active;
    }
}
