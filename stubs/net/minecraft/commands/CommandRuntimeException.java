// Stand-in for Minecraft's CommandRuntimeException: an unchecked command failure carrying the message shown to the source.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public class CommandRuntimeException extends RuntimeException {
    private final Component message;

    public CommandRuntimeException(Component message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }

    public Component getComponent() {
        return message;
    }
}
