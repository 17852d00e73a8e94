/*
 * Base for parchment-style screens that lazily builds one ParchKit and hands drawing and
 * mouse/keyboard input to it. Each render frame calls kit.begin with the screen size, cursor and
 * the subclass's preferred and minimum panel sizes, then the subclass's draw, then kit.end, then
 * afterKit, and finally the vanilla widget pass. Input handlers use the kit only once the first
 * render has created it, and fall back to the vanilla handlers when the kit does not take an
 * event. Subclasses plug in through draw, key, mainPane and the size hooks.
 */
package net.telnolix.hud.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Parşömen ekran iskeleti; içerik {@link ParchKit} üstünden çizilir.
 */
public abstract class ParchScreen extends Screen {
    /**
     * Stays null until the first render frame, because building it needs the screen's font; every
     * input handler checks for null so that earlier events go to Screen instead.
     */
    protected ParchKit kit;

    protected ParchScreen(String title) { super(Component.literal(title)); }

    /** Tercih edilen genişlik/yükseklik ve alt sınırlar. */
    protected int prefW() { return 560; }
    protected int prefH() { return 320; }
    protected int minW() { return 420; }
    protected int minH() { return 230; }
    /** Tekerlek ve klavyeyle kaydırılan ana bölmenin adı; yoksa null. */
    protected String mainPane() { return null; }
    /** İçeriği çizer. */
    protected abstract void draw(ParchKit kit);
    /** Ekrana özel tuşlar. {@code true} = tüketildi. */
    protected boolean key(int keyCode, int mods) { return false; }
    /** Arayüz tıklama sesini çalar. */
    protected void clickSound() {
        if (minecraft != null)
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Returning false keeps the game running behind this screen in single-player.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // bilerek boş: tam ekran karartma yok.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        if (kit == null) kit = new ParchKit(font);
        kit.begin(g, width, height, mx, my, prefW(), prefH(), minW(), minH());
        draw(kit);
        kit.end(mx, my);
        afterKit(g, mx, my, dt);
        // Runs last so vanilla widgets and renderables sit above the parchment and anything
        // afterKit draws.
        super.extractRenderState(g, mx, my, dt);
    }

    /** Parşömenin üstüne ek çizim. */
    protected void afterKit(GuiGraphicsExtractor g, int mx, int my, float dt) {}

    // ─── Girdi ───────────────────────────────────────────────
    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        if (e.button() == 0 && kit != null) {
            // The press state is set before the click test so the kit treats the button as held;
            // mouseReleased clears it for any button.
            kit.press(true);
            // Null means no kit control took the click, so it falls through to Screen; true plays
            // the click sound, and false consumes the click silently.
            Boolean r = kit.click(e.x(), e.y());
            if (r != null) {
                if (r) clickSound();
                return true;
            }
        }
        return super.mouseClicked(e, dbl);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        if (kit != null) kit.press(false);
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Only the vertical cursor position is passed on; dx and dy are ignored.
        if (kit != null && kit.drag(e.y())) return true;
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double vert) {
        if (kit != null && kit.wheel(mx, my, vert, mainPane())) return true;
        return super.mouseScrolled(mx, my, h, vert);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        int code = e.key();
        // Subclass keys are checked first, so a subclass that consumes an arrow key takes
        // precedence over the pane scrolling below.
        if (key(code, e.modifiers())) return true;
        String pane = mainPane();
        if (kit != null && pane != null) {
            switch (code) {
                // Arrows step 30 and page keys step 160 in either direction, while Home passes 0
                // with the flag set instead of a relative step; without a main pane these keys
                // fall through to Screen.
                case GLFW.GLFW_KEY_DOWN -> { kit.scrollBy(pane, 30, false); return true; }
                case GLFW.GLFW_KEY_UP -> { kit.scrollBy(pane, -30, false); return true; }
                case GLFW.GLFW_KEY_PAGE_DOWN -> { kit.scrollBy(pane, 160, false); return true; }
                case GLFW.GLFW_KEY_PAGE_UP -> { kit.scrollBy(pane, -160, false); return true; }
                case GLFW.GLFW_KEY_HOME -> { kit.scrollBy(pane, 0, true); return true; }
                default -> {}
            }
        }
        return super.keyPressed(e);
    }
}
