package ja;

import android.content.Context;

import app.support.LocaleUtils;
import app.support.ServerConfig;

/**
 * Sets up the server address and language when the process is started by a broadcast instead of
 * the launcher.
 */
public abstract class AppInitializer {
    public static void init(Context context) {
        ServerConfig.initBaseUrl(context);
        LocaleUtils.initLanguage(context);
    }
}
