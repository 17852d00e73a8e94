/*
 * Keeps a client-side map from item keys to the lowest BIN price and adds those prices to item
 * tooltips. init registers a tooltip callback; each time a tooltip is built, the callback resolves
 * the stack's key, removes earlier price lines and appends a section header plus a price line.
 * Custom items and equipment with no price get a "no listing" line instead. updatePricesFromJson
 * replaces the map's contents from a JSON object of key to number. The map is concurrent, so price
 * updates and tooltip reads can run on different threads.
 */
package net.telnolix.hud.market;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Synchronizes global BIN items prices and injects them into ItemTooltips on client-side.
 */
@Environment(EnvType.CLIENT)
public final class MarketBinPriceManager {

    private MarketBinPriceManager() {}
    private static final Gson GSON = new Gson();

    // Global cache mapping item keys to lowest active bin price
    private static final Map<String, Double> BIN_PRICES = new ConcurrentHashMap<>();
    /**
     * US symbols fix the separators, so 1234.5 is shown as "1,234.50".
     */
    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));

    public static void init() {
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipType, lines) -> {
            if (stack == null || stack.isEmpty()) return;

            String key = resolveKey(stack);
            if (key == null) return;

            // Remove previously injected price lines so that we refresh them cleanly
            lines.removeIf(line -> {
                String s = line.getString();
                return s.contains("Pazar En Düşük") || s.contains("Pazar Tabanı") || s.contains("Pazarda İlan Yok");
            });

            // Check whether the section header is already present
            boolean injected = false;
            for (Component component : lines) {
                if (component.getString().contains("DEĞER & EKONOMİ")) {
                    injected = true;
                    break;
                }
            }

            Double lowestBin = BIN_PRICES.get(key);
            // Prices of zero or below count as no price.
            if (lowestBin != null && lowestBin > 0) {
                if (!injected) {
                    lines.add(Component.empty());
                    lines.add(Component.literal("§8── DEĞER & EKONOMİ ──"));
                }
                lines.add(Component.literal("§7🏛️ Pazar En Düşük: §e$" + CURRENCY_FORMAT.format(lowestBin)));
            } else {
                // Custom items and equipment without a BIN listing show that nothing is listed
                boolean isCustomOrEquipment = isCustomOrEquipment(stack);
                if (isCustomOrEquipment) {
                    if (!injected) {
                        lines.add(Component.empty());
                        lines.add(Component.literal("§8── DEĞER & EKONOMİ ──"));
                    }
                    lines.add(Component.literal("§7🏛️ Pazar En Düşük: §8Pazarda İlan Yok"));
                }
            }
        });
    }

    /**
     * A blank string, invalid JSON or a JSON null leaves the old prices in place, while "{}"
     * clears them all. Null values are removed first because ConcurrentHashMap rejects null
     * values.
     */
    public static void updatePricesFromJson(String json) {
        if (json == null || json.isEmpty()) return;
        try {
            Map<String, Double> parsed = GSON.fromJson(json, new TypeToken<Map<String, Double>>() {}.getType());
            if (parsed != null) {
                parsed.values().removeIf(v -> v == null);
                BIN_PRICES.clear();
                BIN_PRICES.putAll(parsed);
            }
        } catch (Exception e) {
            // Ignore invalid payloads
        }
    }

    public static Double getLowestPrice(String key) {
        if (key == null) return null;
        return BIN_PRICES.get(key);
    }

    /**
     * Returns the live map, not a copy, so any change through it alters the cache.
     */
    public static Map<String, Double> getAllPrices() {
        return BIN_PRICES;
    }

    /**
     * Keys are checked in a fixed order: the custom item id as is, then the weapon id with a
     * "weapon:" prefix, the armor id with an "armor:" prefix, and the trash loot id. Otherwise the
     * key is "material:" plus the registry path, so stone gives "material:stone". The path drops
     * the namespace, so items from different namespaces with the same path share a key.
     */
    public static String resolveKey(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("telnolix:custom_item_id")) {
                return tag.getStringOr("telnolix:custom_item_id", "").toLowerCase();
            } else if (tag.contains("telnolix_weapon_id")) {
                return "weapon:" + tag.getStringOr("telnolix_weapon_id", "").toLowerCase();
            } else if (tag.contains("telnolix_armor_id")) {
                return "armor:" + tag.getStringOr("telnolix_armor_id", "").toLowerCase();
            } else if (tag.contains("telnolix_trash_loot_id")) {
                return tag.getStringOr("telnolix_trash_loot_id", "").toLowerCase();
            }
        }

        // Vanilla material fallback
        return "material:" + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase();
    }

    /**
     * Trash loot ids are not counted here, so those items never get the "no listing" line.
     */
    public static boolean isCustomOrEquipment(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            return tag.contains("telnolix:custom_item_id") || tag.contains("telnolix_weapon_id") || tag.contains("telnolix_armor_id");
        }
        return false;
    }
}
