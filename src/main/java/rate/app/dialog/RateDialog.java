package rate.app.dialog;

import android.app.Activity;

public class RateDialog {
    // only constructed by the app: it keeps the activity it is given
    private Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }
}
