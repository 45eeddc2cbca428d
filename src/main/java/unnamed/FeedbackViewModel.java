/*
 * Plain holder kept in a ViewModel so the two chosen language strings outlive configuration
 * changes of the screen. Both are null until set, and nothing checks that a value is one of the
 * listed ones.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * The subtitle languages chosen in the meeting: the language the user speaks ("Chinese" or
 * "English") and the subtitles shown ("NO_LANGUAGE", "Chinese", "English" or "DOUBLE").
 */
public class FeedbackViewModel extends ViewModel {

    private String myLanguage;
    private String subtitleLanguage;

    public String getMyLanguage() {
        return myLanguage;
    }

    public void setMyLanguage(String myLanguage) {
        this.myLanguage = myLanguage;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }
}
