// Stand-in for Minecraft's CustomPacketPayload: a mod packet, named by its Type's id and written by the
// StreamCodec registered for that type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
