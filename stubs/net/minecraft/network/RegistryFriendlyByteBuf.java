// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play packets are encoded into. The real one
// also carries the registry access; the stand-in's registries are global, so it only wraps a ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
