/*
 * Recolors a MaterialDialog for the active skin: the background, title and content text take
 * skin-aware colors, while the two action buttons keep fixed red and blue.
 */
package com.cynonex.kmanager.util;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;

import skin.support.content.res.SkinCompatResources;

public class LanveRixDarkModeUtil {

    public static void configMaterialDialog(MaterialDialog materialDialog, Context context) {
        materialDialog.getView().setBackgroundColor(SkinCompatResources.getColor(context, R.color.dm_bg_first));
        materialDialog.getTitleView().setTextColor(SkinCompatResources.getColor(context, R.color.dm_txt_first));
        // Dialogs without body text may have no content view, so it is checked, while the title
        // view is used unchecked.
        if (materialDialog.getContentView() != null) {
            materialDialog.getContentView().setTextColor(SkinCompatResources.getColor(context, R.color.dm_txt_first));
        }
        // Button colors come from the plain resources rather than SkinCompatResources, so they
        // stay the same in every skin.
        materialDialog.getActionButton(DialogAction.POSITIVE).setTextColor(context.getResources().getColor(R.color.red));
        materialDialog.getActionButton(DialogAction.NEGATIVE).setTextColor(context.getResources().getColor(R.color.blue));
    }
}
