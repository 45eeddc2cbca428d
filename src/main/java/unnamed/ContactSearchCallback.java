/*
 * A search callback that carries the keyword its search started with, read back through keyword()
 * when the answer comes, so a caller can compare it with the current keyword.
 */
package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;

/**
 * The answer to one contact search, which remembers the keyword it was started with, so a late
 * answer to an older keyword can be told apart.
 */
public abstract class ContactSearchCallback implements MXCommonCallBack {

    private final String keyword;

    public ContactSearchCallback(String keyword) {
        this.keyword = keyword;
    }

    public String keyword() {
        return keyword;
    }
}
