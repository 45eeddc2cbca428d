/*
 * Collects padding, spacing, title, subtitle and a listener through chained setters, and build
 * assembles a Card from them. On each call, build registers a parser and a renderer under the same
 * eighteen node type keys and packs the stored options into a CardContext. It then passes the
 * options and both registries to CardImpl. Any option whose setter was never called keeps its
 * default: 0 for the ints and null for the rest.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Build Card instance.
 */

public class CardBuilder implements Card.Builder {

    private Context context;

    /**
     * Stays 0 unless setPadding is called, and is copied into the CardContext only when build
     * runs.
     */
    private int padding;

    private int spacing;

    /**
     * Remains null unless setListener is called; build passes it on as it is.
     */
    private MarkdownBase listener;

    private String subtitle;

    private String title;

    CardBuilder(@NonNull Context context) {
        this.context = context;
    }

    @Override public Card.Builder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    @Override public Card.Builder setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    @Override public Card build() {

        // Every build call creates a fresh parse registry, so Cards built one after another share
        // no parser instances.
        CardParseContext.Builder builder = new CardParseContextImpl.Builder();
        builder.register("text", new TextCardNodeFactory());
        // markdown and richText get separate instances of the same parser class, so both keys
        // parse the same way.
        builder.register("markdown", new MarkdownNodeParser());
        builder.register("richText",new MarkdownNodeParser());
        builder.register("image", new ImageNodeParser());
        builder.register("divider", new DividerNodeParser());
        builder.register("progress", new ProgressNodeParser());
        builder.register("section", new SectionNodeParser());
        builder.register("button", new ButtonNodeParser());
        // Each key maps one node type name to the object that parses nodes of that type.
        builder.register("select",new SelectNodeBuilder());
        builder.register("multiSelect",new MultiSelectNodeParser());
        builder.register("buttons",new ButtonsNodeParser());
        builder.register("video",new VideoNodeParser());
        builder.register("userSelect",new UserSelectNodeParser());
        builder.register("rate",new RateNodeFactory());
        builder.register("time",new CardTimeNodeParser());
        builder.register("like",new LikeNodeParser());
        builder.register("datePicker",new DatePickerNodeParser());
        builder.register("imageList",new ImageListNodeParser());
        CardParseContext cardContext = builder.build();

        // The render registry uses exactly the same eighteen keys as the parse registry above, and
        // markdown and richText again share one renderer class.
        CardRenderContext.Builder renderBuilder = new CardRenderContextImpl.Builder();
        renderBuilder.register("text", new TextNodeRenderer());
        renderBuilder.register("markdown", new MarkdownCardViewFactory());
        renderBuilder.register("richText",new MarkdownCardViewFactory());
        renderBuilder.register("image", new ImageNodeRenderer());
        renderBuilder.register("divider", new DividerNodeRenderer());
        renderBuilder.register("progress", new ProgressNodeRenderer());
        renderBuilder.register("section", new SectionNodeRenderer());
        renderBuilder.register("button", new ButtonNodeRenderer());
        renderBuilder.register("select",new SelectNodeRenderer());
        renderBuilder.register("multiSelect",new MultiSelectNodeRenderer());
        renderBuilder.register("buttons",new CardButtonsRenderer());
        renderBuilder.register("video",new VideoNodeRenderer());
        renderBuilder.register("userSelect",new UserSelectNodeRenderer());
        renderBuilder.register("rate",new RateNodeRenderer());
        renderBuilder.register("time",new TimeNodeRenderer());
        renderBuilder.register("like",new LikeNodeViewFactory());
        renderBuilder.register("datePicker",new DatePickNodeRenderer());
        renderBuilder.register("imageList",new ImageListRenderer());

        CardRenderContext renderContext = renderBuilder.build();

        CardContext.Builder builder1 = new CardContext.Builder();
        // Option values are read here, so a setter called after build does not change a Card that
        // was already built.
        builder1.setSpacing(spacing).setListener(listener).setSubtitle(subtitle).setPadding(padding).setTitle(title);
        CardContext contextOptions = builder1.build();

        // CardImpl receives the context from the constructor, the packed options and both
        // registries.
        return new CardImpl(context, contextOptions, cardContext, renderContext);
    }

    @Override public Card.Builder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    @Override public Card.Builder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override public Card.Builder setListener(MarkdownBase listener) {
        this.listener = listener;
        return this;
    }
}
