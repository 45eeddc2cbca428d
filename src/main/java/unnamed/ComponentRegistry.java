/*
 * Maps Markdown node classes to span factories. The nested builder collects entries in a HashMap
 * and combines several factories for one class into a ChainedHandler; build() hands an
 * unmodifiable view of that map to a new registry. Lookups use the exact class as key, so a
 * factory registered for a superclass is not found for its subclasses. getHandler differs from
 * findHandler only in throwing NullPointerException, carrying the class name, when nothing is
 * registered.
 */
package unnamed;

import org.commonmark.node.Node;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ComponentRegistry implements HandlerRegistry {
    private final Map<Class<? extends Node>, SpanFactory> handlers;

    ComponentRegistry(@NonNull Map<Class<? extends Node>, SpanFactory> handlers) {
        this.handlers = handlers;
    }

    @Override
    @NonNull
    public <N extends Node> SpanFactory getHandler(@NonNull Class<N> cls) {
        SpanFactory handler = findHandler(cls);
        if (handler != null) {
            return handler;
        }
        throw new NullPointerException(cls.getName());
    }

    @Override
    @Nullable
    public <N extends Node> SpanFactory findHandler(@NonNull Class<N> cls) {
        return this.handlers.get(cls);
    }

    // Runs several renderers for the same node type and returns all of their results.
    static class ChainedHandler implements SpanFactory {
        /**
         * Factories in call order; addHandler appends to this list and setHandler inserts at its
         * front, both reaching into it directly.
         */
        final List<SpanFactory> handlers = new ArrayList(3);

        ChainedHandler(@NonNull SpanFactory first, @NonNull SpanFactory second) {
            this.handlers.add(first);
            this.handlers.add(second);
        }

        @Override
        @Nullable
        public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps markdownConfig) {
            // Calls every factory in list order and returns an Object[] with one slot per factory,
            // nulls included; e.g. factories [C, A, B] give {c, a, b}.
            int size = this.handlers.size();
            Object[] results = new Object[size];
            for (int i = 0; i < size; i++) {
                results[i] = this.handlers.get(i).getSpans(configuration, markdownConfig);
            }
            return results;
        }
    }

    static class RegistryBuilder implements HandlerRegistry.Builder {
        private final Map<Class<? extends Node>, SpanFactory> handlers = new HashMap(3);

        @Override
        @NonNull
        public <N extends Node> SpanFactory getHandler(@NonNull Class<N> cls) {
            SpanFactory handler = findHandler(cls);
            if (handler != null) {
                return handler;
            }
            throw new NullPointerException(cls.getName());
        }

        @Override
        @Nullable
        public <N extends Node> SpanFactory findHandler(@NonNull Class<N> cls) {
            return this.handlers.get(cls);
        }

        @Override
        @NonNull
        public HandlerRegistry build() {
            // unmodifiableMap wraps rather than copies, so handlers added to this builder after
            // build() still appear in the built registry.
            return new ComponentRegistry(Collections.unmodifiableMap(this.handlers));
        }

        @Override
        @NonNull
        public <N extends Node> HandlerRegistry.Builder addHandler(@NonNull Class<N> cls, @NonNull SpanFactory renderer) {
            // The first factory for a class is stored alone, a second one turns the entry into a
            // ChainedHandler of both, and later ones are appended; e.g. adding A then B for one
            // class gives [A, B].
            SpanFactory existing = this.handlers.get(cls);
            if (existing == null) {
                this.handlers.put(cls, renderer);
                return this;
            } else if (existing instanceof ChainedHandler) {
                ((ChainedHandler) existing).handlers.add(renderer);
                return this;
            } else {
                this.handlers.put(cls, new ChainedHandler(existing, renderer));
                return this;
            }
        }

        @Override
        @Deprecated
        @NonNull
        public <N extends Node> HandlerRegistry.Builder addLegacyHandler(@NonNull Class<N> cls, @NonNull SpanFactory renderer) {
            return addHandler(cls, renderer);
        }

        @Override
        @NonNull
        public <N extends Node> HandlerRegistry.Builder setHandler(@NonNull Class<N> cls, @NonNull SpanFactory renderer) {
            // Keeps existing factories and puts the new one first: with [A, B] registered,
            // setHandler(C) gives [C, A, B]; with only A, it gives [C, A].
            SpanFactory existing = this.handlers.get(cls);
            if (existing == null) {
                this.handlers.put(cls, renderer);
                return this;
            } else if (existing instanceof ChainedHandler) {
                ((ChainedHandler) existing).handlers.add(0, renderer);
                return this;
            } else {
                this.handlers.put(cls, new ChainedHandler(renderer, existing));
                return this;
            }
        }

        @Override
        @NonNull
        public <N extends Node> HandlerRegistry.Builder setNullableHandler(@NonNull Class<N> cls, @Nullable SpanFactory renderer) {
            // Unlike the other two, this replaces whatever is stored, including a ChainedHandler,
            // and a null renderer removes the entry entirely.
            if (renderer == null) {
                this.handlers.remove(cls);
                return this;
            }
            this.handlers.put(cls, renderer);
            return this;
        }
    }
}
