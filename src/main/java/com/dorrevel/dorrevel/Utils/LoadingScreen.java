/*
 * A full-window dialog that shows a progress spinner from the screen_loading layout. It removes
 * the title bar, sets the window background from the given drawable resource, and tints the
 * spinner blue.
 */
package com.dorrevel.dorrevel.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ProgressBar;

import com.dorrevel.dorrevel.R;

public class LoadingScreen extends Dialog {

    public LoadingScreen(final Context context, int theme, int resourceId) {

        super(context, theme);

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(resourceId);

        this.setContentView(R.layout.screen_loading);

        ProgressBar progressBar = this.findViewById(R.id.progressBar);
        // SRC_IN replaces the spinner drawable's colour with the app blue while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorEwiserBlue), PorterDuff.Mode.SRC_IN);
    }
}
