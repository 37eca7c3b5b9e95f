// Stand-in for Minecraft's VarInt: an int written 7 bits a byte, low bits first, high bit = "more follows"
// (1 to 5 bytes; negative numbers take 5).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private static final int MAX_BYTES = 5;

    private VarInt() {
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int bytes = 0; ; bytes++) {
            // Unlike Minecraft, throws before reading a sixth byte.
            if (bytes >= MAX_BYTES) {
                throw new IllegalArgumentException("VarInt too big");
            }
            byte in = buf.readByte();
            value |= (in & 0x7F) << bytes * 7;
            if ((in & 0x80) == 0) {
                return value;
            }
        }
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
