/*
 * Holds the client-side skill bar state that the server feeds in, merges server-pushed settings
 * with the player's local edits, and draws an editor preview. Incoming JSON passes through
 * applyState into the volatile snapshot and settings, and the getters serve these to the overlay
 * and the renderer. On each call, tick opens the editor for queued edit-key clicks and checks each
 * slot's cooldown end time against WATCH to record a ready-flash time and maybe play a chime.
 * saveSettings, resetSettings and toggleHidden change settings locally, stamp localEditAt and send
 * a JSON body, so server echoes inside ECHO_MS cannot overwrite the edit.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * İstemci-taraflı beceri çubuğu durumu: payload alımı, snapshot ve ayarlar,
 * düzenleme tuşu, hazır olma flaşı/sesi ve {@link HudEditorScreen} ayarlarının
 * sunucuya gönderilmesi.
 */
@Environment(EnvType.CLIENT)
public final class SkillBarController {

    /**
     * applyState accepts pushed settings only when more than this many ms have passed, and
     * applySettings rejects at this many or fewer, so both ignore settings arriving exactly 600 ms
     * after an edit.
     */
    static final long ECHO_MS = 600L;
    /**
     * Null until the first payload that parses and again after reset; readers copy it into a local
     * once, so one call works on a single snapshot.
     */
    private static volatile HudSnapshot state;
    private static volatile SkillBarSettings settings = new SkillBarSettings();
    /**
     * Set by the first accepted snapshot and cleared only by reset; isComboBannerHidden depends on
     * it.
     */
    private static volatile boolean received;
    /**
     * Wall-clock time of the last onManaUpdate; 0 means none has arrived, a case getMana handles
     * separately.
     */
    private static volatile long manaAt;
    /** Oyuncunun en son yerel ayar düzenlemesi; ECHO_MS içinde sunucudan gelen ayarlar yok sayılır. */
    private static volatile long localEditAt;
    /**
     * A plain HashMap, unlike FLASH: only tick and the task that reset queues through mc.execute
     * touch it.
     */
    private static final Map<String, Long> WATCH = new HashMap<>();   // combo -> gözlenen endAt
    /**
     * Concurrent because reset clears it directly and renderer callbacks read it through
     * getFlashTime.
     */
    private static final Map<String, Long> FLASH = new ConcurrentHashMap<>();  // combo -> son flaş zamanı
    private static volatile KeyLabels.KeyBindings keys;   // önbelleklenmiş tuş adları
    /**
     * Time keys was built; currentKeyNames rebuilds the cache once this is 1000 ms old.
     */
    private static volatile long keysAt;
    /**
     * Stays null until registerEditKey runs, which is why tick checks it.
     */
    public static KeyMapping editKey;

    /** Önizlemede sığan en büyük ölçek 2.0'dan 0.5'e doğru denenir. */
    private static final float[] PREVIEW_SCALES = {2.0f, 1.5f, 1.25f, 1.0f, 0.75f, 0.5f};

    private SkillBarController() {
    }

    public static void registerPayloads() {
        // The payload type has to be registered before registerReceivers attaches a handler for
        // it.
        PayloadTypeRegistry.clientboundPlay().register(SkillBarPayload.ID, SkillBarPayload.CODEC);
    }

    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(SkillBarPayload.ID,
                (payload, ctx) -> applyState(payload.json(), System.currentTimeMillis()));
    }

    public static void registerEditKey(KeyMapping.Category category) {
        // Key code -1 leaves the mapping unbound until the player assigns a key.
        editKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.skillbar_edit", InputConstants.Type.KEYSYM, -1, category));
    }

    /**
     * Volatile fields are cleared at once, while WATCH and the icon cache are cleared in a task
     * queued on the client thread.
     */
    public static void reset() {
        state = null;
        settings = new SkillBarSettings();
        received = false;
        manaAt = 0;
        localEditAt = 0;
        FLASH.clear();
        keys = null;
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            WATCH.clear();
            SkillIconCache.clearCache();
        });
    }

    /** S2C snapshot'ını işler. */
    static void applyState(String json, long now) {
        HudSnapshot snapshot = HudSnapshot.parse(json, now);
        // A payload that fails to parse leaves the previous snapshot and settings untouched.
        if (snapshot == null) {
            return;
        }
        state = snapshot;
        received = true;
        SkillBarSettings push = snapshot.settings;
        // The snapshot is always replaced, but its settings are taken only outside the echo
        // window: with localEditAt=10000, now=10500 keeps the local settings and now=10700 adopts
        // the pushed ones.
        if (push != null && now - localEditAt > ECHO_MS) {
            settings = push;
        }
    }

    public static void applySettings(JsonObject json) {
        // Uses its own clock rather than the snapshot's receive time; a null object is ignored as
        // well.
        if (json == null || System.currentTimeMillis() - localEditAt <= ECHO_MS) {
            return;
        }
        settings = SkillBarSettings.fromJson(json);
    }

    public static void onManaUpdate() {
        manaAt = System.currentTimeMillis();
    }

    public static HudSnapshot getState() {
        return state;
    }

    public static SkillBarSettings getSettings() {
        return settings;
    }

    public static boolean hasReceivedState() {
        return received;
    }

    /**
     * Once the skill bar has taken over and is switched on, its chain chip shows the open combo, so
     * the separate combo banner is hidden.
     */
    public static boolean isComboBannerHidden() {
        return received && settings.enabled;
    }

    /** Snapshot'taki mana daha tazeyse onu, değilse PlayerCharacter'daki manayı döndürür; hiçbiri yoksa -1. */
    public static int getMana() {
        HudSnapshot now = state;
        PlayerCharacter stats = KnglCraftHudMod.getClientStats();
        // The snapshot wins when it carries mana and no mana update has come in, or when it
        // arrived at or after that update. With manaAt=5000 and receivedAt=4800, the value comes
        // from PlayerCharacter.
        if (now != null && now.mana >= 0 && (manaAt == 0 || now.receivedAt >= manaAt)) {
            return now.mana;
        }
        // Used when the snapshot lacks mana or is older than the last mana update.
        if (manaAt > 0 && stats != null) {
            return stats.getCurrentMana();
        }
        // Gives -1 without a snapshot; otherwise it gives the snapshot's value, even if that is
        // negative or older than the last update.
        return now == null ? -1 : now.mana;
    }

    public static long getFlashTime(String combo) {
        // 0 means this combo has never flashed.
        return FLASH.getOrDefault(combo, 0L);
    }

    public static String getLevelLabel(int level) {
        // Level 3 becomes the translated abbreviation followed by ".3".
        return Localization.translate("SV||seviye kısaltması") + "." + level;
    }

    public static boolean isTurkishLocale() {
        String code = Localization.getCode();
        // A missing locale code counts as Turkish; "tr_tr" gives true, "en_us" false.
        return code == null || code.startsWith("tr");
    }

    public static String resolveKeyLabel(HudSnapshot.Slot slot) {
        // The label from the player's current bindings takes priority, and the slot's own key text
        // is used only when bindingLabel returns null.
        String bound = KeyLabels.bindingLabel(slot.combo(), currentKeyNames());
        return bound != null ? bound : slot.key();
    }

    /** Tuş adları 1 s önbelleklenir. */
    static KeyLabels.KeyBindings currentKeyNames() {
        long now = System.currentTimeMillis();
        KeyLabels.KeyBindings cached = keys;
        // With keysAt=1000, calls up to 1999 reuse the cache and a call at 2000 rebuilds it.
        if (cached != null && now - keysAt < 1000) {
            return cached;
        }
        Options opts = Minecraft.getInstance().options;
        if (opts == null) {
            // Returns without caching, so the next call tries again.
            return null;
        }
        String left = Localization.translate("Sol||fare");
        String right = Localization.translate("Sağ||fare");
        String middle = Localization.translate("Orta||fare");
        // Argument order follows the KeyBindings constructor: sneak, drop, swap offhand, forward,
        // attack, use.
        KeyLabels.KeyBindings kb = new KeyLabels.KeyBindings(
                keyNameFor(opts.keyShift, left, right, middle),
                keyNameFor(opts.keyDrop, left, right, middle),
                keyNameFor(opts.keySwapOffhand, left, right, middle),
                keyNameFor(opts.keyUp, left, right, middle),
                keyNameFor(opts.keyAttack, left, right, middle),
                keyNameFor(opts.keyUse, left, right, middle));
        keys = kb;
        keysAt = now;
        return kb;
    }

    private static String keyNameFor(KeyMapping mapping, String left, String right, String middle) {
        if (mapping == null) {
            return null;
        }
        try {
            // Passes the saved key identifier and its display name to keyLabel, together with the
            // translated mouse button words.
            return KeyLabels.keyLabel(mapping.saveString(),
                    mapping.getTranslatedKeyMessage().getString(), left, right, middle);
        } catch (RuntimeException e) {
            return null;   // okunamayan bir tuş diğerlerini bozmaz
        }
    }

    /** HUD çizimi için çizim seçenekleri. */
    public static SkillBarRenderer.SkillBarOptions buildRenderParams(SkillBarSettings cfg, float alpha) {
        // The live HUD animates preparations, while the editor preview in render passes false.
        return new SkillBarRenderer.SkillBarOptions(
                cfg.keys, cfg.readyFlash, cfg.manaWarn, isTurkishLocale(), getMana(), alpha,
                SkillBarController::getFlashTime, SkillBarController::resolveKeyLabel,
                /* animatePreparations */ true);
    }

    /**
     * Düzenleyici önizlemesi: ribonu verilen alanda ortalar. "cfg.enabled" kapalıyken de soluk olarak görünür kalır.
     */
    public static void render(GuiGraphicsExtractor gg, int x, int y, int width, int height) {
        HudSnapshot snapshot = state;
        SkillBarSettings conf = settings;
        if (snapshot == null) {
            return;
        }
        List<HudSnapshot.Slot> slots = snapshot.visibleSlots(conf);
        if (slots.isEmpty()) {
            return;
        }
        int ribbonW = HudLayout.lineWidth("h", slots.size());
        // Fitting uses a height of 23, but the frame below is built 20 tall.
        int ribbonH = 23;
        // The smallest scale is the fallback when none fits.
        float scale = PREVIEW_SCALES[PREVIEW_SCALES.length - 1];
        // Example: ribbonW=120 and width=200 reject 2.0 (240 > 196) and take 1.5 (180 ≤ 196),
        // provided height is at least 39 (23 × 1.5 = 34.5).
        for (float s : PREVIEW_SCALES) {
            if (ribbonW * s <= width - 4 && ribbonH * s <= height - 4) {
                scale = s;
                break;
            }
        }
        // With the numbers above, originX = x + round((200 - 180) / 2) = x + 10.
        int originX = x + Math.round((width - ribbonW * scale) / 2f);
        int originY = y + Math.round((height - ribbonH * scale) / 2f);
        HudLayout.Frame frame = new HudLayout.Frame(originX, originY, ribbonW * scale, 20.0f * scale, scale);
        // A disabled bar is drawn at alpha 0.45, with preparation animation turned off.
        SkillBarRenderer.SkillBarOptions params = new SkillBarRenderer.SkillBarOptions(
                conf.keys, conf.readyFlash, conf.manaWarn, isTurkishLocale(), getMana(),
                conf.enabled ? 1.0f : 0.45f, SkillBarController::getFlashTime,
                SkillBarController::resolveKeyLabel, /* animatePreparations */ false);
        SkillBarRenderer.drawBar(gg, Minecraft.getInstance().font, snapshot, slots,
                HudLayout.makeCells(frame, "h", slots.size()).cells(),
                params, System.currentTimeMillis(), gg.guiWidth(), gg.guiHeight());
    }

    // ---- düzenleme tuşu + hazır olma flaşı ----

    public static void tick(Minecraft mc) {
        if (editKey != null) {
            // Drains every queued click, but opens the editor only when no screen is open and a
            // player exists.
            while (editKey.consumeClick()) {
                if (mc.gui.screen() == null && mc.player != null) {
                    mc.gui.setScreen(new HudEditorScreen(null));
                }
            }
        }
        HudSnapshot now = state;
        if (now == null) {
            // Dropping all watches here means cooldowns seen before the snapshot went away will
            // not flash later.
            WATCH.clear();
            return;
        }
        long t = System.currentTimeMillis();
        Set<String> seen = new HashSet<>();
        for (HudSnapshot.Slot slot : now.slots) {
            seen.add(slot.combo());
            Long prev = WATCH.get(slot.combo());
            // A learned slot that is still cooling records its end time and waits.
            if (slot.learned() && slot.cooling(t)) {
                WATCH.put(slot.combo(), slot.endAt());
                continue;
            }
            // A slot never seen cooling has no transition to report.
            if (prev == null) {
                continue;
            }
            WATCH.remove(slot.combo());
            // The flash is backdated to the recorded end when that end passed less than 500 ms
            // ago: prev=10000 and t=10200 give 10000, t=10700 gives 10700, and prev=12000
            // (cooldown ended early) gives t.
            long flashAt = prev <= t && t - prev < 500 ? prev : t;
            FLASH.put(slot.combo(), flashAt);
            if (shouldPlaySound(mc, now, slot)) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME.value(), 1.5f, 0.35f));
            }
        }
        // Forgets combos that are no longer in the snapshot.
        WATCH.keySet().retainAll(seen);
    }

    private static boolean shouldPlaySound(Minecraft mc, HudSnapshot snapshot, HudSnapshot.Slot slot) {
        SkillBarSettings conf = settings;
        // The chime needs every condition: sound and bar enabled, slot shown, player present, not
        // in the character stage, not talking, and visible for the current weapon and combat
        // state.
        return conf.readySound
                && conf.enabled
                && conf.isShown(slot.combo())
                && mc.player != null
                && !KnglCraftHudMod.isInCharacterStage()
                && !snapshot.talking
                && conf.isVisibleNow(snapshot.holdingWeapon, snapshot.inCombat);
    }

    // ---- ayar kaydetme ----

    public static void saveSettings(SkillBarSettings draft) {
        // Normalizing first makes the diff compare normalized values; settings then holds a copy
        // rather than draft itself, even when nothing changed.
        draft.normalize();
        JsonObject changed = draft.diff(settings);
        settings = draft.copy();
        if (changed.size() == 0) {
            return;
        }
        // Stamped before sending, so the server's echo of this change is ignored.
        localEditAt = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("op", "skillbar");
        body.add("values", changed);
        sendSettings(body);
    }

    /**
     * Always sends, with no diff check.
     */
    public static void resetSettings() {
        settings = new SkillBarSettings();
        localEditAt = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("op", "skillbar");
        body.addProperty("resetSkillBar", true);
        sendSettings(body);
    }

    /** Yuvanın gizliliğini değiştirir; son görünür yuva gizlenemiyorsa {@code false} döner. */
    public static boolean toggleHidden(String combo) {
        // Works on a copy, so a refused toggle leaves settings unchanged.
        SkillBarSettings updated = settings.copy();
        if (updated.hidden.contains(combo)) {
            updated.hidden.remove(combo);
        } else {
            // Hiding the last shown slot is refused, and so is any hide before a snapshot exists.
            if (!hasOtherEnabledSlot(updated, combo)) {
                return false;
            }
            updated.hidden.add(combo);
        }
        saveSettings(updated);
        return true;
    }

    /** Verilen combo dışında görünür en az bir yuva kalıyor mu. */
    public static boolean hasOtherEnabledSlot(SkillBarSettings candidate, String combo) {
        HudSnapshot now = state;
        if (now == null) {
            return false;
        }
        int others = 0;
        // Counts the snapshot's slots that stay shown under candidate, excluding combo itself.
        for (HudSnapshot.Slot otherSlot : now.slots) {
            if (candidate.isShown(otherSlot.combo()) && !otherSlot.combo().equals(combo)) {
                others++;
            }
        }
        return others > 0;
    }

    private static void sendSettings(JsonObject body) {
        try {
            // Send failures are swallowed; the local settings change stays in effect.
            ClientPlayNetworking.send(new SettingsPayload(body.toString()));
        } catch (Exception ignored) {
            // gönderim hatası yok sayılır
        }
    }
}
