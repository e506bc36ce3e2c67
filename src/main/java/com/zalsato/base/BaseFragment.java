/*
 * Shared base for fragments that provides a lazily built progress dialog, whose hiding is delayed
 * by two seconds, and single-instance toasts. Showing the dialog, hiding it and destroying the
 * fragment all go through cancelPendingHide. As a result, at most one delayed dismissal is ever
 * pending, and none outlives the fragment.
 */
package com.zalsato.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalsato.R;

import java.util.Objects;

public class BaseFragment extends Fragment {

    public static final int RC_CAMERA = 123;
    private Toast toast;
    private ProgressDialog mProgressDialog;
    private Handler mHideHandler;
    private Runnable mHideRunnable;
    protected String awal1get;
    protected String awal2get;

    /**
     * Any pending delayed hide is cancelled first, so a hide requested just before cannot close
     * this new showing.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity()) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.dialog_progress_fragment);
                    Objects.requireNonNull(getWindow()).setLayout(300, 300);
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            };
            mProgressDialog.setCancelable(true);
        }
        cancelPendingHide();
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // The dismissal runs 2000 ms later on the calling thread's looper, so this must be called
        // from a thread that has one. Showing the dialog again within those 2 s cancels the
        // pending call.
        Handler mHandler = new Handler();
        cancelPendingHide();
        mHideRunnable = () -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        };
        mHideHandler = mHandler;
        mHandler.postDelayed(mHideRunnable, 2000);
    }

    /**
     * Removes the queued dismissal and forgets its handler; does nothing when none is pending.
     */
    private void cancelPendingHide() {
        if (mHideHandler != null) {
            mHideHandler.removeCallbacks(mHideRunnable);
            mHideHandler = null;
        }
    }

    /**
     * Dismisses and then drops the dialog, so it is not held after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        cancelPendingHide();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    /**
     * The context argument is unused; types 1 to 5 all show the same short toast, and any other
     * type shows nothing.
     */
    public void showToasty(Context context, String s, int type) {
            switch (type) {
                case 1:
                showToast(s);
                    break;
                case 2:
                    showToast(s);
                    break;
                case 3:
                    showToast(s);
                    break;
                case 4:
                    showToast(s);
                    break;
                case 5:
                    showToast(s);
                    break;
            }
    }

    /**
     * Cancels the previous toast first, so only the latest message stays on screen; the new toast
     * is made with the fragment's current activity.
     */
    public void showToast(String toastMsg) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
