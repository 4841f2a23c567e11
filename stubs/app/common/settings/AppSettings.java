// Stand-in for the outside settings library's AppSettings: the app only constructs it, so it keeps the context it is given.
package app.common.settings;

import android.content.Context;

public class AppSettings {
    private Context context;

    public AppSettings(Context context) {
        this.context = context;
    }
}
