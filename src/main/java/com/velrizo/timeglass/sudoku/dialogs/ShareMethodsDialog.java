/*
 * A BaseDialog subclass whose onCreateDialog builds no dialog and returns null.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Dialog;
import android.os.Bundle;

public class ShareMethodsDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return null;
    }
}
