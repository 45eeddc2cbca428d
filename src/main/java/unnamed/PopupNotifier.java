/*
 * Narrows an incoming message down to one URL and starts the popup web activity with it; every
 * failed check simply returns, so nothing is shown and no error is raised.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.plugin.web.MXPopUpWebActivity;

import java.util.List;

/**
 * Shows a pushed article that asks for a popup as a popup web page over the running app. Other
 * messages, and pushes that arrive while the app is in the background, show nothing here.
 */
public class PopupNotifier {

    /**
     * Created eagerly; it holds no state, so all callers share the one instance.
     */
    private static final PopupNotifier INSTANCE = new PopupNotifier();

    public static PopupNotifier getInstance() {
        return INSTANCE;
    }

    public void showPopup(Context context, ConversationMessage message, int networkId) {
        if (message == null || !MXKit.getInstance().isForeground()) {
            return;
        }
        ConversationMessage.Mode mode = message.getMessageMode();
        if (mode != ConversationMessage.Mode.ARTICLE_SINGLE && mode != ConversationMessage.Mode.ARTICLE_MULTI) {
            return;
        }
        // Only the first article counts, even for a multi-article message.
        List<ConversationMessageArticle> articles = message.getArticleList();
        if (articles == null || articles.isEmpty() || articles.get(0) == null) {
            return;
        }
        String url = articles.get(0).getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MXPopUpWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_IS_POPUP", true);
        // NEW_TASK is required because the given context may not be an Activity, and Android needs
        // this flag to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
