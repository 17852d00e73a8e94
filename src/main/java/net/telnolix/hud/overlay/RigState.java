package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Состояние одного инстанса рига: модели, треки анимаций, подсветка,
 * скрытие частей и режим поворота тела.
 */
final class RigState {

    final int entityId;
    /** Модели инстанса в порядке из сообщения. */
    final List<ModelState> models = new ArrayList<>();
    /** Свет из сообщения (−1 = не задан). */
    int light = -1;
    /** Поправка к yaw в градусах (задаётся сообщением cfg). */
    float yawOffset = 180f;
    /** Флаг lock из сообщения body. */
    boolean locked;
    /** true — тело следует за yaw сущности, иначе лерп к таргету. */
    boolean bodyFollow = true;
    double bodyFrom, bodyTo;
    long bodyStart, bodyNanos;
    /**
     * Interval measurement starts from this stamp. Returning to follow resets it to 0.
     */
    long lastBodyMsg; // 0 = таргет ещё не приходил — первое окно берём дефолтное

    RigState(int entityId) {
        this.entityId = entityId;
    }

    /** Текущий yaw тела: в режиме follow — yaw сущности, иначе лерп до таргета. */
    double resolveBodyYaw(long now, double currentEntityYaw) {
        if (bodyFollow) {
            return currentEntityYaw;
        }
        // Clamped to [0, 1], so the pose holds at the target once the window ends. A zero window
        // snaps.
        double fraction = bodyNanos <= 0 ? 1.0 : Math.min(1.0, Math.max(0.0, (double) (now - bodyStart) / bodyNanos));
        // The delta is normalized so the body turns the short way. From 170 to -170 the delta is
        // +20, so the result may pass 180 and is not wrapped.
        return bodyFrom + normalizeAngle(bodyTo - bodyFrom) * fraction;
    }

    /**
     * Задаёт таргет yaw тела: лерп идёт ровно до СЛЕДУЮЩЕГО сообщения —
     * длительность анимации подстраивается под интервал между пакетами
     * (clamp 50..150 мс, первый таргет — 50 мс); следующее сообщение
     * перезапускает анимацию из текущей позы — без разрывов.
     *
     * @param target yaw таргета или {@code null} = вернуть слежение за сущностью
     */
    void setBodyTarget(Double target, boolean locked, long now, double currentEntityYaw) {
        this.locked = locked;
        if (target == null) {
            bodyFollow = true;
            lastBodyMsg = 0L;
            return;
        }
        // The current pose is sampled before the fields are overwritten, so the new lerp starts
        // where the old one was.
        double currentYaw = resolveBodyYaw(now, currentEntityYaw);
        long interval = lastBodyMsg == 0L ? 50_000_000L : now - lastBodyMsg;
        bodyFollow = false;
        bodyFrom = currentYaw;
        bodyTo = target;
        bodyStart = now;
        // For example, messages 100 ms apart give a 100 ms lerp. Gaps of 20 ms give 50 ms, and 400
        // ms gives 150 ms.
        bodyNanos = Math.max(50_000_000L, Math.min(150_000_000L, interval));
        lastBodyMsg = now;
    }

    /** Поиск модели по id (id ожидается уже в нижнем регистре). */
    ModelState findModel(String id) {
        for (ModelState model : models) {
            if (model.id.equals(id)) {
                return model;
            }
        }
        return null;
    }

    /** Нормализация дельты yaw в [−180°, 180°). */
    static double normalizeAngle(double degrees) {
        // Java % keeps the sign: -190 % 360 = -190, then +360 gives 170. 540 gives 180, which maps
        // to -180.
        double r = degrees % 360.0;
        if (r >= 180.0) r -= 360.0;
        if (r < -180.0) r += 360.0;
        return r;
    }

    /**
     * Мерж списка анимаций: имена из списка стартуют/перезапускаются/меняют
     * параметры, отсутствующие — мягко уходят в отведение (fadeout), уже
     * уходящие не перезапускаются (повтор из state не сбросит fadeout в ноль).
     */
    static void applyAnimations(ModelState modelState, String raw, long now, BlockbenchModel model) {
        List<AnimRef> wanted = new ArrayList<>();
        if (raw != null && !raw.isBlank()) {
            for (String s : raw.split(",")) {
                if (!s.isBlank()) {
                    wanted.add(AnimRef.parse(s));
                }
            }
        }
        // Отсутствующие — в отведение, от текущего веса.
        for (TrackState track : modelState.tracks) {
            boolean present = false;
            for (AnimRef ref : wanted) {
                if (ref.name.equals(track.name)) present = true;
            }
            if (!present && !track.stopping) {
                // The weight is sampled while stopping is still false, so the fade-out starts from
                // the visible weight.
                double w0 = track.sampleWeight(model == null ? null : model.getAnimation(track.name), now);
                track.stopWeight = Math.max(0.0, Math.min(1.0, w0));
                track.stopping = true;
                track.stopNanos = now;
            }
        }
        for (AnimRef ref : wanted) {
            TrackState track = null;
            for (TrackState existing : modelState.tracks) {
                if (existing.name.equals(ref.name)) track = existing;
            }
            if (track == null) {
                track = new TrackState(ref.name);
                // Appearance order breaks priority ties in sortTracks.
                track.order = modelState.nextOrder++;
                startTrack(track, ref, now, 0.0);
                modelState.tracks.add(track);
                continue;
            }
            double liveW = track.sampleWeight(model == null ? null : model.getAnimation(track.name), now);
            liveW = Math.max(0.0, Math.min(1.0, liveW));
            double liveElapsed = track.elapsed(now);
            // A timed track restarts when the sent position lags the live one by more than
            // min(0.3, half the elapsed time). At live 2.0 s, any sent value below 1.7 restarts.
            if (ref.timed && ref.animElapsed() < liveElapsed - Math.min(0.3, liveElapsed * 0.5)) {
                // Таймлайн ушёл назад — перезапуск с текущего веса.
                startTrack(track, ref, now, liveW);
                continue;
            }
            if (track.stopping) {
                track.stopping = false; // трек снова нужен — вес возвращается кросс-фейдом от текущего
                track.w0 = liveW;
                track.fadeStart = now;
            }
            // Ре-анкоримся на присланное время только при нулевой скорости
            // или если позиция разъехалась больше чем на 0.15 с.
            final double DESYNC_EPS = 0.15;
            // With zero speed the sent time is the position itself, so it always overrides.
            boolean reAnchor = Math.abs(ref.speed) <= 1e-6
                    || Math.abs(ref.animElapsed() - liveElapsed) > DESYNC_EPS;
            // Untimed references keep the live position and only change speed and fades.
            track.baseElapsed = (ref.timed && reAnchor) ? ref.animElapsed() : liveElapsed;
            track.baseNanos = now;
            track.speed = ref.speed;
            track.lerpIn = ref.lerpIn;
            track.lerpOut = ref.lerpOut;
            track.priority = ref.priority;
        }
        // Resorted because priorities may have changed.
        modelState.sortTracks();
    }

    private static void startTrack(TrackState track, AnimRef ref, long now, double w0) {
        track.stopping = false;
        track.speed = ref.speed;
        track.lerpIn = ref.lerpIn;
        track.lerpOut = ref.lerpOut;
        track.priority = ref.priority;
        track.baseElapsed = ref.animElapsed();
        track.baseNanos = now;
        track.w0 = w0;
        // Присланное время (0..1000 с) сдвигает и начало фейда в прошлое.
        track.fadeStart = now - (long) (Math.min(Math.max(0.0, ref.time), 1000.0) * 1e9);
    }

    /**
     * Кадр анимации: обновить веса треков; полностью отведённые удаляются.
     */
    static void updateTracks(ModelState modelState, BlockbenchModel model, long now) {
        boolean removed = false;
        for (var it = modelState.tracks.iterator(); it.hasNext(); ) {
            TrackState track = it.next();
            // Unlike applyAnimations, this needs a loaded model.
            track.weight = track.sampleWeight(model.getAnimation(track.name), now);
            // Only tracks that are stopping are removed. A finished ONCE track at weight 0 stays
            // until a message omits it.
            if (track.weight <= 0.0 && track.stopping) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            modelState.sortTracks(); // ordered не должен ссылаться на удалённые треки
        }
    }

    // ── Состояние одной модели ───────────────────────────────────────────────

    static final class ModelState {

        final String id;
        double scale;
        /** Треки анимаций в порядке появления. */
        final List<TrackState> tracks = new ArrayList<>();
        int nextOrder;
        /** Треки по приоритету и порядку появления (кэш, чтобы не сортировать каждый кадр). */
        TrackState[] ordered = new TrackState[0];
        int tint = -1;
        /** Имена скрытых частей (lowercase). */
        Set<String> hidden = Set.of();
        /** Имена костей-«голов» из cfg (null = по префиксу имени "h_"/"hi_"). */
        Set<String> heads;
        /** Модель, для которой посчитаны маски; null — пересчитать при следующем запросе. */
        private BlockbenchModel maskModel;
        private boolean[] hideMask;
        private boolean[] headMask;

        ModelState(String id, double scale) {
            this.id = id;
            this.scale = scale;
        }

        void setHidden(Set<String> hidden) {
            this.hidden = hidden;
            maskModel = null;
        }

        void setHeads(Set<String> heads) {
            this.heads = heads;
            maskModel = null;
        }

        boolean[] getHideMask(BlockbenchModel model) {
            updateMasks(model);
            return hideMask;
        }

        boolean[] getHeadMask(BlockbenchModel model) {
            updateMasks(model);
            return headMask;
        }

        private void updateMasks(BlockbenchModel model) {
            // Compared by reference, so a model reloaded as a new object recomputes the masks.
            if (maskModel == model) {
                return;
            }
            maskModel = model;
            int n = model.bones.size();
            boolean[] hide = new boolean[n];
            boolean[] head = new boolean[n];
            boolean anyHide = false;
            boolean anyHead = false;
            for (int i = 0; i < n; i++) {
                String name = model.bones.get(i).name.toLowerCase(Locale.ROOT);
                hide[i] = hidden.contains(name);
                // An explicit set, even an empty one, replaces the prefix rule.
                head[i] = heads != null ? heads.contains(name) : name.startsWith("h_") || name.startsWith("hi_");
                anyHide |= hide[i];
                anyHead |= head[i];
            }
            // A null mask means no bone matched, so callers must accept null.
            hideMask = anyHide ? hide : null;
            headMask = anyHead ? head : null;
        }

        void sortTracks() {
            ordered = tracks.toArray(new TrackState[0]);
            // Ascending priority, with ties in appearance order.
            Arrays.sort(ordered, (a, b) -> a.priority != b.priority ? Integer.compare(a.priority, b.priority)
                    : Integer.compare(a.order, b.order));
        }
    }

    // ── Трек анимации: таймлайн + кросс-фейд по весу ─────────────────────────

    /**
     * Анимация из сообщения: «имя[@скорость[@время[@приведение[@отведение[@приоритет]]]]]».
     */
    record AnimRef(String name, double speed, double time, boolean timed, double lerpIn, double lerpOut, int priority) {

        /** Позиция таймлайна: время × скорость (при ненулевой скорости), иначе время. */
        double animElapsed() {
            // At time 2 and speed 0.5 the position is 1.0. At zero speed the time is the position.
            return Math.abs(speed) > 1e-6 ? time * speed : time;
        }

        static AnimRef parse(String s) {
            // Limit -1 keeps empty fields. In "walk@@1.2" the speed falls back to 1.0 and the time
            // is 1.2.
            String[] p = s.split("@", -1);
            String name = p[0].trim().toLowerCase(Locale.ROOT);
            double speed = p.length > 1 ? parseNumber(p[1], 1.0) : 1.0;
            // A blank time field marks the reference as untimed, and untimed references never
            // re-anchor.
            boolean timed = p.length > 2 && !p[2].isBlank();
            double time = timed ? parseNumber(p[2], 0.0) : 0.0;
            double lerpIn = p.length > 3 ? parseNumber(p[3], 0.25) : 0.25;
            double lerpOut = p.length > 4 ? parseNumber(p[4], 0.25) : 0.25;
            // A fractional priority is truncated toward zero.
            int priority = p.length > 5 ? (int) parseNumber(p[5], 10.0) : 10;
            return new AnimRef(name, speed, time, timed, lerpIn, lerpOut, priority);
        }

        private static double parseNumber(String s, double fallback) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
    }

    /**
     * Трек анимации: позиция таймлайна и вес кросс-фейда
     * (приведение за lerpIn, отведение за lerpOut).
     */
    static final class TrackState {

        final String name;
        int order;
        double speed;
        double lerpIn;
        double lerpOut;
        int priority;
        /** Якорь таймлайна: позиция = baseElapsed + (now − baseNanos)·1e−9·speed. */
        double baseElapsed;
        long baseNanos;
        double w0;
        long fadeStart;
        boolean stopping;
        double stopWeight;
        long stopNanos;
        /** Вес, обновляется каждый кадр. */
        double weight;

        TrackState(String name) {
            this.name = name;
        }

        /** Позиция таймлайна в секундах. */
        double elapsed(long now) {
            // A negative speed runs the timeline backwards.
            return baseElapsed + (now - baseNanos) * 1e-9 * speed;
        }

        /**
         * Вес трека: при отведении падает от stopWeight за lerpOut; у однократной
         * анимации после её конца вес так же уходит к нулю за lerpOut.
         */
        double sampleWeight(BoneAnimation anim, long now) {
            if (stopping) {
                // Linear decline: from 0.8 with lerpOut 0.25 it reaches zero after 0.2 s. It goes
                // negative afterwards, and updateTracks drops the track at 0 or below.
                return lerpOut <= 0 ? 0.0 : stopWeight - (now - stopNanos) * 1e-9 / lerpOut;
            }
            double base = fadeWeight(now);
            if (anim == null || anim.loop != BoneAnimation.LoopMode.ONCE) {
                return base;
            }
            double pastEnd = elapsed(now) - anim.startDelay - anim.length;
            if (pastEnd <= 0) {
                return base; // анимация ещё не закончилась
            }
            if (lerpOut <= 0) {
                return 0.0;
            }
            // Отведение отсчитывается от момента конца анимации.
            double endTime = speed > 1e-6 ? pastEnd / speed : 0.0;
            return fadeWeight(now - (long) (endTime * 1e9)) - endTime / lerpOut;
        }

        /**
         * Вес приведения: стартует в {@code w0} и идёт к 1 за lerpIn.
         */
        private double fadeWeight(long now) {
            // From w0 0.5 with lerpIn 0.25, full weight comes after 0.125 s.
            return lerpIn <= 0 ? 1.0 : Math.min(1.0, w0 + (now - fadeStart) * 1e-9 / lerpIn);
        }
    }

}
