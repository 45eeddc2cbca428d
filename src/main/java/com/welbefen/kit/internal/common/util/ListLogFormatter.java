/*
 * Static string helpers whose only shared state is the compiled patterns. Checks match trimmed or
 * separator-stripped input against those patterns. Highlighting and the plain-to-HTML converters
 * escape every piece of source text and add only their own font, anchor and break tags.
 * isFormatted decides whether text is already HTML, so that it either passes through or is decoded
 * by htmlToText. Many methods are aliases that delegate to join, getIndexLetter or
 * highlightKeyword.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.utils.ThemeUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppUtils;

/**
 * Text helpers shared by lists, search and logs: joining ids, checking addresses and numbers,
 * index letters, keyword highlighting and converting message text between plain text and HTML.
 */
public class ListLogFormatter {

    private static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][^\\s<>\"'\u3000-\u303f\uff01-\uff5e]*)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[\\w.+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");
    /**
     * Anchored on both ends: an optional "86" or "+86", then 11 digits starting with 1 and a
     * second digit from 3 to 9, for example "+8613812345678".
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9][0-9\\- ]{2,19}$");
    /**
     * Unanchored, so it finds a number inside longer text; the second alternative takes landlines
     * with an area code starting with 0, such as "010-12345678".
     */
    private static final Pattern PHONE_IN_TEXT_PATTERN = Pattern.compile("(\\+?86)?1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
    /**
     * Needs a letter after "<" (an optional "/" first), so "1 < 2" is not a tag, while "&amp;" or
     * "&#39;" counts as an entity.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&(lt|gt|amp|quot|nbsp|#\\d+);");
    /**
     * Letters and digits of any script, white space, ".", the middle dot, "_" and "-"; at least
     * one character.
     */
    private static final Pattern NAME_KEYWORD_PATTERN = Pattern.compile("^[\\p{L}\\p{N}\\s.\u00b7_\\-]+$");

    // ---- joining -------------------------------------------------------------------------

    /** Joins the items with ",": [1, 2, 3] gives "1,2,3"; null or empty gives "". */
    public static String join(Collection<?> items) {
        return join(items, ",");
    }

    /**
     * The separator goes only between items; a null item is appended as "null" by StringBuilder.
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            builder.append(it.next());
            if (it.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * These aliases all delegate to join with ",".
     */
    public static String joinList(Collection<?> items) {
        return join(items);
    }

    public static String joinToString(Collection<?> items) {
        return join(items);
    }

    public static String joinWithComma(Collection<?> items) {
        return join(items);
    }

    public static String listToString(Collection<?> items) {
        return join(items);
    }

    public static String formatList(Collection<?> items) {
        return join(items);
    }

    /** Ids for a request or a log line, comma-separated. */
    public static String format(Collection<?> items) {
        return join(items);
    }

    /**
     * An empty or null array gives "".
     */
    public static String joinJsonArray(JSONArray array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(array.opt(i));
        }
        return builder.toString();
    }

    /** A modifiable list of the items. */
    public static List<String> toList(String[] items) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that allows add and
        // remove.
        return items == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(items));
    }

    /**
     * Compares each trimmed entry with the decimal form of id, so {" 12", "3"} contains 12; null
     * entries never match.
     */
    public static boolean containsId(String[] ids, int id) {
        if (ids == null) {
            return false;
        }
        String value = String.valueOf(id);
        for (String s : ids) {
            if (value.equals(s == null ? null : s.trim())) {
                return true;
            }
        }
        return false;
    }

    // ---- checks --------------------------------------------------------------------------

    public static boolean isEmpty(String text) {
        // Unlike isBlankText, it also treats the text "null" in any case and with surrounding
        // spaces as empty.
        return text == null || text.trim().length() == 0 || "null".equalsIgnoreCase(text.trim());
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlankText(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        // AppUtils gets trimmed text here, while isValidPhone passes it untrimmed.
        return text != null && AppUtils.isValidEmail(text.trim());
    }

    public static boolean isValidPhone(String text) {
        return text != null && AppUtils.isValidPhone(text);
    }

    /** A mainland mobile number, with or without the 86 prefix. */
    public static boolean isMobileNumber(String number) {
        // Spaces and dashes go first, so "138 1234-5678" is checked as "13812345678".
        return number != null && MOBILE_PATTERN.matcher(stripSeparators(number)).matches();
    }

    /** The dial prefix only goes in front of a mobile number. */
    public static boolean isDialPlusApplicable(String number) {
        return isMobileNumber(number);
    }

    /** Digits, optionally with a leading '+' and '-' or space separators: 3 to 20 characters. */
    public static boolean isPhoneNumber(String number) {
        return number != null && PHONE_PATTERN.matcher(number.trim()).matches();
    }

    public static boolean isValidNumber(String number) {
        return isPhoneNumber(number);
    }

    public static boolean containsUrl(String text) {
        return text != null && URL_PATTERN.matcher(text).find();
    }

    public static boolean containsLink(String text) {
        return containsUrl(text);
    }

    public static boolean containsEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text).find();
    }

    public static boolean containsPhoneNumber(String text) {
        return text != null && PHONE_IN_TEXT_PATTERN.matcher(text).find();
    }

    /** A name search keyword holds only letters, digits, spaces and the dots and dashes of names. */
    public static boolean isInvalidKeyword(String keyword) {
        // Null, empty or blank input is invalid (the pattern needs a character), so "" and "a@b"
        // return true and "Li Na" returns false.
        return keyword == null || !NAME_KEYWORD_PATTERN.matcher(keyword.trim()).matches();
    }

    /** True when the text holds anything besides letters, digits and white space. */
    public static boolean isSpecialText(String text) {
        // For example, "abc_1" is special because "_" is neither a letter nor a digit.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /** True when the text is already HTML (it holds a tag or an entity). */
    public static boolean isFormatted(String text) {
        // find, not matches: a single tag or entity anywhere is enough.
        return text != null && TAG_PATTERN.matcher(text).find();
    }

    // ---- small parsers -------------------------------------------------------------------

    /** The digits of a wheel item: "2024年" gives "2024", "03月" gives "03"; none gives "0". */
    public static String extractNumber(String text) {
        // Digits are joined from anywhere in the text, so "1a2" gives "12".
        if (text == null) {
            return "0";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.length() == 0 ? "0" : digits.toString();
    }

    /**
     * Returns the raw value of the first pair whose key matches, without URL decoding. A key
     * without "=" gives "", and null means no such key or no query. For example, "p?x=1&y#z" gives
     * "1" for x and "" for y.
     */
    public static String getUrlParameter(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        // The fragment is cut before splitting so it never becomes part of the last value.
        String params = url.substring(query + 1);
        int hash = params.indexOf('#');
        if (hash >= 0) {
            params = params.substring(0, hash);
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    // ---- index letters -------------------------------------------------------------------

    /** The upper-case first letter of a pinyin or sort key, or "#" when it is not A-Z. */
    public static String getIndexLetter(String pinyin) {
        // Leading spaces are trimmed first, so " zhang" gives "Z" and "1abc" gives "#".
        if (pinyin == null || pinyin.trim().length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(pinyin.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public static String getPinyinIndex(String pinyin) {
        return getIndexLetter(pinyin);
    }

    public static String getPinyinInitial(String pinyin) {
        return getIndexLetter(pinyin);
    }

    public static String getSortLetter(String pinyin) {
        return getIndexLetter(pinyin);
    }

    // ---- highlighting --------------------------------------------------------------------

    /**
     * Returns the text from {@code start} on as HTML with every case-insensitive match of the
     * keyword in the theme colour. An empty text gives "".
     */
    public static String highlightKeyword(Context context, StringBuilder text, String keyword, int start) {
        if (text == null || text.length() == 0) {
            return "";
        }
        // start is clamped to 0 through length, so an out-of-range value yields the whole text or
        // "".
        String source = text.substring(Math.max(0, Math.min(start, text.length())));
        // Returning early also keeps the loop below from running forever, because indexOf with an
        // empty key always finds a match at from.
        if (TextUtils.isEmpty(keyword)) {
            return escapeHtml(source);
        }
        // The mask drops alpha and keeps RGB, so 0xFF1E88E5 becomes "#1E88E5".
        String color = String.format("#%06X", 0xFFFFFF & ThemeUtils.currentColor(context));
        String lowerSource = source.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        StringBuilder out = new StringBuilder();
        int from = 0;
        int index;
        // Matching runs on lower-cased copies while the slices come from the original text, so the
        // highlighted part keeps its own case.
        while ((index = lowerSource.indexOf(lowerKey, from)) >= 0) {
            out.append(escapeHtml(source.substring(from, index)));
            out.append("<font color=\"").append(color).append("\">")
                    .append(escapeHtml(source.substring(index, index + keyword.length())))
                    .append("</font>");
            // Searching continues after the match, so matches never overlap: in "aaa", the key
            // "aa" highlights only the first two characters.
            from = index + keyword.length();
        }
        // Every piece of source text is escaped, so the result holds no tags but the font tags
        // added here.
        out.append(escapeHtml(source.substring(from)));
        return out.toString();
    }

    public static String buildHighlightedHtml(Context context, StringBuilder text, String keyword, int start) {
        return highlightKeyword(context, text, keyword, start);
    }

    public static String format(Context context, StringBuilder text, String keyword, int start) {
        return highlightKeyword(context, text, keyword, start);
    }

    /**
     * The HTML content in the given colour; colours already in the content (such as a highlighted
     * keyword) stay on top.
     */
    public static SpannableStringBuilder buildColoredContent(Context context, String content, int colorRes) {
        // Null content is treated as "".
        Spanned spanned = Html.fromHtml(content == null ? "" : content);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        ForegroundColorSpan[] existing = builder.getSpans(0, builder.length(), ForegroundColorSpan.class);
        // Each entry holds the start, end and flags of a colour span from the HTML.
        int[][] ranges = new int[existing.length][3];
        for (int i = 0; i < existing.length; i++) {
            ranges[i] = new int[]{builder.getSpanStart(existing[i]), builder.getSpanEnd(existing[i]), builder.getSpanFlags(existing[i])};
            // The spans are taken off and put back after the full-length span, so they sit later
            // in span order and their colour shows over the base colour.
            builder.removeSpan(existing[i]);
        }
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int i = 0; i < existing.length; i++) {
            builder.setSpan(existing[i], ranges[i][0], ranges[i][1], ranges[i][2]);
        }
        return builder;
    }

    // ---- plain text and HTML -------------------------------------------------------------

    public static String escapeHtml(String text) {
        // Covers "<", ">", "&" and double quotes, which is enough for the double-quoted href
        // attributes built in linkify; single quotes stay as they are.
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** The visible text of HTML: tags dropped, entities decoded, {@code <br>} as new lines. */
    public static String htmlToText(String html) {
        if (html == null) {
            return "";
        }
        // Raw new lines would collapse to spaces in HTML, so they become breaks before parsing.
        String text = Html.fromHtml(html.replace("\n", "<br/>")).toString();
        // Html.fromHtml ends a paragraph with new lines that the source did not have.
        int end = text.length();
        // All trailing new lines go, including ones the source itself ended with.
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        return text.substring(0, end);
    }

    public static String toPlainText(String bodyText) {
        // Text without a tag or entity is returned as it is, so "1 < 2" is not run through the
        // HTML parser.
        return isFormatted(bodyText) ? htmlToText(bodyText) : (bodyText == null ? "" : bodyText);
    }

    public static String parseBodyText(String bodyText) {
        return toPlainText(bodyText);
    }

    /** Plain text as HTML: escaped, links made clickable, new lines kept. */
    public static String formatText(String text) {
        // Linkify escapes first and the breaks are added afterwards; reversed, the break tags
        // would be escaped. "\r\n" is replaced before "\n" so it gives one break and leaves no
        // "\r".
        return linkify(text).replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /** Message text for a full-screen view: HTML stays as it is, plain text is formatted. */
    public static String toDisplayText(String text) {
        return isFormatted(text) ? text : formatText(text);
    }

    /** Plain text as HTML with its new lines kept; links are not marked. */
    public static String toHtmlText(String text) {
        return escapeHtml(text).replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /** Text for a view that turns new lines into breaks itself: escaped, links clickable. */
    public static String toSpannableText(String text) {
        // New lines are left as characters here, unlike formatText.
        return isFormatted(text) ? text : linkify(text);
    }

    private static String linkify(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = URL_PATTERN.matcher(text);
        int from = 0;
        while (matcher.find()) {
            out.append(escapeHtml(text.substring(from, matcher.start())));
            String url = matcher.group();
            String href = url.toLowerCase(Locale.ROOT).startsWith("www.") ? "http://" + url : url;
            out.append("<a href=\"").append(escapeHtml(href)).append("\">").append(escapeHtml(url)).append("</a>");
            from = matcher.end();
        }
        out.append(escapeHtml(text.substring(from)));
        return out.toString();
    }

    private static String stripSeparators(String number) {
        // Only spaces and dashes are removed; the trim afterwards drops other white space at the
        // ends, such as tabs.
        return number.replace(" ", "").replace("-", "").trim();
    }
}
