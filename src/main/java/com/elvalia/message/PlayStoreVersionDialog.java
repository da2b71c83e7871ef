/*
 * Shows a title and message in a dialog whose button opens this app's store page and, for a fatal
 * update code, closes the host activity. newInstance packs the three values into the fragment
 * arguments so they survive fragment recreation. onCreateView reads them back into fields before
 * wiring the button. show adds the fragment with a commit that tolerates state loss.
 */
package com.elvalia.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvalia.dialogs.R;

import java.util.Locale;

public class PlayStoreVersionDialog extends DialogFragment {
    /**
     * Filled in onCreateView from the arguments, not by newInstance; the click listener reads
     * errorCode and activity.
     */
    String title;
    String message;
    int errorCode;
    Activity activity;

    public static PlayStoreVersionDialog newInstance(String title, String message, int errorCode) {
        PlayStoreVersionDialog f = new PlayStoreVersionDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", message);
        args.putInt("err", errorCode);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_play_store_version, container);

        TextView textViewTitle = (TextView) view.findViewById(R.id.md_styled_dialog_title);
        TextView textViewSubtitle = (TextView) view.findViewById(R.id.md_styled_dialog_description);

        title = getArguments().getString("title");
        message = getArguments().getString("msg");
        errorCode = getArguments().getInt("err");
        activity = getActivity();

        textViewTitle.setText(title);
        textViewSubtitle.setText(message);

        View button = view.findViewById(R.id.md_positive_button);
        button.setOnClickListener(positiveButtonListener);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A window feature must be requested before content is set, which DialogFragment does
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MaterialStyledDialogs_DialogAnimationNormal;

        return dialog;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        try {
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, where commit would throw; any IllegalStateException still raised is dropped
            // and the dialog is not shown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            // Simply ignored
        }
    }

    /**
     * Field-held listener, attached to the positive button in onCreateView.
     */
    View.OnClickListener positiveButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.md_positive_button) {
                getDialog().dismiss();
                // Failures starting the store, such as no app handling market links, are
                // swallowed; the dialog is already dismissed by then.
                try {
                    if (activity != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Locale.ENGLISH keeps the lowercasing independent of the device locale,
                        // such as the Turkish dotless i.
                        intent.setData(Uri.parse(
                                "market://details?id="
                                        + activity.getPackageName().toLowerCase(
                                        Locale.ENGLISH))
                        );
                        startActivity(intent);
                    }
                } catch (Exception ignored) {
                }

                // A fatal code finishes the activity whether or not the store opened.
                if (errorCode == VersionModel.UPDATE_FATAL) {
                    if (activity != null)
                        activity.finish();
                }
            }
        }
    };
}
