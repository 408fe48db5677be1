// Stand-in for NeoForge's DeferredRegister: entries that go into their registry when the mod bus
// posts its RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<Identifier, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> supplier) {
        // A repeated name silently replaces the earlier entry here, where NeoForge throws.
        entries.put(Identifier.fromNamespaceAndPath(namespace, name), supplier);
        // Each get runs the factory again, unlike NeoForge's holder, which returns the registered
        // object.
        return supplier::get;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class,
                event -> entries.forEach((id, supplier) -> event.register(registryKey, id, supplier::get)));
    }
}
