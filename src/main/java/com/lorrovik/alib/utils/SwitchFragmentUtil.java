/*
 * Switches one container between fragments, tagged by class name, in a single transaction that is
 * committed immediately, so the returned fragment is attached when this returns.
 */
package com.lorrovik.alib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SwitchFragmentUtil {
    /**
     * Shows the fragment of that class in the container, made on its first call, and hides the
     * container's other fragments.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T switchPage(FragmentActivity activity, int containerId, Class<T> fragmentClass) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        String tag = fragmentClass.getName();
        // The class name is the tag, so there is one instance per class in the activity; an
        // existing one keeps its state and is only shown again.
        Fragment page = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            // Only fragments in that container are hidden; fragments elsewhere in the activity
            // stay as they are.
            if (fragment != page && fragment.getId() == containerId) {
                transaction.hide(fragment);
            }
        }
        if (page == null) {
            try {
                page = fragmentClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(tag + " can't be made", e);
            }
            transaction.add(containerId, page, tag);
        } else {
            transaction.show(page);
        }
        // The commit runs synchronously; allowing state loss means a switch made after
        // onSaveInstanceState does not throw.
        transaction.commitNowAllowingStateLoss();
        return (T) page;
    }
}
