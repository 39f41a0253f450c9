/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api): the callback of an alias/tag call.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of JPushInterface.setAlias: 0 means the alias is bound; any other value is an error code.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
