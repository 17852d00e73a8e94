// Stand-in for GeckoLib's DataTickets in this project: the keys of the data a controller's state carries.
package com.geckolib.constant;

public final class DataTickets {
    private DataTickets() {
    }

    /** A typed key. */
    public record Ticket<D>(String id, Class<D> type) {
    }

    /** The id of the instance being animated (the entity id for an entity). */
    public static final Ticket<Long> ANIMATABLE_INSTANCE_ID = new Ticket<>("animatable_instance_id", Long.class);
}
