/*
 * Shows modal two-button dialogs built from custom layouts. Neither a back press nor a touch
 * outside closes them, so only cancel or confirm can. Each button first dismisses the dialog and
 * then runs its callback if one was given, and either callback may be null. The returned dialog is
 * already showing.
 */
package sharedata.mobiletransfer.copyfile.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import sharedata.mobiletransfer.copyfile.R;

public final class DialogHelper {

    public static AlertDialog showConfirmDialog(Context context, final ActionCallback confirmCallback, final ActionCallback cancelCallback) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before the window's setContentView, because the window's content is
        // replaced only once the dialog is shown. The lookups that follow depend on it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Both lookups below expect this layout to contain tv_cancel and tv_confirm.
        dialog.getWindow().setContentView(R.layout.dialog_style_alert);

        TextView cancle = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        cancle.setOnClickListener(new View.OnClickListener() {
            final boolean dismiss = true;

            @Override
            public void onClick(View v) {
                // dismiss is always true, so the dialog is closed before the callback runs, and a
                // callback may open a new dialog.
                if (dismiss) {
                    dialog.dismiss();
                }
                if (cancelCallback != null) {
                    cancelCallback.onAction();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            final boolean dismiss = true;

            @Override
            public void onClick(View v) {
                if (dismiss) {
                    dialog.dismiss();
                }
                if (confirmCallback != null) {
                    confirmCallback.onAction();
                }
            }
        });
        return dialog;
    }

    public static AlertDialog showContentDialog(Context context, String hint, final ActionCallback confirmCallback, final ActionCallback cancelCallback) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_receiver_confirm);

        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView cancle = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        // A null hint shows an empty text instead of the text "null".
        content.setText(hint == null ? "" : hint);
        cancle.setOnClickListener(new View.OnClickListener() {
            final boolean dismiss = true;

            @Override
            public void onClick(View v) {
                if (dismiss) {
                    dialog.dismiss();
                }
                if (cancelCallback != null) {
                    cancelCallback.onAction();
                }
            }
        });
        // Works like the cancel button. The dialog closes first, then confirmCallback runs if it
        // is not null.
        confirm.setOnClickListener(new View.OnClickListener() {
            final boolean dismiss = true;

            @Override
            public void onClick(View v) {
                if (dismiss) {
                    dialog.dismiss();
                }
                if (confirmCallback != null) {
                    confirmCallback.onAction();
                }
            }
        });
        return dialog;
    }
}
