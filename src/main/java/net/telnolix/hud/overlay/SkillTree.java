package net.telnolix.hud.overlay;

import java.util.List;

/**
 * 스킬 트리 화면 데이터.
 *
 * <ul>
 *   <li>{@code category} — 트리가 속하는 무기 범주</li>
 *   <li>{@code sp} — 그 범주의 미배분 SP</li>
 *   <li>{@code nodes} — 트리의 칸들</li>
 * </ul>
 */
public record SkillTree(
        String title,
        String banner,
        String category,
        int sp,
        List<SkillNode> nodes
) {

    /** 칸 상태 코드 */
    public static final int LOCKED = 0, AVAILABLE = 1, UPGRADABLE = 2, LEARNED = 3, MAXED = 4;

    /** 그리드 행 수 */
    public static final int ROWS = 6;

    /**
     * 트리의 한 칸.
     *
     * <p>{@code level}/{@code max}는 현재/최대 레벨, {@code state}는 위의 상태 코드 중 하나.
     */
    public record SkillNode(
            String id,
            String name,
            int row,
            int col,
            int level,
            int max,
            int state,
            boolean canUpgrade,
            boolean canRefund,
            int prereqCol,
            boolean parentLearned,
            String tooltip,
            String tip
    ) {
    }
}
