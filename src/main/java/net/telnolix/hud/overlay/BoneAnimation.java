/*
 * Turns one Blockbench animation JSON object into per-bone keyframe arrays and samples them over
 * time. parse finds each bone's slot through the uuidToBid map, builds keyframes with
 * parseKeyframe and sorts them by time with sortKeyframes. At render time, sample turns an age
 * into a local animation time. sampleKeyframes then finds the keyframe pair around that time and
 * blends the two with a step, a linear mix, catmullRom or cubicBezier. Every field is final, so a
 * parsed animation is never changed after parse returns.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Одна анимация Blockbench: покостные каналы rotation/position/scale
 * и выборка значений по времени.
 */
final class BoneAnimation {

    /**
     * ONCE makes sample return -1 once time passes length. HOLD clamps time to length. LOOP wraps
     * time over length plus loopDelay.
     */
    enum LoopMode { ONCE, HOLD, LOOP }

    /** Кейфрейм канала (rotation/position/scale — одна структура). */
    record Keyframe(double time, double[] pre, double[] post, int interp,
                    double[] blt, double[] blv,
                    double[] brt, double[] brv) {}

    /** Каналы одной кости; любой null — канала нет. */
    record BoneChannels(Keyframe[] rot, Keyframe[] pos, Keyframe[] scale) {}

    /**
     * These are the codes stored in Keyframe.interp. parseKeyframe maps the interpolation string
     * to one of them, and an unknown or missing string becomes LINEAR.
     */
    static final int LINEAR = 0;
    static final int STEP = 1;
    static final int CATMULLROM = 2;
    static final int BEZIER = 3;

    final String name;
    final LoopMode loop;
    final double length;
    final double startDelay;
    final double loopDelay;
    final boolean override;
    /**
     * The array has exactly boneCount entries. A slot stays null when no matching bone animator
     * with a keyframes array was found for that bone.
     */
    final BoneChannels[] bones;  // по индексу кости

    private BoneAnimation(String name, LoopMode loop, double length, double startDelay,
                          double loopDelay, boolean override, BoneChannels[] bones) {
        this.name = name;
        this.loop = loop;
        this.length = length;
        this.startDelay = startDelay;
        this.loopDelay = loopDelay;
        this.override = override;
        this.bones = bones;
    }

    /**
     * Each value in uuidToBid must lie in [0, boneCount), because it is used directly as an index
     * into bones. An animator is skipped when its key is not in the map, its value is not an
     * object, its type is not "bone" or it has no keyframes array. A missing type counts as
     * "bone".
     */
    static BoneAnimation parse(JsonObject anim, Map<String, Integer> uuidToBid, int boneCount) {
        // The string is lowercased before matching, so "Loop" and "LOOP" both give LOOP. "hold"
        // and "hold_on_last_frame" both give HOLD, and anything else, including a missing value,
        // gives ONCE.
        LoopMode loop = switch (BlockbenchModel.getString(anim, "loop", "once").toLowerCase(Locale.ROOT)) {
            case "loop" -> LoopMode.LOOP;
            case "hold", "hold_on_last_frame" -> LoopMode.HOLD;
            default -> LoopMode.ONCE;
        };
        BoneChannels[] bones = new BoneChannels[boneCount];
        JsonObject animators = BlockbenchModel.getObject(anim, "animators");
        if (animators != null) {
            for (Map.Entry<String, JsonElement> entry : animators.entrySet()) {
                Integer bid = uuidToBid.get(entry.getKey());
                if (bid == null || !entry.getValue().isJsonObject()) continue;
                JsonObject animator = entry.getValue().getAsJsonObject();
                if (!BlockbenchModel.getString(animator, "type", "bone").equals("bone")) continue;
                JsonArray keyframes = BlockbenchModel.getArray(animator, "keyframes");
                if (keyframes == null) continue;
                List<Keyframe> rot = new ArrayList<>();
                List<Keyframe> pos = new ArrayList<>();
                List<Keyframe> scl = new ArrayList<>();
                for (JsonElement kfEl : keyframes) {
                    // Each keyframe element must be a JSON object, or getAsJsonObject throws.
                    JsonObject kfObj = kfEl.getAsJsonObject();
                    Keyframe kf = parseKeyframe(kfObj);
                    // A keyframe whose channel is missing or unknown is still parsed but then
                    // dropped.
                    switch (BlockbenchModel.getString(kfObj, "channel", "")) {
                        case "rotation" -> rot.add(kf);
                        case "position" -> pos.add(kf);
                        case "scale" -> scl.add(kf);
                        default -> {}
                    }
                }
                // If two animator uuids map to the same bid, the one iterated later replaces the
                // earlier.
                bones[bid] = new BoneChannels(sortKeyframes(rot), sortKeyframes(pos), sortKeyframes(scl));
            }
        }
        return new BoneAnimation(
                BlockbenchModel.getString(anim, "name", "animation"),
                loop,
                BlockbenchModel.getDouble(anim, "length", 0.0),
                BlockbenchModel.getDouble(anim, "start_delay", 0.0),
                BlockbenchModel.getDouble(anim, "loop_delay", 0.0),
                BlockbenchModel.getBoolean(anim, "override", false),
                bones);
    }

    /**
     * An empty list returns null, which BoneChannels reads as "no channel". So any non-null
     * channel array holds at least one keyframe. List.sort is stable, so keyframes with equal
     * times keep their file order.
     */
    private static Keyframe[] sortKeyframes(List<Keyframe> frames) {
        if (frames.isEmpty()) return null;
        frames.sort(Comparator.comparingDouble(Keyframe::time));
        return frames.toArray(new Keyframe[0]);
    }

    /**
     * pre is taken from the first data point and post from the last. With a single point, both
     * refer to the same array. Missing or empty data_points give zero vectors.
     */
    private static Keyframe parseKeyframe(JsonObject kf) {
        JsonArray dataPoints = BlockbenchModel.getArray(kf, "data_points");
        double[] pre = {0, 0, 0};
        double[] post = {0, 0, 0};
        if (dataPoints != null && !dataPoints.isEmpty()) {
            pre = readPoint(dataPoints.get(0).getAsJsonObject());
            post = dataPoints.size() > 1
                    ? readPoint(dataPoints.get(dataPoints.size() - 1).getAsJsonObject())
                    : pre;
        }
        int interp = switch (BlockbenchModel.getString(kf, "interpolation", "linear").toLowerCase(Locale.ROOT)) {
            case "step" -> STEP;
            case "catmullrom", "smooth" -> CATMULLROM;
            case "bezier" -> BEZIER;
            default -> LINEAR;
        };
        return new Keyframe(
                BlockbenchModel.getDouble(kf, "time", 0.0),
                pre, post, interp,
                readVector(kf, "bezier_left_time"), readVector(kf, "bezier_left_value"),
                readVector(kf, "bezier_right_time"), readVector(kf, "bezier_right_value"));
    }

    /**
     * Reads up to three numbers. A missing or short array leaves the remaining components at 0,
     * and extra elements are ignored.
     */
    private static double[] readVector(JsonObject obj, String key) {
        double[] v = new double[3];
        JsonArray arr = BlockbenchModel.getArray(obj, key);
        if (arr != null) {
            for (int i = 0; i < Math.min(3, arr.size()); i++) {
                v[i] = BlockbenchModel.elementToDouble(arr.get(i), 0.0);
            }
        }
        return v;
    }

    private static double[] readPoint(JsonObject dp) {
        return new double[]{
                BlockbenchModel.elementToDouble(dp.get("x"), 0.0),
                BlockbenchModel.elementToDouble(dp.get("y"), 0.0),
                BlockbenchModel.elementToDouble(dp.get("z"), 0.0)
        };
    }

    /**
     * Время внутри анимации для момента {@code age} или
     * {@code -1}, если однократная анимация закончилась.
     */
    double sample(double age) {
        // Before startDelay has passed, the result is 0. Example with LOOP, length 2 and loopDelay
        // 0.5: the period is 2.5. Age 2.3 gives min(2.3, 2) = 2, holding the last frame during the
        // delay, and age 3.0 gives 0.5.
        double t = age - startDelay;
        if (t < 0) return 0.0;
        return switch (loop) {
            // Time exactly equal to length is still returned. Only time strictly past length gives
            // -1.
            case ONCE -> t > length ? -1.0 : t;
            case HOLD -> Math.min(t, length);
            case LOOP -> {
                // A negative loopDelay is treated as 0. A period of zero or less returns 0 instead
                // of taking a modulo by zero.
                double period = length + Math.max(0.0, loopDelay);
                yield period <= 0 ? 0.0 : Math.min(t % period, length);
            }
        };
    }

    /**
     * Значение канала в момент {@code time}: ступенька, линейная интерполяция,
     * Catmull-Rom или кубический безье.
     */
    static void sampleKeyframes(Keyframe[] kfs, double time, double[] out) {
        // kfs must hold at least one keyframe, and out at least three slots. With a single
        // keyframe, the result is its pre when time is at or before its time, and its post
        // otherwise.
        int total = kfs.length;
        if (total == 1 || time <= kfs[0].time) {
            Keyframe first = kfs[0];
            System.arraycopy(time <= first.time ? first.pre : first.post, 0, out, 0, 3);
            return;
        }
        Keyframe last = kfs[total - 1];
        if (time >= last.time) {
            System.arraycopy(last.post, 0, out, 0, 3);
            return;
        }
        // The scan stops at total-2, so next always exists. It leaves kfs[i].time <= time <
        // kfs[i+1].time.
        int i = 0;
        while (i < total - 2 && kfs[i + 1].time <= time) i++;
        Keyframe cur = kfs[i];
        Keyframe next = kfs[i + 1];
        double delta = next.time - cur.time;
        // Two keyframes with the same time give delta 0, and f is then forced to 1.
        double f = delta <= 0 ? 1.0 : (time - cur.time) / delta;
        // A segment runs from cur.post to next.pre. A keyframe with two different data points
        // therefore jumps from pre to post at its own time.
        double[] cp = cur.post;
        double[] np = next.pre;
        // STEP holds cur.post for the whole segment, whatever next is.
        if (cur.interp == STEP) {
            System.arraycopy(cp, 0, out, 0, 3);
            return;
        }
        // Catmull-Rom is chosen if either end uses it, and this check comes before bezier. At the
        // ends of the array, the missing outer neighbours fall back to cp and np.
        if (cur.interp == CATMULLROM || next.interp == CATMULLROM) {
            double[] p0 = i > 0 ? kfs[i - 1].post : cp;
            double[] p3 = i + 2 < total ? kfs[i + 2].pre : np;
            for (int c = 0; c < 3; c++) {
                out[c] = catmullRom(f, p0[c], cp[c], np[c], p3[c]);
            }
            return;
        }
        // Handles are per-component offsets: cur's right handle and next's left handle, each
        // shifting both time and value. cubicBezier works in absolute time, not with f.
        if (cur.interp == BEZIER || next.interp == BEZIER) {
            for (int c = 0; c < 3; c++) {
                double t0 = cur.time, v0 = cp[c];
                double t1 = cur.time + cur.brt[c], v1 = cp[c] + cur.brv[c];
                double t2 = next.time + next.blt[c], v2 = np[c] + next.blv[c];
                double t3 = next.time, v3 = np[c];
                out[c] = cubicBezier(time, t0, v0, t1, v1, t2, v2, t3, v3);
            }
            return;
        }
        // Example: cp 0, np 10, f 0.25 gives 0 + 10 * 0.25 = 2.5.
        for (int c = 0; c < 3; c++) {
            out[c] = cp[c] + (np[c] - cp[c]) * f;
        }
    }

    /** Сплайн Catmull-Rom. */
    static double catmullRom(double x, double p0, double p1, double p2, double p3) {
        // At x = 0 this returns p1, and at x = 1 it returns p2. p0 and p3 only shape the tangents.
        double x2 = x * x;
        double x3 = x2 * x;
        return 0.5 * ((2.0 * p1)
                + ((-p0 + p2) * x)
                + ((2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * x2)
                + ((-p0 + 3.0 * p1 - 3.0 * p2 + p3) * x3));
    }

    /** Значение кубического безье по x (время кейфрейма): находим t по x половинным делением. */
    static double cubicBezier(double time,
                              double t0, double v0, double t1, double v1,
                              double t2, double v2, double t3, double v3) {
        // Bisects the curve parameter over [0,1], for at most 30 steps or until the time is within
        // 1e-6. This relies on the time curve increasing with the parameter. The value curve is
        // then evaluated at the final midpoint.
        double a = 0.0;
        double b = 1.0;
        double m = 0.5;
        for (int iter = 0; iter < 30; iter++) {
            m = (a + b) / 2.0;
            double x = bezierComponent(m, t0, t1, t2, t3);
            if (Math.abs(x - time) < 1e-6) break;
            if (x < time) a = m; else b = m;
        }
        return bezierComponent(m, v0, v1, v2, v3);
    }

    /**
     * Cubic Bernstein form: t = 0 gives p0 and t = 1 gives p3.
     */
    private static double bezierComponent(double t, double p0, double p1, double p2, double p3) {
        double u = 1.0 - t;
        return u * u * u * p0 + 3.0 * u * u * t * p1 + 3.0 * u * t * t * p2 + t * t * t * p3;
    }

}
