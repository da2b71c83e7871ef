package com.elvalia.promodialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Plain stand-in for the house cross-promotion library (an ad service): no promotion server;
 * the promo is a plain dialog that offers the promoted app's store page.
 */
public class PromoDialogHelper {

    /**
     * The real library reads its promotions from a server folder; this stand-in has none and
     * answers the entry at index.
     */
    public static ButtonPromoEntity selectPromoEntity(Context context, String folder, ButtonPromoEntity[] entities, int index) {
        return ButtonPromoEntity.BUTTON_PROMO_ENTITIES[index];
    }

    public static void showPromo(final ButtonPromoEntity entity, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(entity.title)
                .setMessage("Try " + entity.title + ", a free app from the same makers.")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + entity.packageName)));
                        } catch (ActivityNotFoundException e) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
