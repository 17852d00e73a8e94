/*
 * Adds a market price line to item tooltips from a cached map of lowest prices. loadBinPrices
 * replaces that cache from a JSON object of item key to number. The callback installed by
 * registerTooltips derives each stack's key with getItemKey and drops earlier market lines. It
 * then adds an economy header if none is present, and appends either the cached price or, for
 * custom items with no price, a "no listing" value. The cache is a ConcurrentHashMap shared by
 * these static methods.
 */
package net.telnolix.hud.overlay;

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
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

@Environment(EnvType.CLIENT)
public final class MarketTooltips {

    private static final Gson GSON = new Gson();
    private static final Map<String, Double> BIN_PRICES = new ConcurrentHashMap<>();

    /**
     * US symbols fix the output format regardless of client locale: 1234.5 becomes "1,234.50".
     */
    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));

    private MarketTooltips() {}

    /**
     * Each call registers another callback, so this should run once.
     */
    public static void registerTooltips() {
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipFlag, lines) -> {
            if (stack == null || stack.isEmpty()) return;

            String itemKey = getItemKey(stack);
            if (itemKey == null) return;

            // Lines containing these labels are removed first, so a line from an earlier pass is
            // not shown twice.
            lines.removeIf(line -> {
                String text = line.getString();
                return text.contains("Pazar En Düşük") || text.contains("Pazar Tabanı") || text.contains("Pazarda İlan Yok");
            });
            
            // An existing header is recognised by its translated text or the literal Turkish
            // heading, so a second header is not added.
            String economyText = Component.translatable("knglcraft.tooltip.economy").getString();
            boolean alreadyHasEconomyHeader = false;
            for (Component line : lines) {
                String text = line.getString();
                if (text.contains(economyText) || text.contains("DEĞER & EKONOMİ")) {
                    alreadyHasEconomyHeader = true;
                    break;
                }
            }
            
            Double binPrice = BIN_PRICES.get(itemKey);
            // A zero or negative price is treated like no price.
            if (binPrice != null && binPrice > 0) {
                if (!alreadyHasEconomyHeader) {
                    lines.add(Component.empty());
                    lines.add(Component.translatable("knglcraft.tooltip.economy").withStyle(ChatFormatting.DARK_GRAY));
                }
                
                MutableComponent priceComp = Component.literal("$" + CURRENCY_FORMAT.format(binPrice)).withStyle(ChatFormatting.YELLOW);
                lines.add(Component.translatable(LOWEST, priceComp).withStyle(ChatFormatting.GRAY));
            } else if (isCustomItem(stack)) {
                if (!alreadyHasEconomyHeader) {
                    lines.add(Component.empty());
                    lines.add(Component.translatable("knglcraft.tooltip.economy").withStyle(ChatFormatting.DARK_GRAY));
                }
                    
                MutableComponent priceComp = Component.translatable("knglcraft.tooltip.no_listing").withStyle(ChatFormatting.DARK_GRAY);
                lines.add(Component.translatable(LOWEST, priceComp).withStyle(ChatFormatting.GRAY));
            }
        });
    }

    static final String ECONOMY = "knglcraft.tooltip.economy";
    /**
     * This key takes the price component as its single argument.
     */
    static final String LOWEST = "knglcraft.tooltip.market_lowest";

    /**
     * Null or empty input, or JSON that fails to parse, leaves the cache unchanged. On success
     * null values are dropped and the cache is fully replaced, so keys missing from the new JSON
     * disappear.
     */
    public static void loadBinPrices(String json) {
        if (json == null || json.isEmpty()) return;
        try {
            Map<String, Double> parsed = GSON.fromJson(json,
                    new TypeToken<Map<String, Double>>() {}.getType());
            if (parsed != null) {
                parsed.values().removeIf(v -> v == null);
                BIN_PRICES.clear();
                BIN_PRICES.putAll(parsed);
            }
        } catch (Exception ignored) {}
    }

    public static Double getBinPrice(String itemKey) {
        return itemKey != null ? BIN_PRICES.get(itemKey) : null;
    }

    public static Map<String, Double> getBinPrices() {
        // This is the live cache, not a copy; later loads change what callers see.
        return BIN_PRICES;
    }

    /**
     * Tags are checked in priority order: the custom item id, then the weapon id with a "weapon:"
     * prefix, the armor id with "armor:", and the trash loot id. Otherwise the key is "material:"
     * plus the registry path, so a diamond gives "material:diamond" with the namespace dropped.
     */
    public static String getItemKey(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd != null) {
            // Reads work on a copy of the tag, so the stack's data is not changed.
            CompoundTag tag = cd.copyTag();
            
            if (tag.contains("telnolix:custom_item_id")) {
                // A present but non-string tag yields "", so the key becomes empty or just its
                // prefix.
                return tag.getStringOr("telnolix:custom_item_id", "").toLowerCase(Locale.ROOT);
            }
            if (tag.contains("telnolix_weapon_id")) {
                return "weapon:" + tag.getStringOr("telnolix_weapon_id", "").toLowerCase(Locale.ROOT);
            }
            if (tag.contains("telnolix_armor_id")) {
                return "armor:" + tag.getStringOr("telnolix_armor_id", "").toLowerCase(Locale.ROOT);
            }
            if (tag.contains("telnolix_trash_loot_id")) {
                return tag.getStringOr("telnolix_trash_loot_id", "").toLowerCase(Locale.ROOT);
            }
        }
        Item vItem = stack.getItem();
        Identifier vKey = BuiltInRegistries.ITEM.getKey(vItem);
        return "material:" + vKey.getPath().toLowerCase();
    }

    /**
     * True only for the custom, weapon and armor id tags; trash loot ids do not count.
     */
    public static boolean isCustomItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd != null) {
            CompoundTag tag = cd.copyTag();
            return tag.contains("telnolix:custom_item_id") || 
                   tag.contains("telnolix_weapon_id") ||
                   tag.contains("telnolix_armor_id");
        }
        return false;
    }
}
