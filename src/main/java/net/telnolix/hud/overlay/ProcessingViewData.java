package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Снимок окна производства: вкладки, список рецептов, деталь выбранного рецепта и текущее задание.
 *
 * @param title   заголовок окна
 * @param skill   подпись навыка
 * @param page    текущая страница списка рецептов
 * @param pages   всего страниц
 * @param detail  экран детали выбранного рецепта
 */
public record ProcessingViewData(
        String title,
        String skill,
        String skillTip,
        List<Tab> tabs,
        List<Recipe> recipes,
        int page,
        int pages,
        CraftDetail detail,
        /** Текущее задание производства. */
        CraftJob job,
        /** Подпись пустого списка рецептов. */
        String empty,
        /** Сообщение окна. */
        String message
) {

    /** Вкладка окна. */
    public record Tab(String label, int count, boolean selected, String icon) {}

    /**
     * Рецепт в списке.
     *
     * @param tip     уточнение к рецепту
     * @param max     максимальное количество для рецепта
     */
    public record Recipe(String id, String icon, String name, int state, boolean selected, String tooltip,
                          int max, String tip) {}

    /** Экран детали: иконка и название, сколько крафтов возможно, входы, выход и запуск.
     *  {@code levelOk} — хватает ли уровня навыка. */
    public record CraftDetail(String icon, String name, String sub, boolean levelOk, String canMake, List<RecipeInput> inputs,
                              String output, String timing, String lucky, int amount, int max, String total,
                              boolean canStart, String startTip, String warning, boolean armed, String tip) {}

    /** Входной ингредиент рецепта на экране детали. */
    public record RecipeInput(String name, String need, String have, boolean enough, String icon, String tip) {}

    /** Идущее производство: название, счётчик, доля выполнения для полоски,
     *  оставшееся время и флаг {@code armed}.
     *  {@code unitFraction} — доля выполнения текущей единицы. */
    public record CraftJob(String icon, String name, String progress, double fraction, double unitFraction,
                            String remaining, boolean armed) {}
}
