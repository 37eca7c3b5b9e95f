// Stand-in for Minecraft's VarLong: a long written 7 bits a byte, low bits first (1 to 10 bytes).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarLong {
    private static final int MAX_BYTES = 10;

    private VarLong() {
    }

    public static long read(ByteBuf buf) {
        long value = 0;
        for (int bytes = 0; ; bytes++) {
            if (bytes >= MAX_BYTES) {
                // Minecraft throws a plain RuntimeException here, and this stub's
                // IllegalArgumentException is narrower.
                throw new IllegalArgumentException("VarLong too big");
            }
            byte in = buf.readByte();
            value |= (long) (in & 0x7F) << bytes * 7;
            if ((in & 0x80) == 0) {
                return value;
            }
        }
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }
}
