/*
 * Markwon plugin that wraps an HtmlPlugin and forwards the configuration, visitor and after-render
 * phases to it. Before rendering, beforeRender walks the first paragraph's inline nodes and
 * rewrites mention markup into ordinary nodes: at tags get text with a cached person's name or the
 * all label, opening avatar tags get a placeholder space, and closing avatar tags with show-name
 * get a generated user-name tag around the name. The first configureConfiguration call registers
 * the custom tag handlers. Around setText, async image drawables are unscheduled from the old text
 * and scheduled for the new text.
 */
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

import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Image;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.node.Text;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.html.HtmlEmptyTagReplacement;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.html.TagHandler;
import io.noties.markwon.html.jsoup.nodes.Attribute;
import io.noties.markwon.html.jsoup.nodes.Attributes;
import io.noties.markwon.html.jsoup.parser.CharacterReader;
import io.noties.markwon.html.jsoup.parser.ParseErrorList;
import io.noties.markwon.html.jsoup.parser.Token;
import io.noties.markwon.html.jsoup.parser.Tokeniser;
import io.noties.markwon.image.AsyncDrawableLoader;
import io.noties.markwon.image.AsyncDrawableScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The chat's markdown plugin: Markwon's HTML support (the standard tags plus font, at, avatar and
 * user-name), mention names filled in before rendering, and images loaded through the given
 * loader.
 */
public class MarkdownRenderer extends AbstractMarkwonPlugin {
    public static final float IMAGE_SCALE = 0.75f;
    /**
     * Loader handed to Markwon in configureConfiguration; it is fixed for the renderer's lifetime.
     */
    private final AsyncDrawableLoader config;
    // Markwon's HTML plugin does the tag parsing and rendering; this class drives it.
    private final HtmlPlugin html = HtmlPlugin.create();
    /**
     * Set on the first configureConfiguration call; without it a second call would register the
     * custom handlers again.
     */
    private boolean configured;

    /**
     * Called by install() with the new renderer before it is returned, so callers can add handlers
     * or options in one step.
     */
    public interface PluginInstaller {
        void install(@NonNull MarkdownRenderer markdownRenderer);
    }

    MarkdownRenderer(AsyncDrawableLoader imageLoadCallback) {
        this.config = imageLoadCallback;
    }

    /**
     * Prefix test on the raw tag literal: an opening at or avatar tag, or a closing avatar tag;
     * closing at tags are not matched and pass through unchanged.
     */
    private boolean isMentionTag(String fragment) {
        if (fragment.startsWith("<at") || fragment.startsWith("<avatar") || fragment.startsWith("</avatar")) {
            return true;
        }
        return false;
    }

    /**
     * Same as createWith(null).
     */
    @NonNull
    public static MarkdownRenderer create() {
        return new MarkdownRenderer(null);
    }

    /**
     * Builds the renderer with the loader and lets the installer customise it before returning it.
     */
    @NonNull
    public static MarkdownRenderer install(@NonNull PluginInstaller pluginInstaller, final AsyncDrawableLoader imageLoadCallback) {
        MarkdownRenderer markdownRenderer = createWith(imageLoadCallback);
        pluginInstaller.install(markdownRenderer);
        return markdownRenderer;
    }

    @NonNull
    public static MarkdownRenderer createWith(AsyncDrawableLoader imageLoadCallback) {
        return new MarkdownRenderer(imageLoadCallback);
    }

    // True when the node two places before the given one is an opening avatar tag.
    private boolean hasOpeningAvatarBefore(Node node) {
        // Steps back twice and gives null when there are fewer than two predecessors; once
        // beforeRender has put a space after an opening avatar tag, the sequence opening tag,
        // space, closing tag lets this find the opening tag.
        Node previous = node.getPrevious() == null ? null : node.getPrevious().getPrevious();
        if (!(previous instanceof HtmlInline)) {
            return false;
        }
        String literal = ((HtmlInline) previous).getLiteral();
        return literal != null && literal.startsWith("<avatar");
    }

    private boolean isAtOrAvatarTag(String fragment) {
        if (fragment.startsWith("<at") || fragment.startsWith("<avatar")) {
            return true;
        }
        return false;
    }

    // Reads the attributes of the first tag in the given HTML fragment, keys lower-cased.
    private Map<String, String> parseAttributes(String fragment) {
        // Reads only the first token and casts it to a start tag, so the fragment must begin with
        // an opening tag; the callers pass only at and avatar opening literals.
        Map<String, String> map;
        Attributes attributes = ((Token.StartTag) new Tokeniser(new CharacterReader(fragment), ParseErrorList.noTracking()).read()).attributes;
        int size = attributes.size();
        // With no attributes the shared empty map is returned; otherwise the result is a read-only
        // map.
        if (size > 0) {
            HashMap attributeMap = new HashMap(size);
            for (Attribute attribute : attributes) {
                // Keys are lower-cased with Locale.US, so lookups such as show-name match
                // attributes written in any case and do not depend on the device locale; e.g.
                // Show-Name becomes show-name.
                attributeMap.put(attribute.getKey().toLowerCase(Locale.US), attribute.getValue());
            }
            map = Collections.unmodifiableMap(attributeMap);
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }

    @Override
    public void afterRender(@NonNull Node node, @NonNull MarkwonVisitor visitor) {
        // Forwarded so the wrapped HTML plugin does its own after-render work.
        this.html.afterRender(node, visitor);
    }

    @Override
    public void afterSetText(@NonNull TextView textView) {
        // Starts loading the async image drawables held in the newly set text.
        AsyncDrawableScheduler.schedule(textView);
    }

    /**
     * Adds a tag handler to the wrapped HTML plugin and returns this for chaining.
     */
    @NonNull
    public MarkdownRenderer addPlugin(@NonNull TagHandler tagHandler) {
        this.html.addHandler(tagHandler);
        return this;
    }

    /**
     * Runs on the parsed tree before spans are built, so nodes inserted here are rendered like
     * parsed ones.
     */
    @Override
    public void beforeRender(@NonNull Node document) {
        // Only the first block is examined: if it is a paragraph its inline children are walked;
        // otherwise the walk runs over top-level blocks, which are never HtmlInline, so nothing
        // changes.
        Node node = document.getFirstChild();
        if (node instanceof Paragraph) {
            node = node.getFirstChild();
        }
        while (node != null) {
            if ((node instanceof HtmlInline)) {
                String html = ((HtmlInline) node).getLiteral();
                if (!TextUtils.isEmpty(html) && isMentionTag(html)) {
                    if (html.startsWith("<at")) {
                        // For an at tag, a numeric id is looked up in the person cache, and a
                        // cached entry inserts the at-someone text with that name; the id all
                        // inserts the same text with the all label; e.g. id 42 with no cached
                        // entry inserts nothing.
                        Map<String, String> attributes = parseAttributes(html);
                        Context context = ContextProvider.getContext();
                        String id = attributes.get("id");
                        // A missing or empty id leaves the tag without text.
                        if (!TextUtils.isEmpty(id)) {
                            if (TextUtils.isDigitsOnly(id)) {
                                CachePerson person = PersonCacheManager.getInstance().getPerson(context, id);
                                if (person != null) {
                                    // Inserted right after the tag, so the loop visits this
                                    // Text node next and skips it as non-HTML.
                                    node.insertAfter(new Text(context.getString(R.string.mx_conversation_person_at_someone, person.getName())));
                                }
                            } else if (TextUtils.equals("all", id)) {
                                node.insertAfter(new Text(context.getString(R.string.mx_conversation_person_at_someone, context.getString(R.string.mx_conversation_person_at_all))));
                            }
                        }
                    } else if (html.startsWith("<avatar")) {
                        // The placeholder space puts the opening avatar tag exactly two nodes
                        // before a closing tag that directly follows it, which is the layout
                        // hasOpeningAvatarBefore expects.
                        node.insertAfter(new Text(" "));
                    } else if (html.startsWith("</avatar") && hasOpeningAvatarBefore(node)) {
                        // The opening avatar tag sits two nodes before its closing tag
                        Map<String, String> attributes = parseAttributes(((HtmlInline) node.getPrevious().getPrevious()).getLiteral());
                        Context context = ContextProvider.getContext();
                        String showName = attributes.get("show-name");
                        // A name is added only when show-name is exactly the lower-case string
                        // true.
                        if (!TextUtils.isEmpty(showName) && TextUtils.equals(showName, "true")) {
                            String id = attributes.get("id");
                            // Only numeric ids are looked up here; all and any other ids get no
                            // name.
                            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                                CachePerson person = PersonCacheManager.getInstance().getPerson(context, id);
                                if (person != null) {
                                    String name = person.getName();
                                    HtmlInline openTag = new HtmlInline();
                                    String size = attributes.get("size");
                                    String color = attributes.get("color");
                                    String bold = attributes.get("bold");
                                    String italic = attributes.get("italic");
                                    // Missing color and size fall back to defaults; bold and
                                    // italic are written only when given.
                                    if (TextUtils.isEmpty(color)) {
                                        color = "#0A0A17";
                                    }
                                    if (TextUtils.isEmpty(size)) {
                                        size = "normal";
                                    }
                                    // Builds the user-name opening tag from the avatar attributes;
                                    // e.g. id 7 with no other attributes gives <user-name
                                    // color="#0A0A17" size="normal" id="7">.
                                    StringBuilder stringBuilder = new StringBuilder();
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
                                    // The chained inserts give the order: closing avatar tag,
                                    // user-name opening tag, name plus a trailing space, user-name
                                    // closing tag.
                                    node.insertAfter(openTag);
                                    Node nameNode = new Text(name + " ");
                                    openTag.insertAfter(nameNode);
                                    HtmlInline closeTag = new HtmlInline();
                                    closeTag.setLiteral("</user-name>");
                                    nameNode.insertAfter(closeTag);
                                }
                            }
                        }
                    }
                }
            }
            // This is read after the insertions above, so the loop steps into the new nodes; none
            // of them starts with a mention prefix, so each one is passed over.
            node = node.getNext();
        }
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned spanned) {
        // Detaches the async drawables of the outgoing text from this view before that text is
        // replaced.
        AsyncDrawableScheduler.unschedule(textView);
    }

    @Override
    public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder) {
        if (!this.configured) {
            this.configured = true;
            // Handlers added here replace Markwon's defaults for the same tag (img); the rest of
            // the standard tags keep Markwon's handlers.
            this.html.addHandler(ImageTagHandler.create());
            this.html.addHandler(new FontTagHandler());
            this.html.addHandler(new AtTagHandler());
            this.html.addHandler(new AvatarTagHandler());
            this.html.addHandler(new UserNameTagHandler());
        }
        // Runs after the handlers are registered, so the HTML plugin's configuration includes
        // them.
        this.html.configureConfiguration(builder);
        // Null when the renderer came from create(); Markwon then keeps its no-op loader.
        if (this.config != null) {
            builder.asyncDrawableLoader(this.config);
        }
    }

    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
        // Image nodes get their spans from CardProcessorFactory, replacing Markwon's default image
        // span factory.
        builder.setFactory(Image.class, new CardProcessorFactory());
        // The avatar and user-name handlers look their span factories up under these node
        // classes.
        builder.setFactory(HtmlInline.class, new AvatarSpanFactory());
        builder.setFactory(HtmlBlock.class, new PersonSpanFactory());
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        // Forwarded so the HTML plugin can register its visitors for HTML nodes.
        this.html.configureVisitor(builder);
    }

    @NonNull
    public MarkdownRenderer setOptions(@NonNull HtmlEmptyTagReplacement options) {
        // Sets how the HTML plugin replaces empty tags; returns this for chaining.
        this.html.emptyTagReplacement(options);
        return this;
    }

    @Nullable
    public TagHandler getPlugin(@NonNull String tagName) {
        // Returns the handler registered for the tag name on the wrapped plugin, or null when
        // there is none.
        return this.html.getHandler(tagName);
    }
}
