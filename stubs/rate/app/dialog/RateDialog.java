// Stand-in for the outside rate-the-app library's RateDialog: the app only constructs it, so it keeps the activity and shows nothing.
package rate.app.dialog;

import android.app.Activity;

public class RateDialog {
    private Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }
}
