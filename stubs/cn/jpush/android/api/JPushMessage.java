// Stand-in for JPush 3.x cn.jpush.android.api.JPushMessage: the result of a tag or alias operation.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Unlike JPush's JPushMessage, this holds no sequence number.
 */
public class JPushMessage {
    private final int errorCode;
    private final String alias;
    private final Set<String> tags;

    public JPushMessage(int errorCode, String alias, Set<String> tags) {
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }
}
