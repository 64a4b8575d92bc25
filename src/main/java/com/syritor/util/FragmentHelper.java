/*
 * Finds and swaps fragments in a given container for a fixed set of activities. getFragmentManager
 * maps each known activity type to its support fragment manager. The Activity-based replace
 * helpers do nothing when it returns null, while getFragment needs a known activity. Each
 * replacement goes on the back stack, with or without slide animations, and a fourth method works
 * from a supplied FragmentManager instead.
 */
package com.syritor.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syritor.R;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.chatmodule.StatusMessageEditActivity;
import com.syritor.ui.activities.wallet.PinTransparentActivity;
import com.syritor.ui.activities.wallet.TransactionActivity;
import com.syritor.ui.activities.wallet.TransactionDetailsActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.deletewallet.DeleteWalletActivity;
import com.syritor.ui.resetpin.ResetPinActivity;

public class FragmentHelper {

    /**
     * Returns the fragment now in frameLayout; for an activity not listed below,
     * getFragmentManager returns null and this call throws NullPointerException.
     */
    public static Fragment getFragment(Activity activity, int frameLayout) {
        return getFragmentManager(activity).findFragmentById(frameLayout);
    }

    /**
     * Returns null for any activity type not checked here.
     */
    private static FragmentManager getFragmentManager(Activity activity) {
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof AuthActivity) {
            return ((AuthActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof TransactionActivity) {
            return ((TransactionActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof WalletTransparentActivity) {
            return ((WalletTransparentActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof StatusMessageEditActivity) {
            return ((StatusMessageEditActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof TransactionDetailsActivity) {
            return ((TransactionDetailsActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof PinTransparentActivity) {
            return ((PinTransparentActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof ResetPinActivity) {
            return ((ResetPinActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof DeleteWalletActivity) {
            return ((DeleteWalletActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    public static void replaceFragment(Activity activity, int frameLayout, Fragment fragment) {
        FragmentTransaction transaction;
        FragmentManager manager = getFragmentManager(activity);
        if (manager != null) {
            transaction = manager.beginTransaction();
            transaction.replace(frameLayout, fragment);
            // A null name lets the back button undo this replace without naming the entry.
            transaction.addToBackStack(null);
            // Commits even after the activity has saved its state; such a change can be lost if
            // the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public static void replaceFragmentWithSlideLeftAnimation(Activity activity, int frameLayout, Fragment fragment) {
        FragmentTransaction transaction;
        FragmentManager manager = getFragmentManager(activity);
        if (manager != null) {
            transaction = manager.beginTransaction();
            // Sets only enter and exit animations, so popping this entry with back runs no custom
            // animation.
            transaction.setCustomAnimations(R.anim.slide_left, R.anim.fade_in);
            transaction.replace(frameLayout, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void replaceFragmentWithSlideTopAnimation(Activity activity, int frameLayout, Fragment fragment) {
        FragmentTransaction transaction;
        FragmentManager manager = getFragmentManager(activity);
        if (manager != null) {
            transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
            // fragment.toString() serves as both tag and back-stack name, so the entry can be
            // found or popped by that string.
            transaction.replace(frameLayout, fragment, fragment.toString());
            transaction.addToBackStack(fragment.toString());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Works from the caller's manager, so it needs no activity lookup; a null manager does
     * nothing.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int layoutId, boolean addToBackStack, Fragment fragment) {
        if (fragmentManager != null) {
            FragmentTransaction transcation = fragmentManager.beginTransaction();
            String fragmentName = fragment.getClass().getName();
            // Four animations: enter and exit, then the pop enter and pop exit used when going
            // back.
            transcation.setCustomAnimations(R.anim.slide_left, R.anim.exit_to_left, R.anim.fade_in, R.anim.exit_to_right);
            transcation.replace(layoutId, fragment);
            if (addToBackStack) {
                // The back-stack name is the fragment's class name, so it can be popped by that
                // name.
                transcation.addToBackStack(fragmentName);
            }
            // A plain commit throws IllegalStateException if called after the host has saved its
            // state.
            transcation.commit();
        }
    }
}
