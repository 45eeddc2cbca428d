/*
 * A serializable holder for one voice message's source URL, local path, file name and state
 * string; every field is read and written only through its plain getter and setter.
 */
package unnamed;

import java.io.Serializable;

/**
 * A voice message waiting in DocViewService's queue: where to fetch it, where it is kept, and
 * its state ("init", "download_ing", "play_ready", "play_ing").
 */
public class VoiceMessage implements Serializable {

    private String url;
    private String localPath;
    private String fileName;
    /**
     * The state is a free string, not an enum, so setState accepts any value, and a new instance
     * reads "init" until a caller moves it on.
     */
    private String state = "init";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
