// Stand-in for HtmlSpanner (not served by any registry): the HTML-to-Spannable renderer that its tag handlers are attached to.
package net.nightwhistler.htmlspanner;

public class HtmlSpanner {
}
