// Stand-in for GeckoLib's AnimatableManager in this project: only the registrar that collects controllers.
package com.geckolib.animatable.manager;

import com.geckolib.animation.AnimationController;

import java.util.ArrayList;
import java.util.List;

public final class AnimatableManager {
    private AnimatableManager() {
    }

    /** Collects the controllers an animatable registers, in order. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
