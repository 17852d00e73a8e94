/*
 * An abstract, non-pausing screen that hands its drawing and mouse and key input to one shared
 * HudPanelRenderer. Each frame runs beginFrame with the sizes from the overridable getters, then
 * the subclass's renderContent, then endFrame, then extra drawing, then the base Screen. Clicks,
 * drags and scrolls go to the renderer first and reach the base Screen only when it does not take
 * them. Keys go first to the subclass's handleKeyShortcut, then scroll the pane named by
 * getMainPane.
 */
package net.telnolix.hud.overlay;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

public abstract class PanelScreen extends Screen {

    /**
     * Created lazily on the first frame, so it stays null until then; every input handler checks
     * for null and passes events before the first frame to the base Screen.
     */
    protected HudPanelRenderer kit;

    protected PanelScreen(String title) {
        super(Component.literal(title));
    }

    /** Panel boyutları — alt sınıflar override edebilir. */
    protected int getPanelWidth() { return 560; }
    protected int getPanelHeight() { return 320; }
    protected int getInnerWidth() { return 420; }
    protected int getInnerHeight() { return 230; }

    /**
     * Scroll tekerleği ve ok tuşlarıyla kaydırılacak list pane adı (null = yok).
     */
    protected String getMainPane() { return null; }

    /** Panel içeriğini çiz. */
    protected abstract void renderContent(HudPanelRenderer panel);

    /**
     * Ek tuş kısayollarını işle. Alt sınıf override eder; işlerse
     * {@code true} döner.
     */
    protected boolean handleKeyShortcut(int keyCode, int modifiers) { return false; }

    /** UI tıklama sesi (button.click). */
    protected void playClickSound() {
        // The client reference can be null before the screen is initialised, so the sound is then
        // skipped instead of failing.
        if (minecraft != null)
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Varsayılan arka plan çizilmez.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Built here rather than in the constructor because the font is only available once the
        // screen has been initialised.
        if (kit == null) kit = new HudPanelRenderer(font);

        // Must run before renderContent so the renderer has this frame's context, mouse position
        // and panel sizes; endFrame then closes the frame.
        kit.beginFrame(context, width, height, mouseX, mouseY,
                getPanelWidth(), getPanelHeight(), getInnerWidth(), getInnerHeight());
        renderContent(kit);
        kit.endFrame(mouseX, mouseY);
        extractExtraContent(context, mouseX, mouseY, delta);
        // The base Screen draws after the panel, so any widgets it holds appear on top of the
        // panel.
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    /** Panelin ÜSTÜNE ekstra içerik çizmek için. */
    protected void extractExtraContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {}

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // The pressed state is set before the click is resolved, so a later drag can scroll even
        // when the press landed on nothing clickable.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && kit != null) {
            // Renderer'a "mouse basılı" durumunu bildir (sürükleyerek kaydırma için).
            kit.setMouseDown(true);
            Boolean handled = kit.handleClick(click.x(), click.y());
            // handleClick gives three outcomes: null means nothing was hit and the event goes on
            // to the base Screen; true plays the click sound; false takes the click silently.
            if (handled != null) {
                if (handled) playClickSound();
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Cleared on any button's release, not only the left one, so drag-scrolling cannot stay
        // stuck on.
        if (kit != null) kit.setMouseDown(false);
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // Only the vertical position is passed; the renderer decides whether a drag scroll is
        // active.
        if (kit != null && kit.dragScroll(click.y()))
            return true;
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The main pane name (possibly null) is passed so the renderer can pick a scroll target
        // when the pointer is not over a specific pane.
        if (kit != null
                && kit.scrollAt(mouseX, mouseY, scrollY, getMainPane()))
            return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Ok tuşlarıyla seçilen list pane'sini kaydır: ↑/↓ bir satır, PgUp/PgDn bir sayfa,
     *  Home başa. */
    @Override
    public boolean keyPressed(KeyEvent input) {
        // Called through normal virtual dispatch, so a subclass override runs first and can take
        // the key before any pane scrolling.
        if (PanelScreen.this.handleKeyShortcut(input.key(), input.modifiers())) {
            return true;
        }

        // Liste kaydırma.
        String pane = getMainPane();
        if (kit != null && pane != null) {
            // Steps are in pixels: arrow keys move 3 × 10 = 30 and Page Up/Down move 16 × 10 =
            // 160, negative being upward.
            final int lineH = 10;
            switch (input.key()) {
                case GLFW.GLFW_KEY_UP -> { kit.scrollPane(pane, -lineH * 3, false); return true; }
                case GLFW.GLFW_KEY_DOWN -> { kit.scrollPane(pane, +lineH * 3, false); return true; }
                case GLFW.GLFW_KEY_PAGE_UP -> { kit.scrollPane(pane, -lineH * 16, false); return true; }
                case GLFW.GLFW_KEY_PAGE_DOWN -> { kit.scrollPane(pane, +lineH * 16, false); return true; }
                // Home passes 0 with the flag set, unlike the relative steps above, to return the
                // pane to its start.
                case GLFW.GLFW_KEY_HOME -> { kit.scrollPane(pane, 0, true); return true; }
            }
        }
        // Keys not handled above, including Escape, fall through to the base Screen's handling.
        return super.keyPressed(input);
    }
}
