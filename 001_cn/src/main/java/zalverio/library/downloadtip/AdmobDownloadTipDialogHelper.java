/*
 * Shows a yes/no dialog before a download and reports the choice to one DownloadTipResultListener.
 * showDownloadTipDialog builds either a custom AdmobDownloadTipDialog or a stock AlertDialog,
 * depending on whether AdmAdConfig supplies a nonzero layout resource, and keeps it only through a
 * weak reference. Later calls reuse that dialog while it is still reachable. releaseDialog
 * dismisses it and drops the reference, so the next show builds a fresh one.
 */
package zalverio.library.downloadtip;

import zalverio.library.config.AdmAdConfig;
import zalverio.library.event.a;
import zalverio.library.widget.dialog.AdmobDownloadTipDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import java.lang.ref.WeakReference;

public class AdmobDownloadTipDialogHelper {
    /**
     * Weak, so the helper does not keep the dialog, and through it the activity, alive; once the
     * dialog is collected, the next show creates a new one.
     */
    private WeakReference<Dialog> dialogWeakReference;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private DownloadTipResultListener downloadTipResultListener;

    /**
     * Both back-press cancel and outside-touch cancel are allowed by default.
     */
    public AdmobDownloadTipDialogHelper() {
        this(true, true);
    }

    public AdmobDownloadTipDialogHelper(boolean cancelable, boolean canceledOnTouchOutside) {
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    private void createCustomDialog(Activity context) {
        AdmobDownloadTipDialog dialog = new AdmobDownloadTipDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Each button dismisses through dismissDialog before reporting, so the listener sees the
        // dialog already closing.
        dialog.setNegativeClickListener(new a() {
            @Override
            public void onSingleClick(View v) {
                dismissDialog();
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(false);
                }
            }
        });
        dialog.setPositiveClickListener(new a() {
            @Override
            public void onSingleClick(View v) {
                dismissDialog();
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(true);
                }
            }
        });
        dialogWeakReference = new WeakReference<Dialog>(dialog);
    }

    private void createDefaultDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("下载安装提示");
        builder.setMessage("是否开始下载安装这个APP？");
        // Stock AlertDialog buttons close the dialog themselves, so these handlers only report the
        // choice.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(false);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (downloadTipResultListener != null) {
                    downloadTipResultListener.onDownloadTipResult(true);
                }
            }
        });
        // Neither dialog has a cancel listener, so closing it by back press or outside touch
        // reports nothing to the listener.
        Dialog d = builder.create();
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialogWeakReference = new WeakReference<Dialog>(d);
    }

    public void dismissDialog() {
        if (dialogWeakReference != null && dialogWeakReference.get() != null) {
            dialogWeakReference.get().dismiss();
        }
    }

    public void releaseDialog() {
        dismissDialog();
        dialogWeakReference = null;
    }

    public void setDownloadTipResultListener(DownloadTipResultListener downloadTipResultListener) {
        this.downloadTipResultListener = downloadTipResultListener;
    }

    public void showDownloadTipDialog(Activity context) {
        // A dialog that is already held is shown again as it is, even when a different activity is
        // passed in.
        if (dialogWeakReference == null || dialogWeakReference.get() == null) {
            int layoutRes = AdmAdConfig.getInstance().getDownLoadTipLayoutRes();
            if (layoutRes == 0) {
                createDefaultDialog(context);
            } else {
                createCustomDialog(context);
            }
        }

        dialogWeakReference.get().show();
    }

    public interface DownloadTipResultListener {
        void onDownloadTipResult(boolean isConfirm);
    }
}
