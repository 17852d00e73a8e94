package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Снимок окна квестов: вкладки, карточки текущей страницы, деталь и клановая панель.
 *
 * @param title заголовок окна
 * @param count подпись счётчика
 * @param page  текущая страница вкладки
 * @param pages всего страниц у вкладки
 * @param empty текст вместо списка при пустой вкладке
 */
public record QuestViewData(
        String title,
        String count,
        List<Tab> tabs,
        List<Card> cards,
        int page,
        int pages,
        String empty,
        Detail detail,
        Clan clan,
        List<Detail> details
) {

    /**
     * Tab order and string ids. These are public constants, so renaming or reordering an entry
     * affects every place that indexes or compares against them.
     */
    public static final String[] TAB_IDS = {"active", "daily", "weekly", "clan", "completed"};
    /**
     * Quest cards per list page. At this size, for example, 9 quests fill 3 pages holding 4, 4 and
     * 1 cards.
     */
    public static final int PER_PAGE = 4;
    /** Ширина области текста lore. */
    public static final int LORE_W = 236;

    /**
     * One entry per tab in the header. selected marks the tab whose page of cards this snapshot
     * carries. count is kept apart from label as a number.
     */
    public record Tab(String id, String label, int count, boolean selected) {}

    /**
     * Карточка квеста в списке.
     *
     * @param progress  текст прогресса
     * @param fraction  доля заполнения полосы
     * @param tooltip   текст подсказки карточки
     */
    public record Card(
            String id, String badge, int badgeColor, String icon, String title,
            String status, int statusColor, String progress,
            double fraction, int barColor, boolean bar, boolean selected,
            String tooltip
    ) {}

    /**
     * Кнопка действия на экране детали.
     *
     * @param op     операция, которую запускает кнопка
     * @param label  подпись кнопки
     * @param kind   вид кнопки
     * @param tip    подсказка при наведении
     */
    public record DetailAction(String op, String label, int kind, String tip) {}

    /**
     * Экран детали квеста.
     *
     * @param id          id квеста
     * @param type        верхняя строка с типом квеста
     * @param typeColor   цвет {@link #type}
     * @param title       заголовок экрана
     * @param lore        строки описания
     * @param objective   строки целей
     * @param progress    текст прогресса
     * @param barColor    цвет полосы {@link #fraction}
     * @param coin        награда монетами
     * @param exp         награда опытом
     * @param item        предметы награды
     * @param act         кнопка действия
     * @param notice      уведомление на экране
     * @param noticeColor цвет {@link #notice}
     * @param goal        цель квеста
     * @param icon        иконка квеста
     * @param rewards     награды с иконками
     */
    public record Detail(
            String id, String type, int typeColor, String difficulty, String title,
            List<String> lore, List<String> objective, String progress,
            double fraction, int barColor, boolean bar, String coin, String exp, List<String> item,
            DetailAction act, String notice, int noticeColor, String goal, String icon,
            List<Reward> rewards
    ) {}

    /** Награда: иконка и подпись. */
    public record Reward(String icon, String label) {}

    /**
     * Клановая панель.
     *
     * @param message основное сообщение
     * @param sub     подпись под сообщением
     * @param title   заголовок задания
     * @param time    срок
     * @param progress текст прогресса ({@link #fraction})
     * @param coin    награда монетами
     * @param exp     награда опытом
     */
    public record Clan(
            String message, String sub, String title, String time,
            String progress, double fraction, boolean ready, String coin, String exp
    ) {}
}
