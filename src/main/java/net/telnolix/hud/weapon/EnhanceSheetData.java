/*
 * Immutable records that carry one enhance sheet snapshot to the client renderer. Each snapshot
 * holds a failstack count, material totals in Materials, one Item per slot, and the last attempt
 * as Result.
 */
package net.telnolix.hud.weapon;

import java.util.List;

/**
 * 강화시트 데이터 구조를 클라이언트 렌더러에 전달하기 위한 레코드 모음.
 */
public record EnhanceSheetData(
        int failstack,
        Materials materials,
        List<Item> items,
        Result last
) {
    public record Materials(
            int soulCrystals,
            int essences,
            int cron
    ) {}

    /**
     * Item stores every field as given. The record derives and checks nothing, so values like rate
     * and rateText are not compared.
     */
    public record Item(
            int slot,
            String icon,
            String name,
            int color,
            String level,
            String next,
            boolean maxed,
            double rate,
            String rateText,
            int rateColor,
            int stonesNeeded,
            String stoneName,
            int stonesHave,
            int cronNeeded,
            int cronHave,
            int pity,
            int pityCap,
            boolean guaranteed,
            int durability,
            int durabilityCap,
            int durabilityLoss,
            String blocked
    ) {}

    public record Result(
            boolean success,
            String text
    ) {}
}
