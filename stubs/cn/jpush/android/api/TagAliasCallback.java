// Stand-in for JPush 3.x cn.jpush.android.api.TagAliasCallback (the old tag/alias result callback).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
