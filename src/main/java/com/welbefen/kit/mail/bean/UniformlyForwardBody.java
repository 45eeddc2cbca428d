/*
 * A plain data holder, with one getter and setter per field and no logic, for the extra data a
 * server-side forward sends along.
 */
package com.welbefen.kit.mail.bean;

/**
 * What a forward through the server carries besides the message: the local uid it is sent under,
 * the folder of the original, the text added above it (plain and HTML) and which of the
 * original's attachments are left out.
 */
public class UniformlyForwardBody {

    private String localUid;
    private String folder;
    private String appendText;
    /**
     * htmlContent and textContent hold the HTML and plain forms of the added text; appendText sits
     * apart from both, and nothing here keeps the three in step.
     */
    private String htmlContent;
    private String textContent;
    /**
     * Kept as a single String, not a list; the class sets no format for the indexes it holds.
     */
    private String removeIndex;

    public String getLocalUid() {
        return localUid;
    }

    public void setLocalUid(String localUid) {
        this.localUid = localUid;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getAppendText() {
        return appendText;
    }

    public void setAppendText(String appendText) {
        this.appendText = appendText;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getRemoveIndex() {
        return removeIndex;
    }

    public void setRemoveIndex(String removeIndex) {
        this.removeIndex = removeIndex;
    }
}
