/*
 * Holds the editing state for one package's settings form and draws it as scrollable, foldable
 * sections of fields and nested lists. A `PropsForm` loaded through `loadData` supplies the schema
 * and a values object that is copied twice: `original` stays fixed and `values` is edited. Every
 * change goes through `recordEdit`, which snapshots `values` for undo and redo before mutating it.
 * Each `render` pass validates the whole form, records the view and menu geometry that the scroll
 * and key handlers read later, and registers click and tooltip areas with the `Host`. At most one
 * text edit or one dropdown is active at a time. Both share the host's single `EditBox`.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Paket ayarları görünümü — panelin durumu ve çizim kodu burada yaşar.
 *
 * Ekran olayları buraya iletir; tıklama/ipucu alanları, düğme çizimi, ses ve
 * yazı kutusu kancalar (host) üzerinden ekrandan gelir.
 *
 * Metinler ekranın çeviri sarmalayıcısından geçer.
 */
@Environment(EnvType.CLIENT)
final class PackageSettingsPanel {

    /** Satır, kutu, girinti ve en büyük genişlik ölçüleri; geri alma geçmişinin boyu. */
    static final int ROW = 18;
    static final int BOX_H = 14;
    static final int INDENT = 10;
    static final int MAX_W = 540;
    static final int HISTORY = 100;

    /**
     * Supplies the font, the edit box, button drawing, text wrapping, sound, and the click and
     * tooltip areas that the screen uses for hit-testing.
     */
    private final Host host;

    /** Şema ve ayar değerleri. Veri yoksa null. */
    PropsForm data;
    /** Yüklendiğindeki değerler; değişiklik ve sıfırlama buna göre bakılır. */
    JsonObject original;
    /** Canlı düzenleme durumu. */
    JsonObject values;

    /**
     * Both stacks keep their newest snapshot at the head (`push`/`pop`), so the tail holds the
     * oldest entry that gets trimmed. Each entry is a deep copy of the whole values object.
     */
    private final Deque<JsonObject> undo = new ArrayDeque<>();
    private final Deque<JsonObject> redo = new ArrayDeque<>();
    /** Katlı bölümler (varsayılan: açık). */
    private final Set<String> folded = new HashSet<>();
    /** Genişletilmiş liste öğeleri (yol anahtarı). */
    private final Set<String> open = new HashSet<>();
    /** Sunucunun notları (yol → mesaj), yerinde gösterilmek için. */
    final Map<String, String> serverProblems = new HashMap<>();

    /// Düzenleme modu — en çok bir alan düzenlenir. EditBox ekrandan gelir.
    private String editPath;
    private PropsForm.Field editField;

    /// Açılır menü.
    private String pickPath;
    private PropsForm.Field pickField;
    /**
     * Index into the current `filteredOptions()` list. It is reset to 0 whenever the search text
     * changes.
     */
    private int pickSel;
    /**
     * Menu scroll offset in pixels, with 12 px per option row.
     */
    private double pickScroll;
    /**
     * Search text seen on the previous picker render. A difference means the user typed, so
     * selection and scroll restart from the top.
     */
    private String lastQuery = "";

    /// Gövdenin kaydırması ve son çizimdeki içerik yüksekliği.
    private double scroll;
    /**
     * Unscrolled height of the body drawn on the last frame. It bounds `scroll` in `handleScroll`
     * and sizes the scrollbar.
     */
    private int contentH;
    /** Son çizimin görünüm dörtgeni — kaydırma tekerleği kime ait ona bundan bakılır. */
    private int vx, vy, vw, vh;
    /** Son çizimin açılır menü geometrisi — tekerlek ve ok tuşları için. */
    private int pickX, pickY, pickW, pickH;

    PackageSettingsPanel(Host host) {
        this.host = host;
    }

    /**
     * Replaces the form and drops history, server notes and any active edit or menu. Expanded list
     * items and scroll position survive only when the new form has the same id as the previous
     * one, for example when the same package is loaded again. Folded sections are never cleared
     * here.
     */
    void loadData(PropsForm form) {
        boolean sameId = data != null && java.util.Objects.equals(data.id(), form.id());
        data = form;
        // Two independent deep copies, so editing `values` can never alter `original`, which the
        // reset and change-marker logic compare against.
        original = form.values().deepCopy();
        values = form.values().deepCopy();
        undo.clear();
        redo.clear();
        serverProblems.clear();
        // `cancelEdit` rather than `commitEdit`, because the pending text belongs to the form
        // being replaced.
        cancelEdit();
        pickPath = null;
        if (!sameId) {
            open.clear();
            scroll = 0;
        }
    }

    /**
     * Clears everything tied to a form except `folded`, which is keyed by section title and so
     * persists between forms.
     */
    void unloadData() {
        data = null;
        original = values = null;
        undo.clear();
        redo.clear();
        serverProblems.clear();
        cancelEdit();
        pickPath = null;
        open.clear();
        scroll = 0;
    }

    String getDataId() {
        return data == null ? null : data.id();
    }

    boolean hasChanges() {
        // Structural JSON equality. An edit that is later typed back to its loaded value counts as
        // unchanged again.
        return values != null && !values.equals(original);
    }

    boolean canUndo() {
        return !undo.isEmpty();
    }

    boolean canRedo() {
        return !redo.isEmpty();
    }

    // ===== Geçmiş =====

    private void recordEdit(Runnable mutate) {
        // The snapshot is taken before `mutate` runs, so popping it restores the state from just
        // before this change.
        undo.push(values.deepCopy());
        // Caps history at `HISTORY` entries by dropping the oldest snapshots from the tail.
        while (undo.size() > HISTORY) {
            undo.removeLast();
        }
        // Any new edit invalidates the redo branch, as in a linear undo history.
        redo.clear();
        mutate.run();
    }

    void undo() {
        // Pending edit-box text is committed first, so it becomes its own undo step. That step is
        // then the one undone here.
        commitEdit();
        if (undo.isEmpty()) {
            return;
        }
        // The current state moves onto the redo stack before being replaced, so redo can return to
        // it. `redo` mirrors this in the other direction.
        redo.push(values.deepCopy());
        values = undo.pop();
        host.playSound(0.9F);
    }

    void redo() {
        commitEdit();
        if (redo.isEmpty()) {
            return;
        }
        undo.push(values.deepCopy());
        values = redo.pop();
        host.playSound(1.1F);
    }

    void resetValues() {
        commitEdit();
        if (!hasChanges()) {
            return;
        }
        // Goes through `recordEdit`, so a reset is itself undoable. It only runs when something
        // differs from `original`.
        recordEdit(() -> values = original.deepCopy());
        serverProblems.clear();
    }

    /** Kaydedilemeyen ayarların sunucu nedenleri: { path, message } dizisi. */
    void applyServerProblems(JsonArray problems) {
        serverProblems.clear();
        if (problems == null) {
            return;
        }
        for (JsonElement element : problems) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject problem = element.getAsJsonObject();
            serverProblems.put(
                    problem.has("path") ? problem.get("path").getAsString() : "",
                    problem.has("message") ? problem.get("message").getAsString() : "?"
            );
        }
    }

    /** "a/0/b" → values üzerinde gidilen JsonElement (yoksa null). */
    JsonElement resolvePath(String path) {
        // Walks the slash-separated parts: object parts are member names, and array parts are
        // parsed as indices. Example: "members/2/drops" reads members, then element 2, then its
        // drops. An out-of-range index, a missing member, or stepping into a primitive yields
        // null.
        JsonElement current = values;
        for (String part : path.split("/")) {
            if (current == null) {
                return null;
            }
            if (current.isJsonObject()) {
                current = current.getAsJsonObject().get(part);
            } else if (current.isJsonArray()) {
                int index = Integer.parseInt(part);
                JsonArray array = current.getAsJsonArray();
                current = index >= 0 && index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
        }
        return current;
    }

    /** "a/0/b" yoluna yaz. Ebeveyn dizi ise indeksli öğeyi değiştirir. */
    void writePath(String path, JsonElement value) {
        // The parent is everything before the last slash, and a path with no slash writes directly
        // into the root `values` object. Example: "members/0/name" resolves "members/0" and sets
        // key "name".
        int slash = path.lastIndexOf('/');
        JsonElement parent = slash < 0 ? values : resolvePath(path.substring(0, slash));
        String key = path.substring(slash + 1);
        // A parent that does not resolve makes the write a silent no-op, so the caller's
        // `recordEdit` still leaves an undo snapshot even though nothing changed.
        if (parent == null) {
            return;
        }
        if (parent.isJsonObject()) {
            parent.getAsJsonObject().add(key, value);
        } else if (parent.isJsonArray()) {
            parent.getAsJsonArray().set(Integer.parseInt(key), value);
        }
    }

    JsonArray getArrayAt(String path) {
        JsonElement element = resolvePath(path);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    // ===== Biçimleme =====

    static String formatValue(PropsForm.Field field, JsonElement value) {
        // Null and JSON null show as empty text, and arrays or objects show as their JSON text.
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (!value.isJsonPrimitive()) {
            return value.toString();
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        // Numeric fields go through `formatNumber`, so a stored 3.0 displays as "3". Other
        // primitives use their plain string form.
        if ("int".equals(field.type()) || "num".equals(field.type())) {
            if (primitive.isNumber()) {
                return formatNumber(primitive.getAsDouble());
            }
        }
        return primitive.getAsString();
    }

    /** 2.5 → "2.5", 3.0 → "3". */
    static String formatNumber(double value) {
        // Whole numbers below 1e15 print without a fraction through a `long` cast. Larger or
        // fractional values use four decimals with trailing zeros and a trailing dot stripped.
        // Examples: 2.5 gives "2.5000" and then "2.5"; 0.00001 gives "0.0000" and then "0".
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        String text = String.format(java.util.Locale.ROOT, "%.4f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /** String yazısını alanın türüne göre doğru JsonElement'e çevirir. Çözülemezse String. */
    static JsonElement parseInput(PropsForm.Field field, String input) {
        // Null input is treated as empty, and surrounding whitespace is always removed before any
        // parsing.
        String trimmed = input == null ? "" : input.strip();
        if ("int".equals(field.type()) || "num".equals(field.type())) {
            // Spaces are dropped and a comma is taken as the decimal mark. Example: "25 000"
            // becomes 25000 and "2,5" becomes 2.5.
            String number = trimmed.replace(" ", "").replace(',', '.'); // "25 000" / "2,5"
            try {
                double parsed = Double.parseDouble(number);
                // Text that parses to a non-finite double, such as "Infinity", is kept as a
                // string, so `validateValue` then reports it as not a number.
                if (!Double.isFinite(parsed)) {
                    return new JsonPrimitive(trimmed);
                }
                // An `int` field stores whole values as a long, so "25 000" is saved as 25000
                // rather than 25000.0. A fractional input such as 2.5 on an `int` field is stored
                // as a double and later flagged "Tam sayı olmalı".
                if ("int".equals(field.type()) && parsed == Math.rint(parsed)) {
                    return new JsonPrimitive((long) parsed);
                }
                return new JsonPrimitive(parsed);
            } catch (NumberFormatException ignored) {
                // Unparseable numeric input is still stored, as a string, so the user's text is
                // not lost and validation shows the error.
                return new JsonPrimitive(trimmed);
            }
        }
        return new JsonPrimitive(trimmed);
    }

    /** Bir alanın mevcut değerini doğrular. Hata yoksa null. */
    static String validateValue(PropsForm.Field field, JsonElement value) {
        // Arrow cases do not fall through. Each type returns its first problem, or falls out to
        // the final null when nothing is wrong. Unknown types, including `bool` and `enum`, are
        // never validated.
        switch (field.type()) {
            case "text", "pick" -> {
                // Non-primitive values are treated as empty text, so an object in a required text
                // field reports "cannot be empty".
                String s = value == null || !value.isJsonPrimitive() ? "" : value.getAsString().strip();
                if (field.isRequired() && s.isEmpty()) {
                    return Localization.translate("Boş bırakılamaz.");
                }
                if (field.maxLen() != null && s.length() > field.maxLen()) {
                    return Localization.translate("En fazla {0} karakter (şu an {1}).", field.maxLen(), s.length());
                }
            }
            case "int", "num" -> {
                if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                    return Localization.translate("Bir sayı olmalı.");
                }
                // Bounds are inclusive. When only one bound exists, the message leaves the other
                // side blank.
                double n = value.getAsDouble();
                if ("int".equals(field.type()) && n != Math.rint(n)) {
                    return Localization.translate("Tam sayı olmalı.");
                }
                if ((field.min() != null && n < field.min()) || (field.max() != null && n > field.max())) {
                    return Localization.translate("{0} ile {1} arasında olmalı.", field.min() == null ? "" : formatNumber(field.min()), field.max() == null ? "" : formatNumber(field.max()));
                }
            }
            case "list" -> {
                // A missing or non-array value counts as zero items, so only the upper limit is
                // checked here.
                int size = value != null && value.isJsonArray() ? value.getAsJsonArray().size() : 0;
                if (field.maxItems() != null && size > field.maxItems()) {
                    return Localization.translate("En fazla {0} tane (şu an {1}).", field.maxItems(), size);
                }
            }
            default -> {
            }
        }
        return null;
    }

    /** Tüm panelde {yol → hata mesajı}. */
    Map<String, String> collectErrors() {
        // A `LinkedHashMap` keeps schema order: field errors first, then cross-field min/max
        // checks, then server notes.
        Map<String, String> errors = new LinkedHashMap<>();
        if (data == null || values == null) {
            return errors;
        }
        for (PropsForm.Section section : data.schema()) {
            for (PropsForm.Field field : section.fields()) {
                collectFieldErrors(field, field.key(), errors);
            }
        }
        // min/max çiftleri
        checkMinMax(errors, "", "minPartySize", "maxPartySize", Localization.translate("En çok grup, en az gruptan küçük olamaz."));
        checkMinMax(errors, "", "minDropRolls", "maxDropRolls", Localization.translate("En çok ganimet zarı, en azdan küçük olamaz."));
        // Each member and each of its drops gets the same pairwise check with an index-specific
        // prefix, such as "members/1/drops/0/".
        JsonArray members = getArrayAt("members");
        for (int i = 0; members != null && i < members.size(); i++) {
            checkMinMax(errors, "members/" + i + "/", "minDropRolls", "maxDropRolls", Localization.translate("En çok ganimet zarı, en azdan küçük olamaz."));
            JsonArray drops = getArrayAt("members/" + i + "/drops");
            for (int j = 0; drops != null && j < drops.size(); j++) {
                checkMinMax(errors, "members/" + i + "/drops/" + j + "/", "minAmount", "maxAmount", Localization.translate("En çok adet, en az adetten küçük olamaz."));
            }
        }
        // Sunucunun notları, yerel denetimin hata bulmadığı yollar için
        for (var entry : serverProblems.entrySet()) {
            // `putIfAbsent`: a local error on the same path takes precedence over the server's
            // note.
            errors.putIfAbsent(entry.getKey(), entry.getValue());
        }
        return errors;
    }

    /**
     * Validates the field at `path`, then recurses into every element of a list field with the
     * item schema. Example: list "members" with two items checks "members/0/name" and
     * "members/1/name".
     */
    private void collectFieldErrors(PropsForm.Field field, String path, Map<String, String> out) {
        JsonElement value = resolvePath(path);
        String message = validateValue(field, value);
        if (message != null) {
            out.put(path, message);
        }
        if ("list".equals(field.type()) && value != null && value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                for (PropsForm.Field subfield : field.item()) {
                    collectFieldErrors(subfield, path + "/" + i + "/" + subfield.key(), out);
                }
            }
        }
    }

    /**
     * Only reports when both values are numbers. The message is attached to the max key, and an
     * error already recorded for that path is kept.
     */
    private void checkMinMax(Map<String, String> out, String prefix, String minKey, String maxKey, String message) {
        JsonElement min = resolvePath(prefix + minKey);
        JsonElement max = resolvePath(prefix + maxKey);
        if (min == null || max == null || !min.isJsonPrimitive() || !max.isJsonPrimitive()) {
            return;
        }
        if (!min.getAsJsonPrimitive().isNumber() || !max.getAsJsonPrimitive().isNumber()) {
            return;
        }
        if (max.getAsDouble() < min.getAsDouble()) {
            out.putIfAbsent(prefix + maxKey, message);
        }
    }

    // ===== Düzenleme modu — EditBox ekrandan gelir =====

    boolean isEditing() {
        return editPath != null;
    }

    boolean isPicking() {
        return pickPath != null;
    }

    private void beginEdit(String path, PropsForm.Field field) {
        // Any other pending edit is committed before switching, so only one field is ever in edit
        // mode and no typed text is lost.
        commitEdit();
        pickPath = null;
        editPath = path;
        editField = field;
        EditBox box = host.getEditBox();
        // The box allows at least 32 characters even when `maxLen` is smaller, so overlong text
        // can still be typed and is then reported by validation. Example: `maxLen` 10 gives a cap
        // of 32, and no `maxLen` gives 64.
        int cap = field.maxLen() != null ? Math.max(field.maxLen(), 32) : 64;
        box.setMaxLength(cap);
        box.setValue(formatValue(field, resolvePath(path)));
        box.setHint(Component.literal(""));
        host.setEditFocus(true);
    }

    /** Yazı kutusunu geçerli alana yaz (değişmemişse hiçbir etki bırakmaz). */
    void commitEdit() {
        if (editPath == null) {
            return;
        }
        String path = editPath;
        PropsForm.Field field = editField;
        // Editing state is cleared before the write, so a second call finds `editPath` null and
        // returns immediately.
        editPath = null;
        editField = null;
        host.setEditFocus(false);

        String raw = host.getEditBox().getValue();
        JsonElement newValue = parseInput(field, raw);
        JsonElement old = resolvePath(path);
        // An unchanged value adds no undo entry. A real change also drops the server note for this
        // path, since that note described the old value.
        if (!java.util.Objects.equals(newValue, old)) {
            final JsonElement value = newValue;
            recordEdit(() -> writePath(path, value));
            serverProblems.remove(path); // değişen alanın sunucu notu düşer
        }
    }

    /** Yazı kutusunu iptal et — alan eski değerinde kalır. */
    void cancelEdit() {
        if (editPath == null) {
            return;
        }
        editPath = null;
        editField = null;
        host.setEditFocus(false);
    }

    /**
     * Committing a text edit first keeps only one of the two modes active. The shared edit box is
     * then repurposed as a search field with an empty value and a search hint.
     */
    private void beginPick(String path, PropsForm.Field field) {
        commitEdit();
        pickPath = path;
        pickField = field;
        pickSel = 0;
        pickScroll = 0;
        lastQuery = "";
        EditBox box = host.getEditBox();
        box.setMaxLength(96);
        box.setValue("");
        box.setHint(Component.literal(Localization.translate("Ara...")));
        host.setEditFocus(true);
    }

    void cancelPick() {
        if (pickPath == null) {
            return;
        }
        pickPath = null;
        pickField = null;
        host.setEditFocus(false);
    }

    /** Seçimi değere bağla ve menüyü kapat. */
    private void commitPick(String id) {
        // The path is saved before `cancelPick` clears it, because the write below still needs it.
        String path = pickPath;
        cancelPick();
        if (path == null) {
            return;
        }
        JsonElement newValue = new JsonPrimitive(id);
        // Picking the value already stored closes the menu without adding history, but the sound
        // below still plays.
        if (!java.util.Objects.equals(newValue, resolvePath(path))) {
            recordEdit(() -> writePath(path, newValue));
            serverProblems.remove(path);
        }
        host.playSound(1.2F);
    }

    /** Açılır menünün seçenekleri: aramaya uyanlar + (pick alanında) "yazdığını kullan". */
    List<PropsForm.Option> filteredOptions() {
        // Enum fields list their own options, and other picker fields look up a shared catalog in
        // `data.picks()` by the field's `pick` key. An unknown key gives an empty list.
        if (pickField == null) {
            return List.of();
        }
        List<PropsForm.Option> all = "enum".equals(pickField.type())
                ? pickField.options()
                : data.picks().getOrDefault(pickField.pick(), List.of());
        String query = host.getEditBox().getValue().strip().toLowerCase(java.util.Locale.ROOT);
        List<PropsForm.Option> out = new ArrayList<>();
        boolean exactExists = false;
        for (PropsForm.Option option : all) {
            // Case-insensitive substring match on either the value or the label. An empty query
            // keeps everything.
            if (query.isEmpty()
                    || option.value().toLowerCase(java.util.Locale.ROOT).contains(query)
                    || (option.label() != null && option.label().toLowerCase(java.util.Locale.ROOT).contains(query))) {
                out.add(option);
                if (option.value().equalsIgnoreCase(query)) {
                    exactExists = true;
                }
            }
        }
        // Katalogda tam eşi yoksa yazılan değer de en üstte seçenek olur.
        if ("pick".equals(pickField.type()) && !query.isEmpty() && !exactExists) {
            // The typed option carries a null label. `renderPicker` uses that to draw it as
            // "Yazdığını kullan". Example: the query "Iron" with only "iron_sword" in the catalog
            // puts "Iron" first, followed by "iron_sword".
            out.addFirst(new PropsForm.Option(host.getEditBox().getValue().strip(), null));
        }
        return out;
    }

    // ===== Olaylar — işlendiyse `true` =====

    /** Enter. Açık menüyü ya da yazı kutusunu işler. */
    boolean handleEnter() {
        if (pickPath != null) {
            List<PropsForm.Option> options = filteredOptions();
            if (!options.isEmpty()) {
                // The selection is clamped because typing may have shrunk the list since `pickSel`
                // was set. With no options the menu stays open, but Enter still counts as handled.
                commitPick(options.get(Math.max(0, Math.min(options.size() - 1, pickSel))).value());
            }
            return true;
        }
        if (editPath != null) {
            commitEdit();
            return true;
        }
        return false;
    }

    /** Esc. Açık menüyü ya da düzenlemeyi kapatır; başka açık bir şey yoksa `false` döner. */
    boolean handleEscape() {
        if (pickPath != null) {
            cancelPick();
            return true;
        }
        if (editPath != null) {
            cancelEdit();
            return true;
        }
        return false;
    }

    void movePickSelection(int delta) {
        if (pickPath == null) {
            return;
        }
        int count = filteredOptions().size();
        if (count == 0) {
            return;
        }
        // The selection stops at the first and last option instead of wrapping.
        pickSel = Math.max(0, Math.min(count - 1, pickSel + delta));
        // Reserves 44 px for title, search box and footer, plus 18 px for the clear button when it
        // is shown, at 12 px per row. Example: pickH 320 gives 23 rows without the clear button.
        int rows = Math.max(1, (pickH - 44 - (!pickField.isRequired() && "pick".equals(pickField.type()) ? 18 : 0)) / 12);
        // Scrolls only as far as needed to keep the selected row visible. Example: with 23 rows
        // and `pickSel` 25, the bottom test 312 > 276 sets `pickScroll` to (26 − 23) × 12 = 36.
        if (pickSel * 12 < pickScroll) {
            pickScroll = pickSel * 12;
        }
        if ((pickSel + 1) * 12 > pickScroll + rows * 12) {
            pickScroll = (pickSel + 1 - rows) * 12;
        }
    }

    /** Tekerlek. Açılır menü açıksa onun satırlarını döndürür; kapalıyken gövdeyi. */
    boolean handleScroll(double mx, double my, double delta) {
        if (pickPath != null) {
            // Bounds come from the last picker render. The wheel moves 24 px per notch and is
            // clamped so the last option can sit at the bottom row.
            if (mx >= pickX && mx < pickX + pickW && my >= pickY && my < pickY + pickH) {
                int rows = Math.max(1, (pickH - 44 - (!pickField.isRequired() && "pick".equals(pickField.type()) ? 18 : 0)) / 12);
                int maxScroll = Math.max(0, (filteredOptions().size() - rows) * 12);
                pickScroll = Math.max(0, Math.min(maxScroll, pickScroll - delta * 24));
            }
            return true; // menü açıkken gövdeyi kaydırmak yok
        }
        // The view rectangle is the one stored by the last `render`. Outside it the event is left
        // for the screen.
        if (mx < vx || mx >= vx + vw || my < vy || my >= vy + vh) {
            return false; // çerçevenin dışında
        }
        // A pending edit is committed first because scrolling would move the field away from the
        // edit box's fixed position.
        commitEdit();
        // The 12 px slack lets the content end a little above the bottom edge. Example: `contentH`
        // 500 with `vh` 300 allows scrolling up to 212, at 30 px per notch.
        double maxScroll = Math.max(0, contentH - vh + 12);
        scroll = Math.max(0, Math.min(maxScroll, scroll - delta * 30));
        return true;
    }

    /** Fare basılı inerken — kutunun dışına tıklanınca düzenleme uygulanır. */
    void handleMouseDown(double mx, double my) {
        EditBox box = host.getEditBox();
        // Only the edit box's own bounds keep the edit alive. A click anywhere else commits the
        // text before the click's own action runs.
        if (editPath != null && !box.isMouseOver(mx, my)) {
            commitEdit();
        }
    }

    // ===== Liste işlemleri — hepsi geri alınabilir =====

    private void addItem(String path, PropsForm.Field field) {
        // A list that does not resolve, or has already reached `maxItems`, is left untouched with
        // no history entry.
        JsonArray array = getArrayAt(path);
        if (array == null || (field.maxItems() != null && array.size() >= field.maxItems())) {
            return;
        }
        commitEdit();
        // New items start as a deep copy of the field's template, so the template itself is never
        // modified. Without a template they start as an empty object.
        JsonObject item = field.template() != null ? field.template().deepCopy() : new JsonObject();
        if (field.hasHere()) {
            fillCurrentPosition(item);
        }
        // The array is looked up again inside the lambda. `recordEdit` keeps `values` as the same
        // object, so `array.size() - 1` below is the new item's index. Example: 3 items become 4,
        // and item 3 is opened.
        recordEdit(() -> getArrayAt(path).add(item));
        resetListState(path, array.size() - 1); // yeni öğenin indeksi
        host.playSound(1.3F);
    }

    private void duplicateItem(String path, int index, PropsForm.Field field) {
        JsonArray array = getArrayAt(path);
        if (array == null || index < 0 || index >= array.size()) {
            return;
        }
        if (field.maxItems() != null && array.size() >= field.maxItems()) {
            return;
        }
        commitEdit();
        // The array is rebuilt from a list with a deep copy inserted right after `index`, so the
        // copy does not share nested objects with the original. The copy at `index + 1` is then
        // opened.
        recordEdit(() -> {
            JsonArray current = getArrayAt(path);
            List<JsonElement> items = new ArrayList<>(current.asList());
            items.add(index + 1, current.get(index).deepCopy());
            replaceAll(current, items);
        });
        resetListState(path, index + 1);
    }

    private void removeItem(String path, int index) {
        JsonArray array = getArrayAt(path);
        if (array == null || index < 0 || index >= array.size()) {
            return;
        }
        commitEdit();
        // Passing -1 leaves no item expanded, since the following indices shift down by one.
        recordEdit(() -> getArrayAt(path).remove(index));
        resetListState(path, -1);
        host.playSound(0.8F);
    }

    private void moveItem(String path, int index, int delta) {
        JsonArray array = getArrayAt(path);
        int target = index + delta;
        if (array == null || index < 0 || target < 0 || index >= array.size() || target >= array.size()) {
            return;
        }
        commitEdit();
        // Swaps two neighbouring entries in place. The item is opened at its new position, so the
        // expanded row follows it.
        recordEdit(() -> {
            JsonArray current = getArrayAt(path);
            JsonElement moved = current.get(index);
            current.set(index, current.get(target));
            current.set(target, moved);
        });
        resetListState(path, target);
    }

    private static void replaceAll(JsonArray array, List<JsonElement> items) {
        // Empties the array from the end, then refills it in list order.
        while (!array.isEmpty()) {
            array.remove(array.size() - 1);
        }
        for (JsonElement item : items) {
            array.add(item);
        }
    }

    /** Liste değişince indeksler kaymış olur — açık/hata durumu yanlış öğeye kalmasın. */
    private void resetListState(String path, int openIndex) {
        // The trailing slash limits the match to this list's own items. Example: "members/"
        // matches "members/1" and "members/1/drops/0", but not a sibling key "membersExtra".
        open.removeIf(key -> key.startsWith(path + "/"));
        serverProblems.keySet().removeIf(key -> key.startsWith(path + "/"));
        if (openIndex >= 0) {
            open.add(path + "/" + openIndex);
        }
    }

    /** Oyuncunun bulunduğu noktayı ve baktığı yönü doldur. */
    private static void fillCurrentPosition(JsonObject item) {
        // With no local player the item keeps its template values.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Coordinates and angles are rounded to one decimal. Example: x 12.3456 becomes 123.456,
        // then 123, then 12.3. Yaw is first wrapped into the −180 to 180 range by
        // `Mth.wrapDegrees`.
        item.addProperty("x", Math.round(player.getX() * 10.0) / 10.0);
        item.addProperty("y", Math.round(player.getY() * 10.0) / 10.0);
        item.addProperty("z", Math.round(player.getZ() * 10.0) / 10.0);
        item.addProperty("yaw", Math.round(Mth.wrapDegrees(player.getYRot()) * 10f) / 10.0);
        item.addProperty("pitch", Math.round(player.getXRot() * 10f) / 10.0);
    }

    /** Satırdaki "buraya al" düğmesi. */
    private void addHere(String path) {
        commitEdit();
        JsonElement element = resolvePath(path);
        if (element == null || !element.isJsonObject()) {
            return;
        }
        // Overwrites the position keys of an existing item object in place, as one undoable step.
        recordEdit(() -> fillCurrentPosition(resolvePath(path).getAsJsonObject()));
        host.playSound(1.2F);
    }

    // ===== Çizim =====

    void render(GuiGraphicsExtractor graphics, int viewX, int viewY, int viewW, int viewH, int mx, int my) {
        // The view rectangle is stored for the scroll handlers and for clipping click and tooltip
        // areas, which run after this frame.
        this.vx = viewX;
        this.vy = viewY;
        this.vw = viewW;
        this.vh = viewH;
        Font font = host.getFont();
        graphics.fill(viewX, viewY, viewX + viewW, viewY + viewH, 0xFF15100C);
        if (data == null || values == null) {
            String wait = Localization.translate("Paket ayarları yükleniyor...");
            graphics.text(font, wait, viewX + (viewW - font.width(wait)) / 2, viewY + viewH / 2 - 4, 0xFFA8957A, false);
            return;
        }
        // Content is centred, at most `MAX_W` wide, with 14 px of margin each side. Example: a 400
        // px view gives 372 px of content.
        int contentW = Math.min(MAX_W, viewW - 28);
        int left = viewX + (viewW - contentW) / 2;
        // Validation runs again on every frame, so error markers always reflect the current
        // values.
        Map<String, String> errors = collectErrors();

        // A one-element array acts as a shared cursor. `renderField` and `renderList` advance it
        // as they draw rows, and the caller sees the new position.
        int[] y = {viewY + 8 - (int) Math.round(scroll)};
        graphics.enableScissor(viewX, viewY, viewX + viewW, viewY + viewH);

        graphics.text(font, Localization.translate("Paket: {0}", data.id()) + (data.world() == null ? "" : "  ·  " + Localization.translate("Dünya: {0}", data.world())), left, y[0], 0xFF6E604C, false);
        y[0] += 14;

        for (PropsForm.Section section : data.schema()) {
            int sectionErrors = 0;
            for (PropsForm.Field field : section.fields()) {
                // Counts errors on each field's path and below, so the header shows how many
                // problems a folded section hides.
                sectionErrors += countErrors(errors, field.key());
            }
            boolean collapsed = folded.contains(section.title());
            boolean hover = mx >= left && mx < left + contentW && my >= y[0] && my < y[0] + 16 && isInView(my);
            graphics.fill(left, y[0], left + contentW, y[0] + 16, hover ? 0xFF3A2D1C : 0xFF2A2017);
            graphics.fill(left, y[0] + 15, left + contentW, y[0] + 16, 0xFF8C6A36); // başlığın altındaki ince çizgi
            // The title is upper-cased with the Turkish locale, so a dotted "i" becomes "İ".
            graphics.text(font, Component.literal((collapsed ? "▸ " : "▾ ") + section.title().toUpperCase(java.util.Locale.forLanguageTag("tr"))).withStyle(ChatFormatting.BOLD), left + 4, y[0] + 4, 0xFFF0D493, false);
            if (sectionErrors > 0) {
                String warn = Localization.translate("{0} hata", sectionErrors);
                graphics.text(font, warn, left + contentW - 4 - font.width(warn), y[0] + 4, 0xFFE0715A, false);
            }
            // Folding is keyed by section title, and `remove` returning false means the section
            // was open, so it gets folded.
            addClickArea(left, y[0], contentW, 16, () -> {
                commitEdit();
                if (!folded.remove(section.title())) {
                    folded.add(section.title());
                }
            });
            y[0] += 16 + 4;
            if (!collapsed) {
                for (PropsForm.Field field : section.fields()) {
                    renderField(graphics, field, field.key(), left, y, contentW, 0, errors, mx, my);
                }
                y[0] += 6;
            }
        }
        // Adding back the scroll offset gives the full unscrolled height, which `handleScroll` and
        // the scrollbar below both use.
        contentH = (y[0] + (int) Math.round(scroll)) - viewY;
        graphics.disableScissor();

        // Kaydırma çubuğu
        if (contentH > viewH) {
            // The bar length is proportional to the visible fraction, with a minimum of 16 px.
            // Example: `viewH` 300 and `contentH` 600 give a 150 px bar.
            int barH = Math.max(16, viewH * viewH / contentH);
            int barY = viewY + (int) Math.round((viewH - barH) * Math.min(1.0, scroll / Math.max(1, contentH - viewH + 12)));
            graphics.fill(viewX + viewW - 4, barY, viewX + viewW - 1, barY + barH, 0xFF8C6A2E);
        }

        // The shared edit box is shown only while a text edit or the search field is active.
        host.getEditBox().setVisible(editPath != null || pickPath != null);
        // Açılır menü en üste çizilir
        if (pickPath != null) {
            // Drawn last, so it covers the body, and its click areas are registered after the
            // body's. While it is open the body registers no areas at all.
            renderPicker(graphics, mx, my);
        }
    }

    private int countErrors(Map<String, String> errors, String path) {
        int count = 0;
        for (String key : errors.keySet()) {
            // The slash keeps siblings apart. "members/1" counts "members/1/name" but not
            // "members/10/name".
            if (key.equals(path) || key.startsWith(path + "/")) {
                count++;
            }
        }
        return count;
    }

    /** Verilen y görünüm dörtgeninin içinde mi. */
    private boolean isInView(double y) {
        // Used for hover highlighting, so rows scrolled outside the clip rectangle never light up.
        return y >= vy && y < vy + vh;
    }

    private void addClickArea(int x, int y, int w, int h, Runnable action) {
        // Yalnız görünür çerçeve içindeki parça verilir
        int top = Math.max(y, vy);
        int bottom = Math.min(y + h, vy + vh);
        if (bottom > top && pickPath == null) {
            host.addClickArea(x, top, w, bottom - top, action);
        }
    }

    private void addTooltipArea(int x, int y, int w, int h, String text) {
        int top = Math.max(y, vy);
        int bottom = Math.min(y + h, vy + vh);
        // Blank or null texts register nothing, so fields without help text get no tooltip.
        if (bottom > top && text != null && !text.isBlank() && pickPath == null) {
            host.addTooltipArea(x, top, w, bottom - top, text);
        }
    }

    private void renderField(GuiGraphicsExtractor graphics, PropsForm.Field field, String path, int left, int[] y, int contentW, int depth, Map<String, String> errors, int mx, int my) {
        if ("list".equals(field.type())) {
            renderList(graphics, field, path, left, y, contentW, depth, errors, mx, my);
            return;
        }

        Font font = host.getFont();
        // Each nesting level shifts the row right by `INDENT`. The label takes 42% of the
        // remaining width, at least 60 px. Example: 540 px available gives a 226 px label and a
        // 308 px control at x + 232.
        int x = left + depth * INDENT;
        int available = contentW - depth * INDENT;
        int labelW = Math.max(60, available * 42 / 100);
        int controlX = x + labelW + 6;
        int controlW = available - labelW - 6;

        int rowStart = y[0];
        String error = errors.get(path);
        // Enum fields never get the required marker, as every choice they offer is already a
        // value.
        String label = field.label() + (field.isRequired() && !"enum".equals(field.type()) ? " *" : "");
        List<String> labelLines = host.wrapText(label, labelW, false);
        // Row height grows with the wrapped label, at 10 px per line plus 6. Example: three lines
        // give 36 px instead of `ROW`.
        int rowH = Math.max(ROW, labelLines.size() * 10 + 6);
        for (int i = 0; i < labelLines.size(); i++) {
            graphics.text(font, labelLines.get(i), x, y[0] + 5 + i * 10, error != null ? 0xFFE0715A : 0xFFEADBC0, false);
        }
        addTooltipArea(x, rowStart, labelW, rowH, field.help());

        int boxTop = y[0] + 2;
        JsonElement value = resolvePath(path);
        // Comparing with the loaded snapshot drives the highlighted border that marks a changed
        // field.
        boolean changed = !java.util.Objects.equals(value, getDefaultValue(path));

        switch (field.type()) {
            case "bool" -> {
                boolean on = value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
                graphics.fill(controlX, boxTop + 1, controlX + 12, boxTop + BOX_H - 1, changed ? 0xFFF0C766 : 0xFF3A2E24);
                graphics.fill(controlX + 1, boxTop + 2, controlX + 11, boxTop + BOX_H - 2, 0xFF0E0B08);
                if (on) {
                    graphics.text(font, "✔", controlX + 2, boxTop + 3, 0xFF9BCB6B, false);
                }
                String state = on ? Localization.translate("Açık") : Localization.translate("Kapalı");
                graphics.text(font, state, controlX + 17, boxTop + 3, on ? 0xFFEADBC0 : 0xFFA8957A, false);
                int dot = controlX + 17 + font.width(state);
                // The clickable area covers the check box and its state text. The toggle writes
                // the opposite of the value seen when the frame was drawn, as one undoable step.
                addClickArea(controlX, boxTop, dot - controlX, BOX_H, () -> {
                    commitEdit();
                    recordEdit(() -> writePath(path, new JsonPrimitive(!on)));
                    serverProblems.remove(path);
                });
            }
            default -> {
                boolean editing = path.equals(editPath);
                // Border colour priority: error, then actively edited, then changed from the
                // loaded value, then plain.
                graphics.fill(controlX, boxTop, controlX + controlW, boxTop + BOX_H, error != null ? 0xFFE0715A : editing ? 0xFFC9A04A : changed ? 0xFFF0C766 : 0xFF3A2E24);
                graphics.fill(controlX + 1, boxTop + 1, controlX + controlW - 1, boxTop + BOX_H - 1, 0xFF0E0B08);

                boolean picker = "enum".equals(field.type()) || "pick".equals(field.type());
                if (editing) {
                    // While editing, the shared edit box is placed over this row's box each frame,
                    // so it follows scrolling.
                    EditBox box = host.getEditBox();
                    box.setX(controlX + 4);
                    box.setY(boxTop + 3);
                    box.setWidth(controlW - 8);
                    box.setHeight(9);
                } else {
                    String shown = labelFor(field, value);
                    int textW = controlW - 8 - (picker ? 10 : 0);
                    // Text is clipped to the box and to the view at the same time, so long values
                    // neither spill over the arrow nor draw outside the panel.
                    graphics.enableScissor(Math.max(controlX + 3, vx), Math.max(boxTop, vy), Math.min(controlX + 3 + textW, vx + vw), Math.min(boxTop + BOX_H, vy + vh));
                    graphics.text(font, shown.isEmpty() ? picker ? Localization.translate("(yok)") : "" : shown, controlX + 4, boxTop + 3, shown.isEmpty() ? 0xFF6E604C : 0xFFEADBC0, false);
                    graphics.disableScissor();
                    if (picker) {
                        graphics.text(font, "▾", controlX + controlW - 10, boxTop + 3, 0xFFA8957A, false);
                    }
                    // The field's type, captured now, decides on click whether a dropdown or a
                    // text edit opens.
                    addClickArea(controlX, boxTop, controlW, BOX_H, () -> {
                        if (picker) {
                            beginPick(path, field);
                        } else {
                            beginEdit(path, field);
                        }
                    });
                    // Tam değer, kutuya sığmıyorsa fareyi bekleyince
                    String full = shown.isEmpty() ? null : shown;
                    if (full != null && font.width(full) > textW) {
                        addTooltipArea(controlX, boxTop, controlW, BOX_H, full);
                    }
                }
            }
        }
        y[0] += rowH;

        // Alanın hatası (sunucu notu dahil) — kutunun altında
        if (error != null) {
            // The error wraps to the full row width but starts at the control column. The cursor
            // moves 10 px per line, and the first line overlaps the row by 2 px.
            for (String line : host.wrapText(error, available - 4, false)) {
                graphics.text(font, line, controlX, y[0] - 2, 0xFFE0715A, false);
                y[0] += 10;
            }
            y[0] += 2;
        }
    }

    private JsonElement getDefaultValue(String path) {
        // original'deki aynı yol
        JsonObject saved = values;
        values = original;
        JsonElement result = resolvePath(path);
        values = saved;
        return result;
    }

    static String labelFor(PropsForm.Field field, JsonElement value) {
        String raw = formatValue(field, value);
        // Only enum fields map a stored value to its option label. A value with no matching option
        // shows as its raw text.
        if ("enum".equals(field.type()) && field.options() != null) {
            for (PropsForm.Option option : field.options()) {
                if (option.value().equals(raw)) {
                    return option.label();
                }
            }
        }
        return raw;
    }

    private void renderList(GuiGraphicsExtractor graphics, PropsForm.Field field, String path, int left, int[] y, int contentW, int depth, Map<String, String> errors, int mx, int my) {
        Font font = host.getFont();
        int x = left + depth * INDENT;
        int available = contentW - depth * INDENT;
        JsonArray array = getArrayAt(path);
        int size = array == null ? 0 : array.size();
        String error = errors.get(path);

        // Liste başlığı + "Ekle" düğmesi
        String header = field.label() + " (" + size + (field.maxItems() != null ? " / " + field.maxItems() : "") + ")";
        graphics.text(font, Component.literal(header).withStyle(ChatFormatting.BOLD), x, y[0] + 5, error != null ? 0xFFE0715A : 0xFFF0D493, false);
        addTooltipArea(x, y[0], font.width(header) + 4, ROW, field.help());

        boolean full = field.maxItems() != null && size >= field.maxItems();
        int addW = font.width(Localization.translate("+ Ekle")) + 14;
        int addX = x + available - addW;
        host.drawButton(graphics, -1, -1, addX, y[0] + 1, addW, 15, Localization.translate("+ Ekle"), 1, !full, null, null);
        // The click area is registered even when the list is full. `addItem` checks the limit
        // again and then does nothing.
        addClickArea(addX, y[0] + 1, addW, 15, () -> addItem(path, field));
        addTooltipArea(addX, y[0] + 1, addW, 15, full ? Localization.translate("Liste dolu.") : field.hasHere() ? Localization.translate("Yeni bir nokta ekle: bulunduğun yere, baktığın yöne.") : Localization.translate("Listenin sonuna yeni bir tane ekle."));
        y[0] += ROW + 2;

        // A list-level error, such as exceeding `maxItems`, is drawn once under the header,
        // unwrapped.
        if (error != null) {
            graphics.text(font, error, x, y[0] - 2, 0xFFE0715A, false);
            y[0] += 10;
        }
        if (size == 0) {
            graphics.text(font, Localization.translate("Boş."), x + INDENT, y[0] + 1, 0xFF6E604C, false);
            y[0] += 12;
        }

        for (int i = 0; i < size; i++) {
            String itemPath = path + "/" + i;
            boolean isOpen = open.contains(itemPath);
            int itemErrors = countErrors(errors, itemPath);
            int rowStart = y[0];

            // Öğe başlığı: ▸ 3. özet   [⌖][▲][▼][⧉][✕]
            boolean hover = mx >= x && mx < x + available && my >= rowStart && my < rowStart + 16 && isInView(my);
            graphics.fill(x, rowStart, x + available, rowStart + 16, hover ? 0xFF33281D : 0xFF221A13);
            graphics.fill(x, rowStart, x + 2, rowStart + 16, itemErrors > 0 ? 0xFFE0715A : isOpen ? 0xFFF0C766 : 0xFF8C6A36); // öğe şeridi

            List<String[]> buttons = new ArrayList<>(); // { glif, yardım }
            if (field.hasHere()) {
                buttons.add(new String[] { "⌖", Localization.translate("Bulunduğun yeri ve baktığın yönü yaz") });
            }
            buttons.add(new String[] { "▲", Localization.translate("Yukarı taşı") });
            buttons.add(new String[] { "▼", Localization.translate("Aşağı taşı") });
            buttons.add(new String[] { "⧉", Localization.translate("Kopyasını altına ekle") });
            buttons.add(new String[] { "✕", Localization.translate("Sil (Ctrl+Z ile geri alınır)") });

            // Each icon button takes 17 px: a 15 px button plus a 2 px gap. Five buttons with the
            // position button give 85 px, and the headline takes the rest.
            int buttonsW = buttons.size() * 17;
            int textRight = x + available - buttonsW;
            // `array` is non-null here, since `size` is 0 when the list did not resolve and then
            // this loop does not run.
            String summary = summarize(field, array.get(i));
            String headline = (isOpen ? "▾ " : "▸ ") + (i + 1) + ". " + summary + (itemErrors > 0 ? "  ⚠ " + itemErrors : "");
            int headW = textRight - x - 8;
            graphics.enableScissor(Math.max(x + 4, vx), Math.max(rowStart, vy), Math.min(x + 4 + headW, vx + vw), Math.min(rowStart + 16, vy + vh));
            graphics.text(font, headline, x + 6, rowStart + 4, itemErrors > 0 ? 0xFFE0715A : 0xFFEADBC0, false);
            graphics.disableScissor();
            addClickArea(x, rowStart, textRight - x, 16, () -> {
                commitEdit();
                if (!open.remove(itemPath)) {
                    open.add(itemPath);
                }
            });
            if (font.width(headline) > headW) {
                addTooltipArea(x, rowStart, textRight - x, 16, summary);
            }

            for (int b = 0; b < buttons.size(); b++) {
                String glyph = buttons.get(b)[0];
                int bx = textRight + b * 17;
                // Move buttons are disabled at the ends of the list, and duplicate is disabled
                // when the list is full. Position and delete are always enabled.
                boolean enabled = switch (glyph) {
                    case "▲" -> i > 0;
                    case "▼" -> i < size - 1;
                    case "⧉" -> !full;
                    default -> true;
                };
                host.drawButton(graphics, -1, -1, bx, rowStart + 1, 15, BOX_H, glyph, "✕".equals(glyph) ? 2 : 0, enabled, null, null);
                // The loop index is copied into an effectively final local, so each button's
                // lambda keeps its own item index.
                final int index = i;
                if (enabled) {
                    Runnable action = switch (glyph) {
                        case "⌖" -> () -> addHere(itemPath);
                        case "▲" -> () -> moveItem(path, index, -1);
                        case "▼" -> () -> moveItem(path, index, 1);
                        case "⧉" -> () -> duplicateItem(path, index, field);
                        default -> () -> removeItem(path, index);
                    };
                    addClickArea(bx, rowStart + 1, 15, BOX_H, action);
                }
                addTooltipArea(bx, rowStart + 1, 15, BOX_H, buttons.get(b)[1]);
            }
            y[0] += ROW;

            if (isOpen) {
                for (PropsForm.Field subfield : field.item()) {
                    // Subfields indent one level deeper, and their paths extend the item path.
                    // Example: "members/2/name".
                    renderField(graphics, subfield, itemPath + "/" + subfield.key(), left, y, contentW, depth + 1, errors, mx, my);
                }
                y[0] += 4;
            }
        }
        y[0] += 4;
    }

    /** Öğeyi tek satırda özetle — ad/adet/seviye/olasılık ya da konum. */
    static String summarize(PropsForm.Field field, JsonElement value) {
        if (value == null || !value.isJsonObject()) {
            return "?";
        }
        JsonObject object = value.getAsJsonObject();
        // The summary key names the main text. Count, level, chance and custom name are appended
        // when present. Example: material "iron" with count 3 and chance 0.25 gives "iron ×3 ·
        // %25".
        if (field.summary() != null && object.has(field.summary())) {
            String key = AreaEditorScreen.stripFormatting(object.get(field.summary()).getAsString());
            StringBuilder out = new StringBuilder(key.isEmpty() ? Localization.translate("(boş)") : key);
            if (object.has("count") && object.get("count").isJsonPrimitive()) {
                // A throwaway `int` field is built so the count prints through the same number
                // formatting as form fields.
                out.append(" ×").append(formatValue(new PropsForm.Field("count", "", "int", null, null, null, null, null, null, null, null, null, null, null, null), object.get("count")));
            }
            if (object.has("level") && object.get("level").isJsonPrimitive()) {
                out.append(" · ").append(Localization.translate("Sv. {0}", object.get("level").getAsString()));
            }
            if (object.has("chance") && object.get("chance").isJsonPrimitive() && object.get("chance").getAsJsonPrimitive().isNumber()) {
                out.append(" · %").append(formatNumber(object.get("chance").getAsDouble() * 100));
            }
            // A custom name is skipped when the summary key is "material".
            if (object.has("customName") && !object.get("customName").getAsString().isBlank() && !"material".equals(field.summary())) {
                out.append(" · ").append(AreaEditorScreen.stripFormatting(object.get("customName").getAsString()));
            }
            return out.toString();
        }
        // Items without a usable summary key but with coordinates show as "x, y, z". Anything else
        // summarizes as empty text.
        if (object.has("x") && object.has("z")) {
            return primitiveText(object.get("x")) + ", " + primitiveText(object.get("y")) + ", " + primitiveText(object.get("z"));
        }
        return "";
    }

    static String primitiveText(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return "?";
        }
        // Numbers use `formatNumber`, so 64.0 shows as "64". Other primitives use their string
        // form.
        return element.getAsJsonPrimitive().isNumber() ? formatNumber(element.getAsDouble()) : element.getAsString();
    }

    private void renderPicker(GuiGraphicsExtractor graphics, int mx, int my) {
        Font font = host.getFont();
        graphics.fill(vx, vy, vx + vw, vy + vh, 0x90000000);
        // The menu is centred, at most 380 × 320 and at least 10 px from each view edge. Its
        // bounds are stored for `handleScroll` and `movePickSelection`.
        int boxW = Math.min(380, vw - 20);
        int boxH = Math.min(320, vh - 20);
        int px = vx + (vw - boxW) / 2;
        int py = vy + (vh - boxH) / 2;
        pickX = px;
        pickY = py;
        pickW = boxW;
        pickH = boxH;
        // Menünün dışına tıklamak kapatır
        host.addClickArea(vx, vy, vw, vh, this::cancelPick);
        host.addClickArea(px, py, boxW, boxH, () -> {
        });

        graphics.fill(px - 1, py - 1, px + boxW + 1, py + boxH + 1, 0xFF0E0B08);
        graphics.fill(px, py, px + boxW, py + boxH, 0xFF8C6A36); // menü çerçevesi
        graphics.fillGradient(px + 1, py + 1, px + boxW - 1, py + boxH - 1, 0xFF2B2219, 0xFF1C1611);

        graphics.text(font, Component.literal(pickField.label()).withStyle(ChatFormatting.BOLD), px + 8, py + 6, 0xFFF0D493, false);

        // Arama kutusu
        String query = host.getEditBox().getValue();
        // A changed query restarts selection and scroll at the top, because option indices no
        // longer match the old list.
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            pickSel = 0;
            pickScroll = 0;
        }
        graphics.fill(px + 8, py + 18, px + boxW - 8, py + 18 + 14, 0xFFC9A04A);
        graphics.fill(px + 9, py + 19, px + boxW - 9, py + 18 + 13, 0xFF0E0B08);
        EditBox box = host.getEditBox();
        box.setX(px + 12);
        box.setY(py + 21);
        box.setWidth(boxW - 24);
        box.setHeight(9);

        List<PropsForm.Option> options = filteredOptions();
        int listTop = py + 36;
        // Optional `pick` fields reserve 18 px at the bottom for the clear button. The same
        // reservation is repeated in `movePickSelection` and `handleScroll`.
        int hintRoom = (!pickField.isRequired() && "pick".equals(pickField.type())) ? 18 : 0;
        int listH = boxH - 44 - hintRoom;
        int rows = Math.max(1, listH / 12);
        // The loop draws one row past the visible count, so a partly scrolled row at the bottom
        // still appears. Example: `pickScroll` 36 starts at option 3.
        int firstShown = (int) (pickScroll / 12);

        graphics.enableScissor(px + 4, listTop, px + boxW - 4, listTop + listH);
        String current = formatValue(pickField, resolvePath(pickPath));
        for (int i = firstShown; i < options.size() && i < firstShown + rows + 1; i++) {
            PropsForm.Option option = options.get(i);
            int rowY = listTop + i * 12 - (int) pickScroll;
            boolean hover = mx >= px + 4 && mx < px + boxW - 4 && my >= rowY && my < rowY + 12 && my >= listTop && my < listTop + listH;
            if (i == pickSel || hover) {
                graphics.fill(px + 4, rowY, px + boxW - 4, rowY + 12, i == pickSel ? 0xFF4A3818 : 0xFF33281D);
            }
            boolean own = option.label() == null;
            // Enum rows show the label. Catalog rows show the value, with the catalog label
            // right-aligned in grey only when both fit on the row.
            String text = own ? Localization.translate("Yazdığını kullan: {0}", option.value()) : "enum".equals(pickField.type()) ? option.label() : option.value();
            // Colour shows the typed-text option, then the option matching the stored value, then
            // ordinary rows.
            int textColor = own ? 0xFFFFB45A : option.value().equals(current) ? 0xFFF0C766 : 0xFFEADBC0;
            graphics.text(font, text, px + 8, rowY + 2, textColor, false);
            if (!own && !"enum".equals(pickField.type()) && option.label() != null && !option.label().isEmpty()) {
                int extraW = font.width(option.label());
                if (8 + font.width(text) + 12 + extraW < boxW - 8) {
                    graphics.text(font, option.label(), px + boxW - 8 - extraW, rowY + 2, 0xFF6E604C, false);
                }
            }
            // Row click areas are clipped to the list region, so rows scrolled under the search
            // box or footer cannot be clicked.
            int clipTop = Math.max(rowY, listTop);
            int clipBottom = Math.min(rowY + 12, listTop + listH);
            if (clipBottom > clipTop) {
                String id = option.value();
                host.addClickArea(px + 4, clipTop, boxW - 8, clipBottom - clipTop, () -> commitPick(id));
            }
        }
        if (options.isEmpty()) {
            graphics.text(font, Localization.translate("Aramaya uyan yok."), px + 8, listTop + 2, 0xFFA8957A, false);
        }
        graphics.disableScissor();

        // Alt: boşalt düğmesi (yalnız zorunlu olmayan pick alanları için)
        if (!pickField.isRequired() && "pick".equals(pickField.type())) {
            int clearW = font.width(Localization.translate("Boş bırak")) + 16;
            // Commits an empty string, which `validateValue` accepts because this button only
            // exists for fields that are not required.
            host.drawButton(graphics, mx, my, px + 8, py + boxH - 22, clearW, 15, Localization.translate("Boş bırak"), 0, true, Localization.translate("Bu alanı boşalt (ör. ekipman yok)."), () -> commitPick(""));
        }
        String hint = Localization.translate("↑ ↓ seç · Enter onayla · Esc kapat");
        graphics.text(font, hint, px + boxW - 8 - font.width(hint), py + boxH - 12, 0xFF6E604C, false);
    }

    /**
     * Panelin ekrandan kullandığı kancalar.
     */
    interface Host {
        /**
         * Implemented by the owning screen. The panel draws through these hooks and never handles
         * raw input itself. Click and tooltip areas registered here are what make the drawn rows
         * interactive.
         */
        Font getFont();

        void addClickArea(int x, int y, int w, int h, Runnable action);
        void addTooltipArea(int x, int y, int w, int h, String text);

        void drawButton(GuiGraphicsExtractor graphics, int mx, int my, int x, int y, int w, int h, String label, int variant, boolean enabled, String tooltip, Runnable action);

        List<String> wrapText(String text, int width, boolean bullet);

        void playSound(float pitch);

        EditBox getEditBox();

        /**
         * Toggles keyboard focus on the shared edit box. The panel turns it on when editing or
         * searching starts and off when either ends.
         */
        void setEditFocus(boolean focused);
    }
}
