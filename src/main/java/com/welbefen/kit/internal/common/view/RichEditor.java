package com.welbefen.kit.internal.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbefen.kit.internal.common.util.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends WebView {

    /**
     * Names matched as substrings of the uppercased state string from the page, so their spelling
     * must match what the page reports.
     */
    public enum Type {
        BOLD, ITALIC, SUBSCRIPT, SUPERSCRIPT, STRIKETHROUGH, UNDERLINE, H1, H2, H3, H4, H5, H6, ORDEREDLIST, UNORDEREDLIST,JUSTIFYCENTER, JUSTIFYFULL, JUSTUFYLEFT, JUSTIFYRIGHT
    }

    /**
     * Loaded once in the constructor. onPageFinished compares finished URLs with it to decide
     * whether the editor is ready.
     */
    private static final String SETUP_HTML = "file:///android_asset/editor.html";

    private static final String CALLBACK_SCHEME = "re-callback://";

    private static final String STATE_SCHEME = "re-state://";

    /**
     * DOCTYPE_HEADER, HEAD_META and FOOTER_HTML wrap the content only for textChangeListener. The
     * html field keeps the bare content.
     */
    private static final String DOCTYPE_HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\r\n<html>";

    private static final String HEAD_META = "<head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"></head>";

    String FOOTER_HTML = "</html>";

    private String html;

    private PageLoadListener initialLoadListener;

    private TextChangeListener textChangeListener;

    private DecorationChangeListener decorationChangeListener;

    /**
     * Gates executeScript: false means scripts are reposted rather than run.
     */
    private boolean isEditorLoaded = false;


    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        this.getSettings().setJavaScriptEnabled(true);
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(createWebViewClient());
        // The page is still loading at this point, so the alignment scripts applied next are
        // queued by executeScript.
        this.loadUrl(SETUP_HTML);

        applyAlignment(context, attrs);
    }

    protected EditorWebViewClient createWebViewClient() {
        return new EditorWebViewClient();
    }

    private void applyAlignment(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.gravity
        });

        // Unset gravity gives -1. Only the exact listed values, including CENTER, send scripts; a
        // combination such as left|top matches no case.
        int gravity = a.getInt(0, -1);
        switch (gravity) {
            case Gravity.CENTER_HORIZONTAL:
                executeScript("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.CENTER:
                executeScript("javascript:RE.setVerticalAlign(\"middle\")");
                executeScript("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.LEFT:
                executeScript("javascript:RE.setTextAlign(\"left\")");
                break;
            case Gravity.RIGHT:
                executeScript("javascript:RE.setTextAlign(\"right\")");
                break;
            case Gravity.TOP:
                executeScript("javascript:RE.setVerticalAlign(\"top\")");
                break;
            case Gravity.BOTTOM:
                executeScript("javascript:RE.setVerticalAlign(\"bottom\")");
                break;
            case Gravity.CENTER_VERTICAL:
                executeScript("javascript:RE.setVerticalAlign(\"middle\")");
                break;
        }
        a.recycle();
    }

    public String getHtml() {
        return html;
    }

    private void handleCallback(String url) {
        // The page's content is the decoded URL with the callback prefix removed. It becomes the
        // value returned by getHtml.
        String text = url.replaceFirst(CALLBACK_SCHEME, "");
        html = text;
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(DOCTYPE_HEADER + HEAD_META + html + FOOTER_HTML);
        }
    }

    private void handleState(String url) {
        String prefix = STATE_SCHEME;
        // Uppercasing with an English locale keeps the enum-name matching independent of the
        // device locale. For example, "bold,italic" yields BOLD and ITALIC.
        String state = url.replaceFirst(prefix, "").toUpperCase(Locale.ENGLISH);
        List<Type> types = new ArrayList<Type>();
        for (Type type : Type.values()) {
            if (TextUtils.indexOf(state, type.name()) != -1) {
                types.add(type);
            }
        }

        if (decorationChangeListener != null) {
            decorationChangeListener.onDecorationChanged(state, types);
        }
    }

    /**
     * If this function is invoked before onPageFinished, the JS will be queued.
     */
    protected void executeScript(final String script) {
        // Before load, the call reposts itself every 100 ms with no cap until isEditorLoaded
        // becomes true.
        if (isEditorLoaded) {
            evaluateScript(script);
        } else {
            this.postDelayed(new Runnable() {
                public void run() {
                    executeScript(script);
                }
            }, 100);
        }
    }

    @SuppressLint("NewApi")
    private void evaluateScript(String script) {
        // evaluateJavascript exists from KitKat onward. Older versions run the same
        // "javascript:"-prefixed string through loadUrl, and evaluateJavascript reads that prefix
        // as a statement label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(script, null);
        } else {
            this.loadUrl(script);
        }
    }

    public void blurFocus() {
        executeScript("javascript:RE.blurFocus();");
    }

    public void focusEditor() {
        this.requestFocus();
        executeScript("javascript:RE.focus();");
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format(Locale.ENGLISH, "\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void insertImage(String url, String alt) {
        // prepareInsert runs first so the following insert acts on the position the page has
        // prepared.
        executeScript("javascript:RE.prepareInsert();");
        executeScript("javascript:RE.insertImage('" + escapeJsString(url) + "', '" + escapeJsString(alt) + "');");
    }

    public void insertLink(String href, String title) {
        executeScript("javascript:RE.prepareInsert();");
        executeScript("javascript:RE.insertLink('" + escapeJsString(href) + "', '" + escapeJsString(title) + "');");
    }

    public void insertTodo() {
        executeScript("javascript:RE.prepareInsert();");
        executeScript("javascript:RE.setTodo('" + BitmapUtils.createTodoId() + "');");
    }

    public void injectStylesheet(String src) {
        // Builds a script that appends a stylesheet link element to the page head. The source is
        // escaped for the double-quoted href literal.
        String js = "(function() {" + "    var head  = document.getElementsByTagName(\"head\")[0];" + "    var link  = document.createElement(\"link\");" + "    link.rel  = \"stylesheet\";" + "    link.type = \"text/css\";" + "    link.href = \""
                        + escapeJsString(src) + "\";" + "    link.media = \"all\";" + "    head.appendChild(link);" + "}) ();";
        executeScript("javascript:" + js);
    }

    public void redo() {
        executeScript("javascript:RE.redo();");
    }

    public void removeFormat() {
        executeScript("javascript:RE.removeFormat();");
    }

    public void setAlignCenter() {
        executeScript("javascript:RE.setJustifyCenter();");
    }

    public void setAlignLeft() {
        executeScript("javascript:RE.setJustifyLeft();");
    }

    public void setAlignRight() {
        executeScript("javascript:RE.setJustifyRight();");
    }

    /**
     * Does not call the WebView version. The drawable is converted to a bitmap and Base64, the
     * bitmap is recycled, and the image becomes the page's CSS background.
     */
    @Override
    public void setBackground(Drawable background) {
        Bitmap bitmap_background = BitmapUtils.toBitmap(background);
        String base64_string = BitmapUtils.toBase64(bitmap_background);
        bitmap_background.recycle();
        executeScript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64_string + ")');");
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Same conversion as setBackground(Drawable), but decoding the resource id first.
        Bitmap background_bitmap = BitmapUtils.decodeResource(getContext(), resid);
        String base64_string = BitmapUtils.toBase64(background_bitmap);
        background_bitmap.recycle();
        executeScript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64_string + ")');");
    }

    public void setBlockquote() {
        executeScript("javascript:RE.setBlockquote();");
    }

    public void setBold() {
        executeScript("javascript:RE.setBold();");
    }

    public void setBullets() {
        executeScript("javascript:RE.setBullets();");
    }

    public void setBackground(String url) {
        executeScript("javascript:RE.setBackgroundImage('url(" + escapeJsString(url) + ")');");
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Drops the alpha byte; for example, 0x80FF0000 gives "#FF0000".
     */
    private String toCssColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public void setEditorFontColor(int color) {
        String hex = toCssColor(color);
        executeScript("javascript:RE.setBaseTextColor('" + hex + "');");
    }

    public void setEditorFontSize(int px) {
        executeScript("javascript:RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorHeight(int px) {
        executeScript("javascript:RE.setHeight('" + px + "px');");
    }

    public void setEditorWidth(int px) {
        executeScript("javascript:RE.setWidth('" + px + "px');");
    }

    public void setFontSize(int fontSize) {
        // Values outside 1 to 7 are logged but still sent to the page unchanged.
        if (fontSize > 7 || fontSize < 1) {
            Log.e("RichEditor", "Font size should have a value between 1-7");
        }
        executeScript("javascript:RE.setFontSize('" + fontSize + "');");
    }

    public void setHeading(int heading) {
        executeScript("javascript:RE.setHeading('" + heading + "');");
    }

    public void setHtml(String html) {
        if (html == null) {
            html = "";
        }
        try {
            // The content is URL-encoded before it goes into the quoted script argument. UTF-8 is
            // always available, so the catch is not reached in practice.
            executeScript("javascript:RE.setHtml('" + URLEncoder.encode(html, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            // No handling
        }
        // Stored here as well, so getHtml reflects it before any callback arrives from the page.
        this.html = html;
    }

    public void setIndent() {
        executeScript("javascript:RE.setIndent();");
    }

    public void setInputEnabled(Boolean inputEnabled) {
        // The Boolean is concatenated as true or false, and null becomes the literal null.
        executeScript("javascript:RE.setInputEnabled(" + inputEnabled + ")");
    }

    public void setItalic() {
        executeScript("javascript:RE.setItalic();");
    }

    public void setNumbers() {
        executeScript("javascript:RE.setNumbers();");
    }

    public void setOnDecorationChangeListener(DecorationChangeListener listener) {
        decorationChangeListener = listener;
    }

    public void setOnInitialLoadListener(PageLoadListener listener) {
        initialLoadListener = listener;
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOutdent() {
        executeScript("javascript:RE.setOutdent();");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The padding is applied to both the WebView and the page content, in pixels.
        executeScript("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Start maps to left and end maps to right whatever the layout direction.
        setPadding(start, top, end, bottom);
    }

    public void setPlaceholder(String placeholder) {
        executeScript("javascript:RE.setPlaceholder('" + escapeJsString(placeholder) + "');");
    }

    public void setStrikeThrough() {
        executeScript("javascript:RE.setStrikeThrough();");
    }

    public void setSubscript() {
        executeScript("javascript:RE.setSubscript();");
    }

    public void setSuperscript() {
        executeScript("javascript:RE.setSuperscript();");
    }

    public void setTextBackgroundColor(int color) {
        executeScript("javascript:RE.prepareInsert();");
        String hex = toCssColor(color);
        executeScript("javascript:RE.setTextBackgroundColor('" + hex + "');");
    }

    public void setTextColor(int color) {
        executeScript("javascript:RE.prepareInsert();");
        String hex = toCssColor(color);
        executeScript("javascript:RE.setTextColor('" + hex + "');");
    }

    public void setUnderline() {
        executeScript("javascript:RE.setUnderline();");
    }

    public void undo() {
        executeScript("javascript:RE.undo();");
    }

    public interface PageLoadListener {

        void onPageLoaded(boolean pageLoadSuccess);
    }

    public interface DecorationChangeListener {

        void onDecorationChanged(String text, List<Type> types);
    }

    public interface TextChangeListener {

        void onTextChanged(String text);
    }

    /**
     * Tracks page readiness and intercepts the page's callback and state URLs.
     */
    protected class EditorWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // True only when the setup page finishes. Any other page finishing sets it back to
            // false, and later scripts are queued again.
            isEditorLoaded = url.equalsIgnoreCase(SETUP_HTML);
            if (initialLoadListener != null) {
                initialLoadListener.onPageLoaded(isEditorLoaded);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decode;
            try {
                // The prefix checks below look at the raw URL, but the handlers receive the
                // decoded text.
                decode = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // No handling
                return false;
            }

            if (TextUtils.indexOf(url, CALLBACK_SCHEME) == 0) {
                handleCallback(decode);
                return true;
            } else if (TextUtils.indexOf(url, STATE_SCHEME) == 0) {
                handleState(decode);
                return true;
            }

            // Any other URL is left to the default WebView handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
