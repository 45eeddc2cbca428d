/*
 * Renders markdown to Spanned text and sets it on a TextView, calling every registered plugin at
 * fixed points in list order. render lets each plugin rewrite the markdown string, parses it into
 * a CardNode, calls beforeRender, visits the node into a RenderContext and calls afterRender.
 * setSpannedText then calls beforeSetText, sets the text directly or through the optional
 * callback, and finishes with afterSetText. When rendering yields empty text and fallbackToRaw is
 * on, the raw markdown is used instead. The plugin list, parser and configuration are fixed at
 * construction and shared by every call.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

class MarkdownRendererImpl extends MarkdownBase {

    private final RenderFactory renderFactory;

    @Nullable
    private final MarkdownBase.MarkdownCallback callback;

    private final MarkdownParser parser;

    private final Configuration2 configuration;

    private final List<MarkdownPlugin> plugins;

    private final TextView.BufferType bufferType;

    private final boolean fallbackToRaw;

    MarkdownRendererImpl(
                         @NonNull TextView.BufferType bufferType,
                         @Nullable MarkdownBase.MarkdownCallback callback,
                         @NonNull final MarkdownParser parser,
                         @NonNull RenderFactory renderFactory,
                         @NonNull Configuration2 configuration,
                         @NonNull List<MarkdownPlugin> plugins,
                         final boolean fallbackToRaw
    ) {
        this.bufferType = bufferType;
        this.callback = callback;
        this.parser = parser;
        this.renderFactory = renderFactory;
        this.configuration = configuration;
        this.plugins = plugins;
        this.fallbackToRaw = fallbackToRaw;
    }

    @NonNull
    @Override
    public  Configuration2 getConfiguration() {
        return this.configuration;
    }

    /**
     * Scans the whole list, so when several plugins match, the last one wins; a plugin matches
     * when its class is type or a subclass of it.
     */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <P extends MarkdownPlugin> P findPlugin(@NonNull Class<P> type) {
        P result = null;
        for (final MarkdownPlugin plugin : plugins) {
            if (type.isAssignableFrom(plugin.getClass())) {
                // plugin SHOULD be of type P by now
                result = (P) plugin;
            }
        }
        return result;
    }

    @NonNull
    @Override
    public  List<? extends MarkdownPlugin> getPlugins() {
        // Read-only view over the live plugin list, not a copy.
        return Collections.unmodifiableList(plugins);
    }

    @Override
    public  boolean hasPlugin(@NonNull Class<? extends MarkdownPlugin> type) {
        return findPlugin(type) != null;
    }

    @NonNull
    @Override
    public  CardNode parseMarkdown(@NonNull String markdown) {
        // Each plugin receives the previous plugin's output, so plugin order changes the text the
        // parser sees.
        for(MarkdownPlugin plugin:plugins){
            markdown=plugin.processMarkdown(markdown);
        }
        return parser.parse(markdown);
    }

    @NonNull
    @Override
    public  Spanned renderSpanned(@NonNull CardNode node) {

        // hook before-render
        for (final MarkdownPlugin plugin : plugins) {
            plugin.beforeRender(node);
        }

        // The spans come from this context's builder, read only after every afterRender hook has
        // had its chance to change it.
        final RenderContext context = renderFactory.create();

        // render it to context
        node.accept(context);

        // provide the ability to modify context
        for (final MarkdownPlugin plugin : plugins) {
            plugin.afterRender(node, context);
        }

        return context.builder().toSpanned();
    }

    @NonNull
    @Override
    public  <P extends MarkdownPlugin> P requirePlugin(@NonNull Class<P> type) {
        final P found = findPlugin(type);
        if (found == null) {
            // Throws rather than returning null, for callers that cannot work without the plugin.
            throw new IllegalStateException(String.format(
                    Locale.US,
                    "Requested plugin `%s` is not registered with this Markwon instance",
                    type.getName()
            ));
        }
        return found;
    }

    @Override
    public  void setMarkdown(@NonNull TextView textView, @NonNull String markdown) {

        setSpannedText(textView, render(markdown));
    }

    @Override
    public void setRenderedMarkdown(@NonNull TextView textView, @NonNull CardNode node, @NonNull String markdown) {

        // Skips parsing for a node the caller already parsed; markdown is used only for the raw
        // fallback.
        final Spanned spanned = renderSpanned(node);
        final Spanned sequence;
        // The fallback needs all three conditions, so empty markdown still yields the empty
        // rendered result.
        if (TextUtils.isEmpty(spanned) && fallbackToRaw && !TextUtils.isEmpty(markdown)) {
            // if output spanned text is empty and flag that raw markdown is allowed -> fallback to raw
            sequence = new SpannableStringBuilder(markdown);
        } else {
            sequence = spanned;
        }


        setSpannedText(textView, sequence);

    }

    @Override
    public  void setSpannedText(@NonNull final TextView textView, @NonNull Spanned spanned) {

        // hook before-set-text
        for (final MarkdownPlugin plugin : plugins) {
            plugin.beforeSetText(textView, spanned);
        }

        // can be null
        final MarkdownBase.MarkdownCallback callback = this.callback;

        // With a callback, afterSetText runs only when the callback runs the given Runnable, which
        // lets it set the text later; without one, the text is set and the hooks run at once.
        if (callback != null) {
            callback.setText(textView, spanned, this.bufferType, new Runnable() {
                public void run() {
                    for (final MarkdownPlugin plugin : plugins) {
                        plugin.afterSetText(textView);
                    }
                }
            });
        } else {

            textView.setText(spanned, this.bufferType);

            // hook on after-set-text
            for (MarkdownPlugin plugin : plugins) {
                plugin.afterSetText(textView);
            }
        }
    }

    @Override
    public void setTextSize(int pt) {
        // Changes the shared theme, so only later renders pick up the size, not text already set.
        configuration.theme().setTextSize(pt);
    }



    @NonNull
    @Override
    public  Spanned render(@NonNull String markdown) {
        final Spanned spanned = renderSpanned(parseMarkdown(markdown));

        //  raw markdown fallback if output (spanned markdown) is empty
        final Spanned out;
        if (TextUtils.isEmpty(spanned) && fallbackToRaw && !TextUtils.isEmpty(markdown)) {
            out = new SpannableStringBuilder(markdown);
        } else {
            out = spanned;
        }

        return out;
    }
}
