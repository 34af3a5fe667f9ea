// Stand-in for Forge's IEventBus (a class here): listeners from @SubscribeEvent methods or addListener, run in
// EventPriority order for each posted event of their type.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class IEventBus {
  private record Listener(EventPriority priority, Class<?> type, Consumer<Object> handler) {
  }

  private final List<Listener> listeners = new ArrayList<>();

  /** The event type is read off the lambda's parameter. */
  @SuppressWarnings("unchecked")
  public <T extends Event> void addListener(Consumer<T> listener) {
    add(EventPriority.NORMAL, TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), (Consumer<Object>) (Consumer<?>) listener);
  }

  /** A Class registers its static @SubscribeEvent methods; any other object its instance methods. */
  public void register(Object target) {
    boolean statics = target instanceof Class;
    for (Method m : (statics ? (Class<?>) target : target.getClass()).getMethods()) {
      SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
      if (s != null && Modifier.isStatic(m.getModifiers()) == statics)
        add(s.priority(), m.getParameterTypes()[0], e -> {
          try {
            m.invoke(statics ? null : target, e);
          } catch (InvocationTargetException x) {
            throw x.getCause() instanceof RuntimeException r ? r : new RuntimeException(x.getCause());
          } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
          }
        });
    }
  }

  private void add(EventPriority priority, Class<?> type, Consumer<Object> handler) {
    listeners.add(new Listener(priority, type, handler));
    listeners.sort(Comparator.comparing(Listener::priority));
  }

  public void post(Event event) {
    for (Listener l : List.copyOf(listeners))
      if (l.type.isInstance(event))
        l.handler.accept(event);
  }

  /** Drops every listener, so a new server in the same JVM starts with none. */
  public void clear() {
    listeners.clear();
  }
}
