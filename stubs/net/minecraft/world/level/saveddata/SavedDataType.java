// Stand-in for Minecraft's SavedDataType: names one kind of saved data (its id is its file), how to make a
// fresh one, and the codec its file is read and written with.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
                                                DataFixTypes dataFixType) {
    @Override
    public boolean equals(Object other) {
        return other instanceof SavedDataType<?> type && type.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "SavedDataType[" + id + "]";
    }
}
