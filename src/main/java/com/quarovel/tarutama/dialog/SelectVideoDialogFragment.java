/*
 * Lets the user browse folders below a root path and pick a video file, which goes to a
 * DialogListener and closes the dialog at once. Browsing starts at the location saved under
 * key_selected_video. Tapping a row either descends through goForward or selects the file, and the
 * back key climbs to the parent; both moves end in reload, which lists mCurrentFolder again
 * through SearchFileManager into a fresh SelectFolderAdapter. There is no confirm button, because
 * a tap on a video is itself the choice and the only button cancels.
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
ビデオファイル選択ダイアログ
======================================================*/
public class SelectVideoDialogFragment extends DialogFragment
    implements Constants {

    /**
     * Gets the tag and the chosen file when a video row is tapped; it must be set before that
     * happens.
     */
    private DialogListener mDialogListener;

    private TextView mFolderPath;
    private TextView mEmptyFolder;
    private ListView mListView;
    private SelectFolderAdapter mAdapter;
    /**
     * Rows indexed by position in the click listener; reload replaces it together with the adapter
     * so the two stay in step.
     */
    private List<File> mFileList;
    /**
     * Folder being listed; the back key moves it to its parent unless it equals mRootPath.
     */
    private File mCurrentFolder;
    private String mRootPath;

    public SelectVideoDialogFragment() {}

    /**
     * Stores only the icon and title, because this dialog's single button always uses the cancel
     * string.
     */
    public static SelectVideoDialogFragment newInstance(int icon, String title) {
        SelectVideoDialogFragment dialog = new SelectVideoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int    icon           = getArguments().getInt("icon");
        String title          = getArguments().getString("title");
        String emptyFolderColorCode = ColorDataManager.getColorData(getActivity(), 5);
        String folderPathColorCode  = ColorDataManager.getColorData(getActivity(), 6);

        // ダイアログの中身のView生成
        View contentView = View.inflate(getActivity(), R.layout.dialog_select_folder, null);
        mFolderPath   = contentView.findViewById(R.id.folder_path);
        mFolderPath.setTextColor(Color.parseColor(folderPathColorCode));
        mEmptyFolder  = contentView.findViewById(R.id.empty_folder);
        mEmptyFolder.setTextColor(Color.parseColor(emptyFolderColorCode));
        mListView = contentView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            File file = mFileList.get(position);
            // MyUtil.getFileType classifies the tapped row; any value other than 1 or 2 leaves the
            // tap without effect.
            int fileType = MyUtil.getFileType(file);
            // 1: フォルダなら移動、2: 動画ファイルなら選択して閉じる
            if (fileType == 1) {
                goForward(file);
            } else if (fileType == 2) {
                // The selection happens here instead of through a button, and the tag lets a
                // shared listener tell this dialog apart from others.
                mDialogListener.onDialogAction(getTag(), file);
                dismiss();
            }
        });

        mRootPath = MyUtil.getRootPath();
        // Preferenceから選択したフォルダのパスを取得
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        mCurrentFolder =
                new File(sharedPreferences.getString("key_selected_video", mRootPath));
        // If the saved path is a file or no longer exists as a directory, the listing opens in its
        // parent folder instead.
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
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Because cancel is off, back and outside taps cannot close the dialog; the cancel button
        // or choosing a video closes it.
        dialog.setCancelable(false);

        // 戻るキー処理。一階層分戻るか、ルートにいる場合はトーストを表示する
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            // Only the key-up half of a back press acts, so one press moves exactly one level up,
            // or shows the toast at the root.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                if (mCurrentFolder.getPath().equals(mRootPath)) {
                    Toast.makeText(getActivity(), R.string.only_internal_storage,
                            Toast.LENGTH_SHORT).show();
                } else {
                    mCurrentFolder = mCurrentFolder.getParentFile();
                    reload();
                }
            }
            // Every key is consumed, so none reach the dialog's own handling.
            return true;
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Button text uses color entry 5 and the background uses entry 7, both parsed with
        // Color.parseColor after super.onStart() has shown the dialog.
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

    // フォルダの移動
    private void goForward(File dir) {
        // Called only for rows that getFileType marks as 1.
        mCurrentFolder = dir;
        reload();
    }

    // ディレクトリの内容を更新する
    private void reload() {
        // Empties the previous list and adapter before building new ones for mCurrentFolder,
        // keeping the listener's list and the shown adapter the same object.
        mFileList.clear();
        mAdapter.clear();
        mAdapter = null;
        mFileList = SearchFileManager.searchFiles(mCurrentFolder.getPath());
        mAdapter = new SelectFolderAdapter(getActivity(), mFileList);
        mFolderPath.setText(mCurrentFolder.getPath());
        // A new adapter redraws the list from its top for the new folder, and the path label is
        // updated to match.
        mListView.setAdapter(mAdapter);
        // ファイルリストが空かどうか
        if (mFileList.isEmpty()) {
            mEmptyFolder.setVisibility(View.VISIBLE);
        } else {
            mEmptyFolder.setVisibility(View.GONE);
        }
    }

}
