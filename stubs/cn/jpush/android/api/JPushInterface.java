// Stands in for cn.jpush.android.api.JPushInterface (JPush push service). No push server is
// reached: it keeps the alias and tags it is given (readable with getAlias()/getTags()) and
// answers each setAliasAndTags with success (code 0) on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static Set<String> tags;

    private JPushInterface() {
    }

    /** Starts the push service; the stand-in has no connection to open. */
    public static void init(Context context) {
    }

    /** A null alias or null tags leaves the kept value unchanged. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                JPushInterface.alias = alias;
            }
            if (tags != null) {
                JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags;
    }
}
