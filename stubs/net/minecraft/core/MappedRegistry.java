// Stand-in for Minecraft's MappedRegistry: an insertion-ordered id -> value map; an id or value registered twice fails.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    // Stand-in: classes whose static initialisers register this registry's vanilla content
    // (Items, Blocks...), loaded on first use so that lookups by id see them.
    private final String[] bootstrapClasses;
    private boolean bootstrapped;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String... bootstrapClasses) {
        this.key = key;
        this.bootstrapClasses = bootstrapClasses;
    }

    private void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : bootstrapClasses) {
            try {
                Class.forName(name, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // no such content class in the stand-in: the registry holds only what is registered
            }
        }
    }

    /**
     * Nothing freezes this registry, so registering works at any time; the game's MappedRegistry
     * throws once it is frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        bootstrap();
        if (byId.containsKey(elementKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + elementKey + "' to registry " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(elementKey, value);
        byId.put(elementKey.identifier(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T getValue(Identifier id) {
        bootstrap();
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    @Override
    public Identifier getKey(T value) {
        bootstrap();
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().identifier();
    }

    @Override
    public Iterator<T> iterator() {
        bootstrap();
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
