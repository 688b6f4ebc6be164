package com.zensatec.wall.game.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zensatec.wall.game.R;

/**
 * A modal spinner over the screen, built from the loading_page layout. It cannot be cancelled by
 * the user; the owner hides it when its work ends and destroys it with the screen.
 */
public class LoadingDialog {

    private Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.loading_page);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog and lets it go. show and hide do nothing afterwards.
     */
    public void destroy() {
        hide();
        dialog = null;
    }
}
