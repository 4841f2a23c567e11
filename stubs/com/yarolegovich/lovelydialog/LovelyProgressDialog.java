// Stand-in for lovely-dialog's LovelyProgressDialog: a builder that only keeps what it is given (nothing shows it).
package com.yarolegovich.lovelydialog;

import android.content.Context;

/**
 * Setters only record their arguments; the library applies them to the dialog's view.
 */
public class LovelyProgressDialog {

    private final Context context;
    private boolean cancelable = true;
    private int iconRes;
    private CharSequence title;
    private int topColorRes;

    public LovelyProgressDialog(Context context) {
        this.context = context;
    }

    public LovelyProgressDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LovelyProgressDialog setIcon(int drawableRes) {
        this.iconRes = drawableRes;
        return this;
    }

    public LovelyProgressDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public LovelyProgressDialog setTopColorRes(int colorRes) {
        this.topColorRes = colorRes;
        return this;
    }
}
