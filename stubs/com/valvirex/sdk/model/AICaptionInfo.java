// Stand-in for the video SDK's com.valvirex.sdk.model.AICaptionInfo (its binary is not served): one subtitle line of a speaker, in its language and translated.
package com.valvirex.sdk.model;

public class AICaptionInfo {
    private String dn;
    private String url;
    private String src;
    private String target;
    private String targetLang;
    private boolean end;

    public AICaptionInfo(String dn, String url, String src, String target, String targetLang, boolean end) {
        this.dn = dn;
        this.url = url;
        this.src = src;
        this.target = target;
        this.targetLang = targetLang;
        this.end = end;
    }

    /** The speaker's display name. */
    public String getDn() {
        return dn;
    }

    /** The speaker's call URL. */
    public String getUrl() {
        return url;
    }

    public String getSrc() {
        return src;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetLang() {
        return targetLang;
    }

    /** The line is complete. */
    public boolean isEnd() {
        return end;
    }
}
