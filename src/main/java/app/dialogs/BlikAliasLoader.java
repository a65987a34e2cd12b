/*
 * Loads BLIK aliases through app.actions.BlikAliasLoader and maps the outcome onto a
 * StatusCallback. A load error calls onStart, an empty list calls onFinish, and a non-empty list
 * calls onError with the first alias's id as text: id 42 gives "42".
 */
package app.dialogs;

import android.content.Context;

import java.util.List;

import app.callback.ListCallback;
import app.callback.StatusCallback;
import pl.melsavo.app.model.pojo.BlikAlias;

public abstract class BlikAliasLoader {

    public static void fetchBlikAlias(Context context, boolean checking, long seek, StatusCallback callback) {
        app.actions.BlikAliasLoader.loadBlikAliases(context, new ListCallback() {
            @Override
            public void onError(Exception e) {
                callback.onStart();
            }

            @Override
            public void onList(List list) {
                if (list.size() == 0) {
                    callback.onFinish();
                } else {
                    callback.onError(""+((BlikAlias) list.get(0)).getId());
                }
            }
        }, 0L);
    }
}
