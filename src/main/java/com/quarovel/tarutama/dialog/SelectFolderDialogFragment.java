/*
 * Lets the user browse folders below a root path and pick one, handing the folder being viewed to
 * a DialogListener when the positive button is tapped. onCreateDialog starts at the folder saved
 * under key_selected_destination and lists it with SearchFileManager into a SelectFolderAdapter.
 * It wires row taps to goForward and the back key to a step up to the parent, and both routes end
 * in reload, which rebuilds the list, path label and empty marker from mCurrentFolder. The fields
 * hold the views and the current listing so these callbacks can share them.
 */
package com.quarovel.tarutama.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovel.tarutama.R;
import com.quarovel.tarutama.adapter.SelectFolderAdapter;
import com.quarovel.tarutama.entity.ColorDataManager;
import com.quarovel.tarutama.entity.SearchFileManager;
import com.quarovel.tarutama.util.Constants;
import com.quarovel.tarutama.util.MyUtil;

import java.io.File;
import java.util.List;

/*======================================================
フォルダ選択ダイアログ（共通）
======================================================*/
public class SelectFolderDialogFragment extends DialogFragment
    implements Constants {

    /**
     * Gets the tag and the chosen folder; it must be set before the positive button is tapped.
     */
    private DialogListener mDialogListener;

    private TextView mFolderPath;
    private TextView mEmptyFolder;
    private ListView mListView;
    private SelectFolderAdapter mAdapter;
    /**
     * Rows that the click listener indexes by position; it has to be the same list the current
     * adapter shows, which reload keeps true by replacing both together.
     */
    private List<File> mFileList;
    /**
     * Folder currently shown; each navigation step changes this first and then calls reload, and
     * the positive button returns it as the result.
     */
    private File mCurrentFolder;
    /**
     * Lower bound for back navigation, compared as an exact path string, so the back key stops
     * here and shows a toast instead of moving up.
     */
    private String mRootPath;


    public SelectFolderDialogFragment() {

    }

    public static SelectFolderDialogFragment newInstance(int icon, String title,
            String positiveTitle, String negativeTitle) {
        SelectFolderDialogFragment dialog = new SelectFolderDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("positiveTitle", positiveTitle);
        args.putString("negativeTitle", negativeTitle);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String positiveTitle = getArguments().getString("positiveTitle");
        String negativeTitle = getArguments().getString("negativeTitle");

        String emptyFolderColorCode = ColorDataManager.getColorData(getActivity(), 5);
        String folderPathColorCode  = ColorDataManager.getColorData(getActivity(), 6);

        // ダイアログの中身のView生成
        View contentView = View.inflate(getActivity(), R.layout.dialog_select_folder, null);
        mFolderPath   = contentView.findViewById(R.id.folder_path);
        mFolderPath.setTextColor(Color.parseColor(folderPathColorCode));
        mEmptyFolder  = contentView.findViewById(R.id.empty_folder);
        mEmptyFolder.setTextColor(Color.parseColor(emptyFolderColorCode));
        mListView = contentView.findViewById(R.id.list_view);
        // Only directories react to a tap, moving one level down; plain files in the listing do
        // nothing.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            File file = mFileList.get(position);
            if (file.isDirectory()) goForward(file);
        });

        mRootPath = MyUtil.getRootPath();

        // Preferenceから選択したフォルダのパスを取得
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        mCurrentFolder =
                new File(sharedPreferences.getString("key_selected_destination", mRootPath));
        // A saved path that is a file or no longer a directory falls back to its parent, so for
        // example a stored ".../Music/a.mp3" opens ".../Music".
        if (!mCurrentFolder.isDirectory()) mCurrentFolder = mCurrentFolder.getParentFile();

        mFileList = SearchFileManager.searchFiles(mCurrentFolder.getPath());
        mAdapter = new SelectFolderAdapter(getActivity(), mFileList);

        mFolderPath.setText(mCurrentFolder.getPath());
        mListView.setAdapter(mAdapter);

        // ファイルリストは空か
        if (mFileList.isEmpty()) {
            mEmptyFolder.setVisibility(View.VISIBLE);
        } else {
            mEmptyFolder.setVisibility(View.GONE);
        }

        AlertDialog dialog = new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(contentView)
                .setPositiveButton(positiveTitle, (dialogInterface, i) -> {
                    // Reports the folder that is open, not a list row, so a folder is chosen by
                    // opening it first and then confirming.
                    mDialogListener.onDialogAction(getTag(), mCurrentFolder);
                    dismiss();
                })
                .setNegativeButton(negativeTitle, null)
                .create();

        // With cancel turned off, neither the back key nor an outside tap dismisses the dialog,
        // which frees the back key for moving up; the dialog closes through its buttons.
        dialog.setCancelable(false);
        // 戻るキー処理。一階層分戻るか、ルートにいる場合はトーストを表示する
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            // Back arrives as a down event and an up event; acting only on ACTION_UP keeps one
            // press from climbing two levels.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                if (mCurrentFolder.getPath().equals(mRootPath)) {
                    Toast.makeText(getActivity(), R.string.only_internal_storage,
                            Toast.LENGTH_SHORT).show();
                } else {
                    mCurrentFolder = mCurrentFolder.getParentFile();
                    reload();
                }
            }
            // Returning true for every key, not only back, consumes them all, so none reach the
            // dialog's default handling.
            return true;
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same styling as the message dialog: entry 5 for the button text, entry 7 for the button
        // background, applied after super.onStart() has shown the dialog.
        String textColorCode = ColorDataManager.getColorData(getActivity(), 5);
        String backColorCode = ColorDataManager.getColorData(getActivity(), 7);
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


    //フォルダの移動
    private void goForward(File dir) {
        // Callers pass only directories here, since the click listener checks isDirectory first.
        mCurrentFolder = dir;
        reload();
    }

    // ディレクトリの内容を更新する
    private void reload() {
        // The old list and adapter are emptied before new ones replace them, so the click listener
        // and the adapter again share one list.
        mFileList.clear();
        mAdapter.clear();
        mAdapter = null;
        mFileList = SearchFileManager.searchFiles(mCurrentFolder.getPath());
        mAdapter = new SelectFolderAdapter(getActivity(), mFileList);
        mFolderPath.setText(mCurrentFolder.getPath());
        // Setting a new adapter rather than notifying the old one redraws the list from its first
        // row for the new folder.
        mListView.setAdapter(mAdapter);
        // ファイルリストが空かどうか
        if (mFileList.isEmpty()) {
            mEmptyFolder.setVisibility(View.VISIBLE);
        } else {
            mEmptyFolder.setVisibility(View.GONE);
        }
    }

}
