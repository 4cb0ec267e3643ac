/*
 * Builds the instructions dialog by loading instructions_message and replacing two placeholder
 * tokens in it with inline icons sized to the text's line height.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public class InstructionsDialog extends BaseDialog {

    /**
     * Tokens that must appear verbatim in instructions_message; each one's characters are drawn as
     * an icon instead of text.
     */
    private static final String INPUT_MODE_PLACEHOLDER = "[IMPH]";
    private static final String NUMBER_MODE_PLACEHOLDER = "[NMPH]";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        
        View layout = inflater.inflate(R.layout.dialog_instructions, null);
        TextView textView = layout.findViewById(R.id.instructions_content);

        String instructionsMessage = getString(R.string.instructions_message);
        SpannableStringBuilder builder = new SpannableStringBuilder(instructionsMessage);
        // Only the first occurrence of each token is replaced. Both tokens must be present, since
        // indexOf returns -1 otherwise and setSpan rejects a negative start.
        int numberModePos = instructionsMessage.indexOf(NUMBER_MODE_PLACEHOLDER);
        int inputModePos = instructionsMessage.indexOf(INPUT_MODE_PLACEHOLDER);
        Drawable numberModeDrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeResource(getResources(),
                R.drawable.number_mode_main));
        Drawable inputModeDrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeResource(getResources(), 
                R.drawable.first_mode_cell));
        // Square icons one line high keep each image the same height as the surrounding text.
        numberModeDrawable.setBounds(0, 0, textView.getLineHeight(), textView.getLineHeight());
        inputModeDrawable.setBounds(0, 0, textView.getLineHeight(), textView.getLineHeight());
        // The span covers the whole token, e.g. start 10 and end 16 for the six-character token,
        // so no bracket characters show.
        builder.setSpan(new ImageSpan(numberModeDrawable, ImageSpan.ALIGN_BASELINE), 
                numberModePos, numberModePos + NUMBER_MODE_PLACEHOLDER.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ImageSpan(inputModeDrawable, ImageSpan.ALIGN_BASELINE),
                inputModePos, inputModePos + INPUT_MODE_PLACEHOLDER.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // SPANNABLE keeps the image spans in the TextView's text.
        textView.setText(builder, TextView.BufferType.SPANNABLE);
        
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(getTitleView(R.string.instructions_title, activity))
                .setView(layout)
                .setPositiveButton(android.R.string.ok, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
