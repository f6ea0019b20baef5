/*
 * Shows the current selection in a centered popup over a dimmed activity, with a count-and-size
 * summary, the list of files and a clear button. The popup is held in a static field so
 * SelectFileAdapter can close it when the last file is deleted, and each new dialog replaces it.
 * The adapter's change callback rebuilds the summary after each delete. Clear empties the list,
 * posts FileChanged and dismisses. Dismissal restores the window's alpha to 1.
 */
package sharedata.mobiletransfer.copyfile.file;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;

import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.BusProvider;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.FileChanged;
import com.library.common.analytics.util.StreamUtils;

public final class SelectedFilesDialog {

    /**
     * Static so getPopupWindow can reach it without a dialog reference; only the most recently
     * constructed dialog's window is kept.
     */
    private static PopupWindow popupWindow;

    private List<P2PFileInfo> selectedFiles;
    private Activity activity;
    private ListView listView;
    private Button clearButton;
    private TextView infoText;

    private String summary;
    private SelectFileAdapter adapter;

    public SelectedFilesDialog(Activity activity, List<P2PFileInfo> selectedFiles) {
        this.activity = activity;
        this.selectedFiles = selectedFiles;

        View lay = this.activity.getLayoutInflater().inflate(R.layout.dialog_style_list, null);
        // The final true makes the popup focusable, so it takes key input as well as touches.
        popupWindow = new PopupWindow(lay, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background goes with setOutsideTouchable so that touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal by any route restores the full opacity that show lowered to 0.5.
                WindowManager.LayoutParams layoutParams = SelectedFilesDialog.this.activity.getWindow().getAttributes();
                layoutParams.alpha = 1F;
                SelectedFilesDialog.this.activity.getWindow().setAttributes(layoutParams);
                popupWindow.dismiss();
            }
        });

        clearButton = lay.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(clearClickListener);
        infoText = lay.findViewById(R.id.tv_file);
        this.summary = buildSummary();
        infoText.setText(summary);
        listView = lay.findViewById(R.id.file_listView);
        adapter = new SelectFileAdapter(this.activity, this.selectedFiles);
        // Deleting a row changes both the count and the total size, so the summary is rebuilt
        // after each delete.
        adapter.setOnDataListChangedListener(new SelectFileAdapter.OnDataListChangedListener() {
            @Override
            public void onDataChanged() {
                SelectedFilesDialog.this.summary = buildSummary();
                infoText.setText(SelectedFilesDialog.this.summary);
            }
        });
        listView.setAdapter(adapter);
    }

    public final void show() {
        // Dims the whole activity window to half opacity while the popup is up.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.5F;
        activity.getWindow().setAttributes(layoutParams);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only btn_clear is handled, and this listener is attached only to that button.
            switch (view.getId()) {
                case R.id.btn_clear:
                    // A null selection list leaves the popup open and posts nothing.
                    if (selectedFiles != null) {
                        selectedFiles.clear();
                        adapter.notifyDataSetChanged();

                        BusProvider.getInstance().getBus().post(new FileChanged());
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Totals getSize over Cache.selectedList, not the selectedFiles field, and fills {count} and
     * {size} in the resource string. For example, two files of 1000 and 500 give count 2 and
     * formatSize(1500).
     */
    private String buildSummary() {
        long totalSize = 0;
        for (int i = 0; i < Cache.selectedList.size(); i++) {
            totalSize += Cache.selectedList.get(i).getSize();
        }
        return activity.getResources().getString(R.string.str_selected_file_info_detail)
                .replace("{count}", String.valueOf(Cache.selectedList.size())).replace("{size}", StreamUtils.formatSize(totalSize));
    }

    /**
     * Returns null until the first dialog has been constructed.
     */
    public static PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
