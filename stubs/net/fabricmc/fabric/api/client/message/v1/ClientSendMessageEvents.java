// Stand-in for Fabric API's ClientSendMessageEvents in this project: listeners may stop a chat line or command
// before it is sent (every listener must allow it).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
            listeners -> message -> {
                for (AllowChat l : listeners) {
                    if (!l.allowSendChatMessage(message)) return false;
                }
                return true;
            });
    public static final Event<AllowCommand> ALLOW_COMMAND = EventFactory.createArrayBacked(AllowCommand.class,
            listeners -> command -> {
                for (AllowCommand l : listeners) {
                    if (!l.allowSendCommandMessage(command)) return false;
                }
                return true;
            });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    /** The command text comes without its leading slash. */
    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
