/*
 * Provides the shared lifecycle for the app's screens. Each screen gets an optional presenter,
 * page and session analytics, the common header back button and a single loading-dialog field.
 * onCreate asks createPresenter for the presenter, stores it under both presenter and mControl and
 * hands it this activity. onResume marks the presenter active and onDestroy marks it inactive. The
 * dialog helpers show nothing without a network connection and reuse a dialog that is already
 * showing. dismissLoadingDialog2 clears the field so the next call builds a new dialog.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

public abstract class BaseActivity<E extends BasePresenter> extends Activity implements ControlHost {

	private final String TAG = "BaseActivity";
    protected TrainFinderApplication app;
	protected E presenter;
	/** The presenter under the name the older screens use. */
	protected E mControl;
    /**
     * The only dialog the helpers show. It is null before one is created and after
     * dismissLoadingDialog2 closes a showing one.
     */
    private Dialog loadingDialog;
    /**
     * Read when the dialog is cancelled, not when the listener is attached, so a later
     * setCancelCallback call changes which callback runs.
     */
    private CancelCallback cancelCallback;
    
    public interface CancelCallback {
    	void onCancelled();
    }

	/**
	 * May return null; then no presenter is attached or activated. The older screens give theirs
	 * through initController instead.
	 */
	protected E createPresenter() {
		// Defaults to initController, which returns null unless a subclass overrides it. A
		// subclass that overrides createPresenter bypasses initController entirely.
		return initController();
	}

	protected E initController() {
		return null;
	}
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as the global context first; isNetworkAvailable and the tip in
        // the dialog helpers read the context from there.
        AppContext.setContext(this);
        this.app = (TrainFinderApplication) getApplication();
		this.presenter = createPresenter();
		// Both fields point at the same presenter, or both are null.
		mControl = presenter;
		if (presenter != null) {
			presenter.setContextToControl(this);
		}
    }

	/**
	 * Subclasses return false to skip the per-page start and end events; the session-level resume
	 * and pause reports are still sent.
	 */
	protected boolean isPageTrackingEnabled() {
		return true;
	}

    public void onResume() {
        super.onResume();
		if (isPageTrackingEnabled()) {
			UmengAnalytics.onPageStart(getClass().getSimpleName());
		}
        UmengAnalytics.onResume(this);
        // Set again on resume, so after returning from another screen the global context points at
        // the visible activity.
        AppContext.setContext(this);
		if (presenter != null) {
			presenter.setPageStatus(true);
		}
		// Only layouts that include the common header have this view; other layouts get no back
		// handler here.
		View headBackBtn = findViewById(R.id.head_back_btn_parent_layout);
		if (headBackBtn != null) {
			headBackBtn.setOnClickListener(backClickListener);
		} 
    }
	
	public void onPause() {
		super.onPause();
		if (isPageTrackingEnabled()) {
			UmengAnalytics.onPageEnd(getClass().getSimpleName());
		}
		UmengAnalytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The presenter is marked inactive only on destroy; pausing leaves it active.
		if (presenter != null) {
			presenter.setPageStatus(false);
		}
		super.onDestroy();
	}
    
	/**
	 * Returns false when there is no active network. It depends on AppContext holding a context,
	 * which onCreate sets.
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}
    
	/**
	 * The cancel listener goes on the dialog held now. If none exists yet, only the callback is
	 * stored, and a dialog created later does not receive this listener from here.
	 */
	protected void setCancelCallback(CancelCallback cb) {
		cancelCallback = cb;
		if (loadingDialog != null) {
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// stop the running work when the user cancels the loading dialog
					TrainJsEngine.getInstance().cancel();
					if (cancelCallback != null) {
						cancelCallback.onCancelled();
					}
				}
			});
		}
	}

    /**
     * Returns false only when there is no network, after showing a tip. It returns true in every
     * other case, including an already showing dialog, a finishing activity or a caught exception.
     * A new dialog is created only when none is showing and the activity is not finishing.
     */
    public boolean showLoadingDialog2() {
        try {
            if(isNetworkAvailable()) {
                if(loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
                    if(!isFinishing()) {
                        loadingDialog = ToastUtil.createLoadingDialog(this);
                        loadingDialog.show();
                        LogUtil.debug(TAG, "showLoadingDialog()");
                    }
                }
            } else {
                ToastUtil.showTip(AppContext.getContext(),
                		getString(R.string.tf_tips_please_conntect_network_first));
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean showLoadingDialogWithMessage(String message) {
        try {
            if(isNetworkAvailable()) {
                // If a dialog is already up, its message is updated instead of opening a second
                // dialog, so repeated page-start calls reuse one dialog.
                if(loadingDialog != null && loadingDialog.isShowing()) {
                	ToastUtil.updateLoadingMessage(loadingDialog, message);
                } else {
                    if(!isFinishing()) {
                    	loadingDialog = ToastUtil.createLoadingDialogWithMessage(this, message);
                        loadingDialog.show();
                        LogUtil.debug(TAG, "showLoadingDialog(msg)");
                    }
                }
            } else {
                ToastUtil.showTip(AppContext.getContext(),
                		getString(R.string.tf_tips_please_conntect_network_first));
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void dismissLoadingDialog2() {
        try {
            // A dialog that exists but is not showing stays in the field.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
                LogUtil.debug(TAG, "dismissLoadingDialog()");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

}
