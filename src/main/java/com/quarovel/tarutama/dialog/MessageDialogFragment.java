/*
 * Shows a message dialog with an OK button, plus a second negative button when the type is 1, and
 * reports which button was tapped to a DialogListener. A caller creates it through one of the
 * newInstance factories, which put every input into the fragment arguments, and then sets the
 * listener. onCreateDialog reads those arguments back, fills in any missing button captions from
 * string resources and builds the dialog. onStart recolors the buttons from ColorDataManager once
 * the dialog is on screen.
 */
package com.quarovel.tarutama.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.util.Constants;

public class MessageDialogFragment extends DialogFragment
    implements Constants {

    /**
     * Receives the fragment tag and the button constant on each tap. It is kept only in this
     * field, so setDialogListener has to be called on this instance before the user can press a
     * button.
     */
    private DialogListener mDialogListener;

    public MessageDialogFragment() {}

    /**
     * Leaves both button captions out of the arguments, so onCreateDialog reads them as null and
     * falls back to the ok and cancel strings.
     */
    public static MessageDialogFragment newInstance(int dialogType, int icon,
            String title, String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", dialogType);
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Stores the captions as given; null or empty captions are still replaced by the default
     * strings when the dialog is built.
     */
    public static MessageDialogFragment newInstance(int dialogType, int icon,
            String title, String message, String positiveTitle, String negativeTitle) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", dialogType);
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveTitle", positiveTitle);
        args.putString("negativeTitle", negativeTitle);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every value comes from the arguments bundle rather than fields, because the framework
        // recreates the fragment through the empty constructor and restores only its arguments.
        int dialogType = getArguments().getInt("type");
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positiveTitle = getArguments().getString("positiveTitle");
        String negativeTitle = getArguments().getString("negativeTitle");
        // 設置ボタンのタイトル
        if (positiveTitle == null || positiveTitle.isEmpty()) positiveTitle = getString(R.string.ok);
        if (negativeTitle == null || negativeTitle.isEmpty()) negativeTitle = getString(R.string.cancel);
        // ダイアログ作成
        CustomDialogBuilder builder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title).setMessage(message)
                .setPositiveButton(positiveTitle, (dialog, id) -> {
                    // Passing getTag() lets one listener shared by several dialogs tell which
                    // dialog was answered.
                    mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                    dismiss();
                });
        // ダイアログの種類がYES-NOならNegativeボタンを追加する
        if (dialogType == 1) {
            builder.setNegativeButton(negativeTitle, (dialog, id) -> {
                mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            });
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both codes go through Color.parseColor, so entries 5 and 7 must hold strings it accepts,
        // such as "#RRGGBB". Entry 5 colors the button text and entry 7 the button background.
        String textColorCode = ColorDataManager.getColorData(getActivity(), 5);
        String backColorCode = ColorDataManager.getColorData(getActivity(), 7);
        // super.onStart() shows the dialog, so the buttons exist by the time getButton runs here.
        // In onCreateDialog they would not exist yet.
        Button buttonOK = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonCancel = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonOK.setBackgroundColor(Color.parseColor(backColorCode));
        buttonCancel.setBackgroundColor(Color.parseColor(backColorCode));
        buttonOK.setTextColor(Color.parseColor(textColorCode));
        buttonCancel.setTextColor(Color.parseColor(textColorCode));
    }

    // リスナー設定
    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }
}
