/*
 * Turns pipe-separated text messages into per-entity rig states held in INSTANCES, and lazily
 * loads Blockbench models with their textures into a cache keyed by model id. spawn and state
 * messages rebuild an instance's model list, reusing ModelState objects that are still listed so
 * their animation tracks survive. tint, light, hidden, body and cfg edit an existing instance in
 * place. getModel starts a background load on first request and returns null until the completion
 * stage, run on the Minecraft executor, registers the textures and publishes the model. A resource
 * reload bumps the generation counter, releases the registered textures and empties the cache, so
 * loads that finish afterwards discard their results.
 */
package net.telnolix.hud.overlay;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Менеджер рига. Держит состояние инстансов, принимает сообщения
 * и загружает/кеширует модели ({@link BlockbenchModel}) и их текстуры.
 *
 * <p>Протокол:
 * <pre>
 *   spawn|&lt;eid&gt;|m1;m2;...  полное состояние, всегда пересоздаёт инстанс
 *   state|&lt;eid&gt;|m1;m2;...  полное состояние, обновляет существующий инстанс
 *   remove|&lt;eid&gt;
 *   tint|&lt;eid&gt;|&lt;m&gt;|&lt;hex&gt;    &lt;m&gt; = * (все) / id; hex пустой или "-" = сбросить
 *   light|&lt;eid&gt;|&lt;level&gt;      пусто или "-" = сбросить
 *   hidden|&lt;eid&gt;|&lt;m&gt;|&lt;set&gt;  через запятую, пусто = сбросить
 *   body|&lt;eid&gt;|&lt;yaw&gt;|&lt;lock&gt; yaw пустой или "-" = вернуть слежение тела за сущностью
 *   cfg|&lt;eid&gt;|&lt;yaw&gt;|&lt;m:h1,h2;...&gt;
 * </pre>
 * Каждый m: {@code id:масштаб:анимации}, анимации через запятую, формат
 * {@code имя[@скорость[@время[@приведение[@отведение[@приоритет]]]]]}.
 */
public final class RigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("KNGLCraft Rig");
    /**
     * Dev: если задан путь к каталогу, модели, которых нет в ресурсах,
     * грузятся оттуда ("&lt;dir&gt;/&lt;id&gt;.bbmodel").
     */
    private static final String DEV_DIR = System.getenv("KNGL_RIG_DIR");

    /** Инстансы рига, видимые в этом клиенте: entityId → состояние. */
    static final Map<Integer, RigState> INSTANCES = new HashMap<>();
    /** Кеш моделей по id модели (ленивый, с фоновой загрузкой). */
    private static final Map<String, ModelEntry> MODELS = new HashMap<>();
    /** Поколение загрузки: сброс текстур (релоад ресурсов) инвалидирует модели. */
    private static int generation;

    private RigManager() {
    }

    /** Сброс кеша моделей при релоаде ресурсов. */
    public static ResourceManagerReloadListener createReloadListener() {
        // The manager argument is ignored; every reload just invalidates the cache, and each model
        // is fetched again on its next getModel call.
        return manager -> invalidateModels();
    }

    /** Разбирает сообщение рига; ошибки разбора только логируются. */
    public static void handleMessage(String message) {
        // Only RuntimeException is caught, which covers number-format errors from the parse calls
        // below.
        try {
            processMessage(message);
        } catch (RuntimeException exception) {
            // Плохое сообщение не должно валить обработчик целиком.
            LOGGER.warn("[Rig] bad message '{}'", message, exception);
        }
    }

    // ── Разбор сообщений ──────────────────────────────────────────────────────

    static void processMessage(String message) {
        // A limit of 3 keeps everything after the entity id in parts[2] for spawn and state, even
        // if it contains further pipes.
        String[] parts = message.split("\\|", 3);
        // A message with no id field is dropped silently; a non-numeric id throws and is only
        // logged by handleMessage.
        if (parts.length < 2) {
            return;
        }
        String type = parts[0];
        int id = Integer.parseInt(parts[1].trim());
        if (type.equals("remove")) {
            INSTANCES.remove(id);
            return;
        }
        if (type.equals("spawn") || type.equals("state")) {
            // One timestamp is shared by every model in the message, so all their tracks are
            // anchored to the same instant.
            long now = System.nanoTime();
            RigState state = INSTANCES.get(id);
            // spawn всегда пересоздаёт инстанс с нуля.
            if (state == null || type.equals("spawn")) {
                state = new RigState(id);
                INSTANCES.put(id, state);
            }
            List<RigState.ModelState> incoming = new ArrayList<>();
            // A message such as "state|5" has no body and yields no models, so the instance is
            // removed below.
            String body = parts.length > 2 ? parts[2] : "";
            for (String part : body.split(";")) {
                if (part.isBlank()) {
                    continue;
                }
                // Each entry is split from the right. The last colon starts the animation list,
                // the previous one starts the scale, and the rest is the id, so ids may contain
                // colons. For "ns:box:1.5:walk@2" the id is "ns:box", the scale is 1.5 and the
                // animations are "walk@2".
                int lastColon = part.lastIndexOf(':');
                int prevColon = lastColon > 0 ? part.lastIndexOf(':', lastColon - 1) : -1;
                // The animation field is required even if empty: "box:1.5" has only one colon and
                // is skipped, while "box:1.5:" is accepted. prevColon of 0 means an empty id,
                // which is skipped too.
                if (prevColon <= 0) {
                    continue; // нужны id:scale
                }
                String modelId = part.substring(0, prevColon).trim().toLowerCase(Locale.ROOT);
                double scale = Double.parseDouble(part.substring(prevColon + 1, lastColon).trim());
                RigState.ModelState modelState = null;
                // Lookups search the previous model list, which is why incoming is built before
                // state.models is cleared.
                for (RigState.ModelState existing : state.models) {
                    if (existing.id.equals(modelId)) {
                        modelState = existing;
                    }
                }
                if (modelState == null) {
                    modelState = new RigState.ModelState(modelId, scale);
                }
                // Масштаб обновляется и у уже существующей модели.
                modelState.scale = scale;
                // getModel may return null while the model loads, and applyAnimations then samples
                // weights without animation data. Naming a new id here is also what triggers its
                // background load.
                RigState.applyAnimations(modelState, part.substring(lastColon + 1), now, getModel(modelId));
                incoming.add(modelState);
            }
            // Существующие ModelState переиспользуются, чтобы не терять состояние их треков.
            state.models.clear();
            state.models.addAll(incoming);
            if (state.models.isEmpty()) {
                INSTANCES.remove(id);
            }
            return;
        }
        // tint / light / hidden / body / cfg: точечное обновление существующего инстанса.
        RigState state = INSTANCES.get(id);
        if (state != null) {
            // The message is split again with limit -1 so trailing empty fields survive:
            // "light|7|" yields three parts, and the empty level resets light to -1. The entity's
            // current yaw is read first so a body lerp can start from the present pose.
            applyCommand(state, type, message.split("\\|", -1), System.nanoTime(), getEntityYaw(id, state));
        }
    }

    /**
     * Применяет tint/light/hidden/body/cfg к состоянию. См. протокол в заголовке класса.
     */
    static void applyCommand(RigState state, String type, String[] parts, long now, double currentEntityYaw) {
        switch (type) {
            case "tint" -> {
                if (parts.length >= 4) {
                    String model = parts[2].trim().toLowerCase(Locale.ROOT);
                    String hex = parts[3].trim();
                    // -1 means no tint. The mask keeps the low 24 bits, so "12FF8000" becomes
                    // 0xFF8000; hex values above 7FFFFFFF throw.
                    int rgb = (hex.isEmpty() || hex.equals("-")) ? -1 : Integer.parseInt(hex, 16) & 0xFFFFFF;
                    for (RigState.ModelState modelState : state.models) {
                        // "*" applies to every model, otherwise only to the model whose id matches
                        // after lower-casing.
                        if (model.equals("*") || modelState.id.equals(model)) {
                            modelState.tint = rgb;
                        }
                    }
                }
            }
            case "light" -> {
                if (parts.length >= 3) {
                    String hex = parts[2].trim();
                    // The level is parsed as decimal, not hex.
                    state.light = (hex.isEmpty() || hex.equals("-")) ? -1 : Integer.parseInt(hex);
                }
            }
            case "hidden" -> {
                if (parts.length >= 3) {
                    // An unknown model id is ignored. The new set replaces the previous one, and
                    // an empty or missing field clears it.
                    RigState.ModelState modelState = state.findModel(parts[2].trim().toLowerCase(Locale.ROOT));
                    if (modelState != null) {
                        modelState.setHidden(parseSet(parts.length > 3 ? parts[3] : ""));
                    }
                }
            }
            case "body" -> {
                // Пустой или "-" yaw возвращает слежение тела за сущностью; lock — 4-е поле.
                if (parts.length >= 3) {
                    String yawStr = parts[2].trim();
                    // Only an exact "1" locks; any other value or a missing field unlocks.
                    boolean lock = parts.length > 3 && parts[3].trim().equals("1");
                    Double yaw = (yawStr.isEmpty() || yawStr.equals("-")) ? null : Double.valueOf(yawStr);
                    state.setBodyTarget(yaw, lock, now, currentEntityYaw);
                }
            }
            case "cfg" -> {
                if (parts.length >= 3) {
                    // The yaw offset is parsed first, so an invalid value throws before any head
                    // set changes.
                    state.yawOffset = Float.parseFloat(parts[2].trim());

                    // Наборы костей-«голов» по моделям: m:h1,h2;...
                    if (parts.length >= 4) {
                        for (String entry : parts[3].split(";")) {
                            // An entry like "m:" gives an empty set, which in RigState disables
                            // the h_/hi_ name-prefix fallback, so no bone counts as a head.
                            int c = entry.lastIndexOf(':');
                            if (c <= 0) {
                                continue;
                            }
                            RigState.ModelState modelState = state.findModel(entry.substring(0, c).trim().toLowerCase(Locale.ROOT));
                            if (modelState != null) {
                                modelState.setHeads(parseSet(entry.substring(c + 1)));
                            }
                        }
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Entries are trimmed and lower-cased, blanks are skipped and duplicates collapse; an empty
     * string yields an empty set.
     */
    private static Set<String> parseSet(String s) {
        Set<String> out = new HashSet<>();
        for (String part : s.split(",")) {
            if (!part.isBlank()) {
                out.add(part.trim().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /**
     * Текущий yaw сущности для поворота тела; если сущности нет в мире —
     * последний заданный таргет тела.
     */
    private static double getEntityYaw(int id, RigState state) {
        // level is null when no world is loaded; the yaw then falls back to bodyTo.
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(id);
        return entity != null ? entity.getYRot() : state.bodyTo;
    }

    /** Сброс всех инстансов. */
    public static void clearInstances() {
        INSTANCES.clear();
    }

    // ── Кеш моделей и текстур ──────────────────────────────────────────────────

    /**
     * Модель по id; null, пока она грузится в фоне или если загрузка не удалась.
     */
    static BlockbenchModel getModel(String id) {
        // The entry is stored before loading starts, so calls made while it loads do not start a
        // second load. An entry that failed stays cached with a null model and is not retried
        // until invalidateModels clears the map.
        ModelEntry entry = MODELS.get(id);
        if (entry == null) {
            entry = new ModelEntry();
            MODELS.put(id, entry);
            // The current generation is passed along so the completion stage can detect a reload
            // that happened in between.
            loadModel(id, entry, generation);
        }
        return entry.model;
    }

    /** Текстуры модели по индексу текстуры из bbmodel (либо null). */
    static net.minecraft.resources.Identifier[] getTextures(String id) {
        ModelEntry entry = MODELS.get(id);
        // Null until the model is published; single slots are null for textures without PNG data.
        return entry == null ? null : entry.textures;
    }

    private static void loadModel(String id, ModelEntry entry, int gen) {
        Minecraft minecraft = Minecraft.getInstance();
        Identifier modelFile = Identifier.fromNamespaceAndPath("knglcraft", "rigs/" + id + ".bbmodel");
        ResourceManager resources = minecraft.getResourceManager();
        CompletableFuture
                .supplyAsync(() -> {
                    try {
                        byte[] data = null;
                        Optional<Resource> resource = resources.getResource(modelFile);
                        if (resource.isPresent()) {
                            try (InputStream in = resource.get().open()) {
                                data = in.readAllBytes();
                            }
                        } else if (DEV_DIR != null) {
                            Path path = Path.of(DEV_DIR, id + ".bbmodel");
                            if (Files.exists(path)) {
                                data = Files.readAllBytes(path);
                            }
                        }
                        // A missing file yields null, which the completion stage records as a
                        // failure.
                        if (data == null) {
                            return null;
                        }
                        long start = System.nanoTime();
                        BlockbenchModel model = BlockbenchModel.fromBytes(id, data);
                        NativeImage[] images = new NativeImage[model.textures.size()];
                        try {
                            for (int index = 0; index < images.length; index++) {
                                byte[] png = model.textures.get(index).png();
                                if (png != null) {
                                    images[index] = NativeImage.read(png);
                                }
                            }
                        } catch (Exception exception) {
                            for (NativeImage image : images) {
                                if (image != null) {
                                    image.close();
                                }
                            }
                            throw exception;
                        }
                        LOGGER.info("[Rig] loaded {}: {} bones, {} quads, {} animations in {} ms",
                                id, model.bones.size(), model.quads, model.animations.size(),
                                (System.nanoTime() - start) / 1_000_000L);
                        // Index 0 holds the model and index 1 the decoded images.
                        return new Object[]{model, images};
                    } catch (Exception exception) {
                        LOGGER.warn("[Rig] cannot load model {}", id, exception);
                        return null;
                    }
                }, Util.backgroundExecutor())
                .thenAcceptAsync(result -> {
                    // The result is stale if the generation moved on or if the map now holds a
                    // different entry for this id. Either way the images never reach a
                    // DynamicTexture, so they must be closed here.
                    if (gen != generation || MODELS.get(id) != entry) {
                        // Тем временем был релоад ресурсов — результат устарел,
                        // освобождаем заранее декодированные текстуры.
                        if (result != null) {
                            for (NativeImage image : (NativeImage[]) result[1]) {
                                if (image != null) {
                                    image.close();
                                }
                            }
                        }
                        return;
                    }
                    if (result == null) {
                        // The entry stays cached with a null model, so getModel keeps returning
                        // null without starting another load.
                        entry.failed = true; // файла нет или он битый
                        return;
                    }
                    BlockbenchModel model = (BlockbenchModel) result[0];
                    NativeImage[] images = (NativeImage[]) result[1];
                    Identifier[] textures = new Identifier[images.length];
                    for (int index = 0; index < images.length; index++) {
                        if (images[index] == null) {
                            continue;
                        }
                        // Each texture gets the id knglcraft:rig_mod/<id>_<index>; slot copies the
                        // index so the lambda can capture it.
                        textures[index] = Identifier.fromNamespaceAndPath("knglcraft", "rig_mod/" + id + "_" + index);
                        int slot = index;
                        // The NativeImage goes into the DynamicTexture registered with the texture
                        // manager, and invalidateModels releases it by the same identifier.
                        minecraft.getTextureManager().register(textures[index],
                                new DynamicTexture(() -> "rig " + id + " #" + slot, images[slot]));
                    }
                    // Модель публикуется последней: к её появлению текстуры уже зарегистрированы.
                    entry.textures = textures;
                    entry.model = model;
                }, minecraft);
    }

    /** Релоад ресурсов: все загруженные текстуры рига выгружаются, кеш сбрасывается. */
    static void invalidateModels() {
        // The generation is bumped before anything else, so loads still in flight compare against
        // the new value and discard their results.
        generation++;
        Minecraft minecraft = Minecraft.getInstance();
        for (ModelEntry entry : MODELS.values()) {
            if (entry.textures != null) {
                for (Identifier texture : entry.textures) {
                    if (texture != null) {
                        // Entries still loading have null textures here; their decoded images are
                        // closed by the stale check when the load completes.
                        minecraft.getTextureManager().release(texture);
                    }
                }
            }
        }
        // After clearing, the next getModel for any id creates a fresh entry and loads it again.
        MODELS.clear();
    }

    /**
     * model is volatile and written only after textures, so a reader that sees the model can also
     * see its texture ids.
     */
    static final class ModelEntry {
        volatile BlockbenchModel model;
        net.minecraft.resources.Identifier[] textures;
        boolean failed;
    }
}
