package net.telnolix.hud.overlay;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Quaternionf;

/**
 * An outfit decoded from a PNG: the top rows are the skin texture and the bottom rows hold cube
 * data as texel words.
 */
public final class OutfitModel
{
    /** Colour of the bottom-right pixel that marks an image carrying outfit data. */
    static final int MARKER = 0x4B4E47;
    /** Texel word where the first cube record starts. */
    static final int HEADER = 6 * 9;
    /** Texel words per cube record. */
    static final int CUBE_TEXELS = 24;
    /** Key colour drawn as transparent in the skin. */
    static final int KEY = 0xFF00FF;

    public final Identifier texture;
    public final int width;
    public final int height;
    /** Per body-part index, the cubes drawn on that part (possibly empty). */
    public final List<List<OutfitBone>> bones;

    OutfitModel(Identifier texture, int width, int height, List<List<OutfitBone>> bones)
    {
        this.texture = texture;
        this.width = width;
        this.height = height;
        this.bones = bones;
    }

    /** Reads the outfit encoded in the texture, or null when it carries none or cannot be read. */
    static OutfitModel load(Identifier textureLocation)
    {
        // A missing resource gives null, which the renderer caches as "no outfit".
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(textureLocation);
        if (resource.isEmpty()) {
            return null;
        }
        // Any read or decode failure gives null. The stream and source image are closed here, so
        // only the copied skin outlives this call.
        try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
            return fromImage(textureLocation, image);
        } catch (Exception ignored) {
            return null;
        }
    }

    static int getRgb(NativeImage image, int x, int y)
    {
        return image.getPixel(x, y) & 0xFFFFFF;
    }

    static OutfitModel fromImage(Identifier textureLocation, NativeImage image)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        if (getRgb(image, width - 1, height - 1) != MARKER) {
            return null;
        }
        // In the second-to-last bottom pixel, red is the colour mode (1 or 2), green the number of
        // data rows, and blue the format revision, which must be 2. At least one skin row must
        // remain.
        int firstByte = getRgb(image, width - 2, height - 1);
        int colorMode = firstByte >> 16 & 0xFF;
        int texelsHeight = firstByte >> 8 & 0xFF;
        if (colorMode != 1 && colorMode != 2 || (firstByte & 0xFF) != 2 || texelsHeight <= 0 || texelsHeight >= height) {
            return null; // unsupported format revision
        }
        // For example, a 64-row image with 8 data rows keeps a 56-row skin, and data starts at row
        // 56.
        int textureHeight = height - texelsHeight;
        OutfitTextureReader reader = new OutfitTextureReader(image, width, textureHeight);

        // Header words 0..8: per part, the first cube index (16 bits) and the cube count (8 bits).
        List<List<OutfitBone>> bones = new ArrayList<>();
        for (int part = 0; part < 9; part++) {
            int bounds = reader.readPixel(part);
            // Red and green form the first cube index; blue is the count. For example, 0x010205
            // gives cubes 258 to 262. A part holds at most 255 cubes.
            int firstCube = (bounds >> 16 & 0xFF) << 8 | (bounds >> 8 & 0xFF);
            int cubeCount = bounds & 0xFF;
            List<OutfitBone> partBones = new ArrayList<>(cubeCount);
            for (int i = firstCube; i < firstCube + cubeCount; i++) {
                partBones.add(reader.readBone(i));
            }
            bones.add(partBones);
        }

        // The skin above the data rows, with the key colour made transparent.
        NativeImage skin = new NativeImage(width, textureHeight, false);
        for (int y = 0; y < textureHeight; y++) {
            for (int x = 0; x < width; x++) {
                int color = getRgb(image, x, y);
                skin.setPixel(x, y, color == KEY ? 0 : 0xFF000000 | color);
            }
        }
        // The path is flattened, e.g. "textures/a/b.png" becomes "outfit_mod/textures_a_b". The
        // same source always maps to the same id.
        Identifier skinTexture = Identifier.fromNamespaceAndPath(
            "knglcraft", "outfit_mod/" + textureLocation.getPath().replace('/', '_').replace(".png", ""));
        Minecraft.getInstance().getTextureManager().register(
            skinTexture,
            new DynamicTexture(() -> "outfit " + textureLocation, skin));
        return new OutfitModel(skinTexture, width, textureHeight, bones);
    }

    /** The texel words in the data rows below the skin, three bytes per texel. */
    static final class OutfitTextureReader
    {
        final NativeImage img;
        final int w;
        final int top;

        OutfitTextureReader(NativeImage img, int w, int top)
        {
            this.img = img;
            this.w = w;
            this.top = top;
        }

        int readPixel(int i)
        {
            // Words run row-major through the data rows. For example, with w 64, word 70 sits at
            // (6, top + 1).
            return getRgb(img, i % w, top + i / w);
        }

        /** Decodes big-endian u16s starting at texel word {@code i}, three bytes per texel. */
        int[] readUnsigned16s(int i, int count)
        {
            // Bytes are taken red, green, blue per texel, so 6 values need 12 bytes spread over 4
            // texels.
            int[] bytes = new int[count * 2];
            for (int k = 0; k < bytes.length; k++) {
                bytes[k] = (readPixel(i + k / 3) >> (16 - 8 * (k % 3))) & 0xFF;
            }
            int[] result = new int[count];
            for (int k = 0; k < count; k++) {
                result[k] = bytes[2 * k] << 8 | bytes[2 * k + 1];
            }
            return result;
        }

        OutfitBone readBone(int i)
        {
            // Record layout: words 0–3 hold six bounds, 4–6 the rotation (8 bytes), 7 the flags,
            // and 8–23 the UVs (48 bytes). That totals 24 words, the CUBE_TEXELS size.
            int base = HEADER + CUBE_TEXELS * i;
            int[] bounds = readUnsigned16s(base, 6);
            float[] bbBounds = new float[6];
            for (int k = 0; k < 6; k++) {
                // 8.8 fixed point, offset by 128.
                bbBounds[k] = ((bounds[k] / 256.0F) - 128.0F);
            }
            int[] raw = readUnsigned16s(base + 4, 4);
            // Maps 0..65535 onto -1..1. Normalising removes the quantisation error so the rotation
            // stays a unit quaternion.
            Quaternionf rot = new Quaternionf(
                raw[0] / 32767.5F - 1.0F,
                raw[1] / 32767.5F - 1.0F,
                raw[2] / 32767.5F - 1.0F,
                raw[3] / 32767.5F - 1.0F).normalize();
            int flags = readPixel(base + 7);
            // The low 6 red bits mark faces in FACE order; bit 6 sets glow. UV rotations are 16
            // bits with green as the low byte, 2 bits per face.
            int faces = flags >> 16 & 0x3F;
            boolean glow = (flags >> 16 & 0x40) != 0;
            int uvRot = flags >> 8 & 0xFF | (flags & 0xFF) << 8;
            int[] uv = readUnsigned16s(base + 8, 24);
            float[] uvFloats = new float[24];
            for (int k = 0; k < 24; k++) {
                // UVs are in skin pixels as 8.8 fixed point. They are divided by the skin size at
                // render time.
                uvFloats[k] = uv[k] / 256.0F;
            }
            return new OutfitBone(
                bbBounds[0], bbBounds[1], bbBounds[2],
                bbBounds[3], bbBounds[4], bbBounds[5],
                rot, faces, uvRot, glow, uvFloats);
        }
    }

    /**
     * cx..cz are the cube centre and hx..hz its half extents, in pixels. present is the face
     * bitmask. uv holds u0, v0, u1, v1 for each of the six faces.
     */
    public record OutfitBone(
        float cx, float cy, float cz, float hx, float hy, float hz,
        Quaternionf rot, int present, int uvRotations, boolean glow, float[] uv)
    {
    }
}
