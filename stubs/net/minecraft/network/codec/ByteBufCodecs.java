// Stand-in for Minecraft's ByteBufCodecs: the stream codecs for plain values, writing real bytes into a
// netty ByteBuf (VarInt/VarLong, big-endian fixed-size numbers, length-prefixed UTF-8 strings).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.Collection;
import java.util.function.IntFunction;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, value) -> Utf8String.write(buf, value, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    // A VarInt count, then each element.
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> elementCodec) {
        return collection(factory, elementCodec, Integer.MAX_VALUE);
    }

    /**
     * Size violations throw IllegalArgumentException here, whereas Minecraft throws netty's
     * EncoderException on write and DecoderException on read.
     */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> elementCodec, int maxSize) {
        return StreamCodec.of((buf, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalArgumentException(values.size() + " elements exceeded max size of: " + maxSize);
            }
            VarInt.write(buf, values.size());
            for (V value : values) {
                elementCodec.encode(buf, value);
            }
        }, buf -> {
            int count = VarInt.read(buf);
            if (count < 0 || count > maxSize) {
                throw new IllegalArgumentException(count + " elements exceeded max size of: " + maxSize);
            }
            C values = factory.apply(Math.min(count, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < count; i++) {
                values.add(elementCodec.decode(buf));
            }
            return values;
        });
    }
}
