/*
 * Base for the app's DialogFragments. It inflates the shared dialog_header layout for titles and
 * can restyle an AlertDialog's button bar into a vertical stack. It also overrides show to add the
 * fragment through its own transaction. Stacking is done by an OnShowListener because the button
 * views exist only once the dialog is shown, so useStackedButtons has to be called on the built
 * dialog before it is displayed.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.R;

abstract class BaseDialog extends DialogFragment {
    protected View getTitleView(String title, Activity activity) {
        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_header, null);
        ((TextView) titleView.findViewById(R.id.dialog_header)).setText(title);
        return titleView;
    }

    protected View getTitleView(int titleId, Activity activity) {
        return getTitleView(activity.getString(titleId), activity);
    }

    protected AlertDialog useStackedButtons(AlertDialog dialog) {
        StackedButtons listener = new StackedButtons(dialog);

        dialog.setOnShowListener(listener);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw IllegalStateException. The cost is that the
        // transaction can be lost if that state is later restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    private static class StackedButtons implements DialogInterface.OnShowListener {
        private final AlertDialog alertDialog;

        public StackedButtons(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Any failure is swallowed and the dialog keeps its default button bar. Examples are a
            // null button reaching getParent, or a parent that is not a LinearLayout.
            try {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) positiveButton.getParent();
                // Only a horizontal bar is converted, so a repeated onShow on a bar that is
                // already vertical changes nothing.
                if (parent != null && parent.getOrientation() == LinearLayout.HORIZONTAL) {
                    parent.setOrientation(LinearLayout.VERTICAL);
                    parent.setGravity(Gravity.RIGHT);

                    View view = parent.findViewById(R.id.spacer);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    // bringChildToFront moves a child to the end. Walking from the second-to-last
                    // child down to index 0 therefore reverses the order: with A, B, C the loop
                    // moves B and then A, leaving C, B, A.
                    for (int index = parent.getChildCount() - 2; index >= 0; index--) {
                        parent.bringChildToFront(parent.getChildAt(index));
                    }
                }
            } catch (Exception ignore) {
                //ignore
            }
        }
    }
}
