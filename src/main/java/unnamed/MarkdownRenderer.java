package unnamed;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.markdown.AtTagHandler;
import com.welbefen.kit.internal.markdown.AvatarSpanFactory;
import com.welbefen.kit.internal.markdown.AvatarTagHandler;
import com.welbefen.kit.internal.markdown.FontTagHandler;
import com.welbefen.kit.internal.markdown.PersonSpanFactory;
import com.welbefen.kit.internal.markdown.UserNameTagHandler;

import io.noties.markwon.html.jsoup.nodes.Attribute;
import io.noties.markwon.html.jsoup.nodes.Attributes;
import io.noties.markwon.html.jsoup.parser.CharacterReader;
import io.noties.markwon.html.jsoup.parser.ParseErrorList;
import io.noties.markwon.html.jsoup.parser.Token;
import io.noties.markwon.html.jsoup.parser.Tokeniser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MarkdownRenderer extends SpanFactoryConfigurer {
    public static final float IMAGE_SCALE = 0.75f;
    private ImageLoadCallback config;
    private RenderVisitor htmlRenderer;
    private HtmlParserOptions options = new HtmlParserOptions();
    private final HtmlTagRenderer.Builder pluginBuilder = new HtmlTagRenderer.Builder();
    private HtmlParser renderer;

    public interface PluginInstaller {
        void install(@NonNull MarkdownRenderer markdownRenderer);
    }

    MarkdownRenderer(ImageLoadCallback imageLoadCallback) {
        this.config = imageLoadCallback;
    }

    private boolean isMentionTag(String str) {
        if (str.startsWith("<at") || str.startsWith("<avatar") || str.startsWith("</avatar")) {
            return true;
        }
        return false;
    }

    @NonNull
    public static MarkdownRenderer create() {
        // Has no image callback, so configureConfiguration passes null on to the builder.
        return new MarkdownRenderer(null);
    }

    @NonNull
    public static MarkdownRenderer install(@NonNull PluginInstaller pluginInstaller, final ImageLoadCallback imageLoadCallback) {
        MarkdownRenderer markdownRenderer = createWith(imageLoadCallback);
        // The installer runs after construction, so it sees the image callback already set.
        pluginInstaller.install(markdownRenderer);
        return markdownRenderer;
    }

    @NonNull
    public static MarkdownRenderer createWith(ImageLoadCallback imageLoadCallback) {
        return new MarkdownRenderer(imageLoadCallback);
    }

    private boolean isAtOrAvatarTag(String str) {
        if (str.startsWith("<at") || str.startsWith("<avatar")) {
            return true;
        }
        return false;
    }

    // Reads the attributes of the first tag in the given HTML fragment, keys lower-cased.
    private Map<String, String> parseAttributes(String str) {
        Map<String, String> map;
        // The first token is cast without a check, so the fragment must begin with a tag, or a
        // ClassCastException is thrown.
        Attributes attributes = ((Token.StartTag) new Tokeniser(new CharacterReader(str), ParseErrorList.noTracking()).read()).attributes;
        int size = attributes.size();
        if (size > 0) {
            HashMap hashMap = new HashMap(size);
            for (Attribute attribute : attributes) {
                // Locale.US keeps lookups such as "show-name" independent of the device locale,
                // e.g. Turkish dotted and dotless i.
                hashMap.put(attribute.getKey().toLowerCase(Locale.US), attribute.getValue());
            }
            // Read-only; an empty attribute list yields the shared empty map.
            map = Collections.unmodifiableMap(hashMap);
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }

    private void renderContent(@NonNull RenderContext renderContext, @Nullable String str) {
        // Null literals render nothing; renderer is set in configureConfiguration, which has to
        // run first.
        if (str != null) {
            this.renderer.processFragment(renderContext.builder(), str);
        }
    }

    @Override
    public void afterRender(@NonNull CardNode cardNode, @NonNull RenderContext renderContext) {
        // htmlRenderer is built in configureConfiguration; rendering before that is an error.
        if (this.htmlRenderer == null) {
            throw new IllegalStateException("Unexpected state, html-renderer is not defined");
        }
        this.htmlRenderer.render(renderContext, this.renderer);
    }

    @Override
    public void afterSetText(@NonNull TextView textView) {
        super.afterSetText(textView);
        // Pairs with beforeSetText, which unschedules the drawables before new text replaces the
        // old.
        DrawableScheduler.schedule(textView);
    }

    @NonNull
    public MarkdownRenderer addPlugin(@NonNull AbstractMarkdownPlugin abstractMarkdownPlugin) {
        this.pluginBuilder.addHandler(abstractMarkdownPlugin);
        return this;
    }

    @Override
    public void beforeRender(@NonNull CardNode cardNode) {
        super.beforeRender(cardNode);
        CardNode node = cardNode.getFirstChild();
        // Only the first paragraph's inline children are scanned; otherwise the scan walks the
        // document's top-level children.
        if (node instanceof ParagraphNode) {
            node = node.getFirstChild();
        }
        while (node != null) {
            if ((node instanceof InlineHtmlNode)) {
                String html = ((InlineHtmlNode) node).getLiteral();
                if (!TextUtils.isEmpty(html) && isMentionTag(html)) {
                    if (html.startsWith("<at")) {
                        Map<String, String> attributes = parseAttributes(html);
                        Context context = ContextProvider.getContext();
                        String id = attributes.get("id");
                        if (!TextUtils.isEmpty(id)) {
                            // Numeric ids are looked up in the person cache; an unknown person
                            // adds no text.
                            if (TextUtils.isDigitsOnly(id)) {
                                CachePerson person = PersonCacheManager.getInstance().getPerson(context, id);
                                if (person != null) {
                                    // Inserted right after the tag, so the loop visits this
                                    // TextNode next and skips it as non-HTML.
                                    node.insertAfter(new TextNode(context.getString(R.string.mx_conversation_person_at_someone, person.getName())));
                                }
                            } else if (TextUtils.equals("all", id)) {
                                node.insertAfter(new TextNode(context.getString(R.string.mx_conversation_person_at_someone, context.getString(R.string.mx_conversation_person_at_all))));
                            }
                        }
                    } else if (html.startsWith("<avatar")) {
                        // A single space follows every opening avatar tag.
                        node.insertAfter(new TextNode(" "));
                    } else if (html.startsWith("</avatar")) {
                        // The opening avatar tag sits two nodes before its closing tag
                        Map<String, String> attributes = parseAttributes(((InlineHtmlNode) node.getPrevious().getPrevious()).getLiteral());
                        Context context2 = ContextProvider.getContext();
                        String showName = attributes.get("show-name");
                        // The name is added only when show-name is exactly "true".
                        if (!TextUtils.isEmpty(showName) && TextUtils.equals(showName, "true")) {
                            String id = attributes.get("id");
                            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                                CachePerson person = PersonCacheManager.getInstance().getPerson(context2, id);
                                if (person != null) {
                                    String name = person.getName();
                                    InlineHtmlNode openTag = new InlineHtmlNode();
                                    String size = attributes.get("size");
                                    String color = attributes.get("color");
                                    String bold = attributes.get("bold");
                                    String italic = attributes.get("italic");
                                    // Defaults are color #0A0A17 and size normal; bold and italic
                                    // are written only when present.
                                    if (TextUtils.isEmpty(color)) {
                                        color = "#0A0A17";
                                    }
                                    if (TextUtils.isEmpty(size)) {
                                        size = "normal";
                                    }
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // For id 42 with no other attributes this builds <user-name
                                    // color="#0A0A17" size="normal" id="42">.
                                    stringBuilder.append("<user-name");
                                    stringBuilder.append(" color=");
                                    stringBuilder.append("\"");
                                    stringBuilder.append(color);
                                    stringBuilder.append("\"");
                                    stringBuilder.append(" size=");
                                    stringBuilder.append("\"");
                                    stringBuilder.append(size);
                                    stringBuilder.append("\"");
                                    if (!TextUtils.isEmpty(bold)) {
                                        stringBuilder.append(" bold=");
                                        stringBuilder.append("\"");
                                        stringBuilder.append(bold);
                                        stringBuilder.append("\"");
                                    }
                                    if (!TextUtils.isEmpty(italic)) {
                                        stringBuilder.append(" italic=");
                                        stringBuilder.append("\"");
                                        stringBuilder.append(italic);
                                        stringBuilder.append("\"");
                                    }
                                    stringBuilder.append(" id=");
                                    stringBuilder.append("\"");
                                    stringBuilder.append(id);
                                    stringBuilder.append("\"");
                                    stringBuilder.append(">");
                                    openTag.setLiteral(stringBuilder.toString());
                                    // Resulting order is close-avatar, user-name open, name,
                                    // user-name close; the new literals fail isMentionTag, so the
                                    // loop passes over them.
                                    node.insertAfter(openTag);
                                    // The trailing space separates the name from the text that
                                    // follows.
                                    CardNode nameNode = new TextNode(name + " ");
                                    openTag.insertAfter(nameNode);
                                    InlineHtmlNode closeTag = new InlineHtmlNode();
                                    closeTag.setLiteral("</user-name>");
                                    nameNode.insertAfter(closeTag);
                                }
                            }
                        }
                    }
                }
            }
            node = node.getNext();
        }
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned spanned) {
        super.beforeSetText(textView, spanned);
        DrawableScheduler.unschedule(textView);
    }

    @NonNull
    public MarkdownRenderer setHtmlEnabled(boolean z) {
        this.pluginBuilder.setHtmlEnabled(z);
        return this;
    }

    @Override
    public void configureConfiguration(@NonNull RenderConfiguration.Builder builder) {
        HtmlTagRenderer.Builder tagBuilder = this.pluginBuilder;
        // Only the default handlers are skipped when excluded; handlers from addPlugin were
        // registered beforehand.
        if (!tagBuilder.defaultsExcluded()) {
            tagBuilder.addDefaultHandler(ImageTagHandler.create());
            tagBuilder.addDefaultHandler(new LinkTagHandler());
            tagBuilder.addDefaultHandler(new BlockquoteTagHandler());
            tagBuilder.addDefaultHandler(new SubscriptTagHandler());
            tagBuilder.addDefaultHandler(new SuperscriptTagHandler());
            tagBuilder.addDefaultHandler(new StrongTagHandler());
            tagBuilder.addDefaultHandler(new StrikeTagHandler());
            tagBuilder.addDefaultHandler(new UnderlineTagHandler());
            tagBuilder.addDefaultHandler(new ListTagHandler());
            tagBuilder.addDefaultHandler(new EmphasisTagHandler());
            tagBuilder.addDefaultHandler(new HeadingTagHandler());
            tagBuilder.addDefaultHandler(new FontTagHandler());
            tagBuilder.addDefaultHandler(new AtTagHandler());
            tagBuilder.addDefaultHandler(new AvatarTagHandler());
            tagBuilder.addDefaultHandler(new UserNameTagHandler());
        }
        // Built from the options current at this point, so setOptions must be called before
        // configuration to take effect.
        this.renderer = HtmlParserFactory.create(this.options);
        this.htmlRenderer = tagBuilder.build();
        // Null when the renderer came from create().
        builder.setImageLoadCallback(this.config);
    }

    @Override
    public void configureSpansFactory(@NonNull SpansFactory.Builder builder) {
        super.configureSpansFactory(builder);
        builder.setNullableHandler(LinkNode.class, new CardProcessorFactory());
        builder.setNullableHandler(InlineHtmlNode.class, new AvatarSpanFactory());
        builder.setNullableHandler(HtmlBlockNode.class, new PersonSpanFactory());
    }

    @Override
    public void configureVisitor(@NonNull RenderContext.Builder builder) {
        // Block and inline HTML literals go through the same fragment parser.
        builder.on(HtmlBlockNode.class, new RenderContext.NodeVisitor<HtmlBlockNode>() {
            @Override
            public void visit(@NonNull RenderContext renderContext, @NonNull HtmlBlockNode node) {
                MarkdownRenderer.this.renderContent(renderContext, node.getLiteral());
            }
        }).on(InlineHtmlNode.class, new RenderContext.NodeVisitor<InlineHtmlNode>() {
            @Override
            public void visit(@NonNull RenderContext renderContext, @NonNull InlineHtmlNode node) {
                MarkdownRenderer.this.renderContent(renderContext, node.getLiteral());
            }
        });
    }

    @NonNull
    public MarkdownRenderer setOptions(@NonNull HtmlParserOptions options) {
        // Read only in configureConfiguration; later calls do not reach a parser that is already
        // built.
        this.options = options;
        return this;
    }

    @NonNull
    public MarkdownRenderer setImagesEnabled(boolean z) {
        this.pluginBuilder.setImagesEnabled(z);
        return this;
    }

    @Nullable
    public AbstractMarkdownPlugin getPlugin(@NonNull String str) {
        return this.pluginBuilder.getHandler(str);
    }
}
