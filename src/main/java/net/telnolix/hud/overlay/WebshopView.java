package net.telnolix.hud.overlay;

import java.util.List;
import java.util.Map;

/** The server-rendered webshop page for one player. */
public record WebshopView(
        String title,
        String screen,                // BROWSE | DETAIL | CONFIRM | WAIT | RESULT
        long balance,
        String balanceText,
        List<Category> categories,
        List<Product> products,
        Product detail,               // selected product, null = list only
        Gift gift,                    // pending recipient, null = none
        String confirmText,           // confirmation text
        String afterText,             // line under the confirmation text, may be null
        String note,                  // outcome / prompt line, null when none
        boolean noteOk,
        String empty,
        String topUp,                 // line under the category list
        Map<String, String> labels) {

    /**
     * "on" marks the selected category.
     */
    public record Category(String name, boolean on) {}
    /**
     * qty is the chosen amount, at most max. total and totalText are server-computed for that
     * amount; the screen shows totalText and never multiplies itself.
     */
    public record Product(String id, String name, String description, long price,
                          String priceText, int max, boolean giftable, int qty,
                          long total, String totalText) {}
    /**
     * character is optional; when null only the recipient name is shown.
     */
    public record Gift(String to, String character, String message) {}

    /** Label by key, falling back to the supplied default. */
    public String label(String key, String fallback) {
        // A missing map or missing key both yield the fallback. A key mapped to null also falls
        // back.
        String value = labels == null ? null : labels.get(key);
        return value == null ? fallback : value;
    }
}
