package app.common.settings;

import android.content.Context;

public class AppSettings {
    // only constructed by the app: it keeps the context it is given
    private Context context;

    public AppSettings(Context context) {
        this.context = context;
    }
}
