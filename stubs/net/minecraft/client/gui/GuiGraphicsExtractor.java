// Stand-in for Minecraft's GuiGraphicsExtractor in this project: records what is drawn instead of drawing it.
// Positions are turned into screen coordinates through the pose stack, so a test can click where text stands.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Records each draw call as a Drawn entry at its pose-transformed screen position instead of
 * drawing pixels, and the scissor stack decides which entries are kept.
 */
public class GuiGraphicsExtractor {
    /** One recorded draw call: kind (text, fill, blit, item, tooltip), screen position and detail. */
    public record Drawn(String kind, int x, int y, String detail) {
        @Override
        public String toString() {
            return kind + " " + x + "," + y + " " + detail;
        }
    }

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Drawn> drawn = new ArrayList<>();
    /** Open scissor rectangles in screen coordinates; what falls outside the innermost is not recorded. */
    private final java.util.Deque<int[]> scissors = new java.util.ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void record(String kind, float x, float y, String detail) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        int[] clip = scissors.peek();
        // Only the start point is tested against the innermost rectangle, so a partly clipped draw
        // is kept or dropped whole, whereas Minecraft clips per pixel.
        if (clip != null && (p.x < clip[0] || p.y < clip[1] || p.x >= clip[2] || p.y >= clip[3])) return;
        drawn.add(new Drawn(kind, Math.round(p.x), Math.round(p.y), detail));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, (x2 - x1) + "x" + (y2 - y1) + " #" + Integer.toHexString(color));
    }

    public void outline(int x, int y, int w, int h, int color) {
        record("outline", x, y, w + "x" + h + " #" + Integer.toHexString(color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        record("fill", x1, y1, (x2 - x1) + "x" + (y2 - y1) + " #" + Integer.toHexString(top) + "-#" + Integer.toHexString(bottom));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) record("text", x, y, text);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedText text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedText text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, texW, texH, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH, int tint) {
        record("blit", x, y, texture + " " + w + "x" + h);
    }

    /** Draws a (regionW x regionH) texture region scaled to w x h. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int texW, int texH) {
        record("blit", x, y, texture + " " + w + "x" + h);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        record("blit", x, y, sprite + " " + w + "x" + h);
    }

    public void item(ItemStack stack, int x, int y) {
        record("item", x, y, stack.toString());
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        record("tooltip", x, y, String.join(" | ", lines.stream().map(Component::getString).toList()));
    }

    /** Records an entity drawn in the box (x1, y1)-(x2, y2) at the given size. */
    public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation,
            int x1, int y1, int x2, int y2) {
        record("entity", x1, y1, (x2 - x1) + "x" + (y2 - y1) + " size " + size + " " + state.getClass().getSimpleName());
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        // Unlike Minecraft, the new rectangle is not intersected with the enclosing one.
        scissors.push(new int[] {Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)});
    }

    public void disableScissor() {
        // An unmatched call is ignored here, whereas Minecraft throws on scissor stack underflow.
        scissors.poll();
    }
}
