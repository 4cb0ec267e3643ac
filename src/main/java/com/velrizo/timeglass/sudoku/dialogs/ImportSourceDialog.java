/*
 * Offers camera or gallery as the image source for an import and forwards the chosen option to the
 * host BoardActivity.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;

public class ImportSourceDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity boardActivity = (BoardActivity) getActivity();
        String[] options = {
                getString(R.string.import_source_camera),
                getString(R.string.import_source_gallery)
        };
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.import_source_title, boardActivity))
                .setItems(options, (dialogInterface, which) -> {
                    // Index 0 is the camera entry, and any other index goes to the gallery; the
                    // order of the options array must match this check.
                    if (which == 0)
                        boardActivity.launchCameraImport();
                    else
                        boardActivity.launchGalleryImport();
                })
                .create();
        return dialog;
    }
}
