// Stand-in for GeckoLib's AnimationController in this project: a named controller whose handler picks
// the animation to play from the state it is given.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.DataTickets;

import java.util.Map;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final int transitionTicks;
    private final StateHandler handler;

    public AnimationController(String name, int transitionTicks, StateHandler handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    @FunctionalInterface
    public interface StateHandler {
        RawAnimation handle(State state);
    }

    /** What the handler sees: the render data by ticket, whether the entity moves, and the animation it sets. */
    public static final class State {
        private final Map<DataTickets.Ticket<?>, Object> data;
        private final boolean moving;
        private RawAnimation animation;

        public State(Map<DataTickets.Ticket<?>, Object> data, boolean moving) {
            this.data = data;
            this.moving = moving;
        }

        /** The value stored under the ticket, or null when there is none. */
        public <D> D getData(DataTickets.Ticket<D> ticket) {
            return ticket.type().cast(data.get(ticket));
        }

        public boolean isMoving() {
            return moving;
        }

        /** Sets the animation to play and hands it back as the handler's answer. */
        public RawAnimation setAndContinue(RawAnimation animation) {
            this.animation = animation;
            return animation;
        }
    }
}
