package com.prilaro.mcoin.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Utils for performing the fragment transactions
 * 
 */

public class FragmentTransactionUtils {

	/**
	 * Slide to next level of hierarchy
	 * 
	 * @param context
	 *            Context of the activity to switch in fragment
	 * @param contentViewID
	 *            ID of view's container to switch fragments
	 * @param fragment
	 *            The fragment to switch into the container
	 * @param addToBackStack
	 *            Will add to the back stack if true
	 * @param dismissOld
	 *            Dismiss old fragment
	 */
	public static void slideToHierarchy(final FragmentActivity context,
			final int contentViewID, final Fragment fragment,
			boolean addToBackStack, boolean dismissOld) {

		// Only the replace below goes into ft; the removal of the old fragment is a separate
		// transaction.
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		if (dismissOld) {
			Fragment oldFragment = context.getSupportFragmentManager()
					.findFragmentById(contentViewID);
			if (oldFragment != null) {
				// Committed on its own and queued ahead of ft, so when ft runs the old fragment is
				// already gone and its removal is not recorded in the back stack entry; going back
				// does not bring it back.
				context.getSupportFragmentManager().beginTransaction().remove(oldFragment)
						.commit();
			}
		}
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft
				.replace(contentViewID, fragment).commit();
	}

	/**
	 * Defaults: add to the back stack and dismiss the old fragment.
	 */
	public static void slideToHierarchy(final FragmentActivity context,
			final int contentViewID, final Fragment fragment) {
		FragmentTransactionUtils.slideToHierarchy(context, contentViewID,
				fragment, true, true);
	}

	/**
	 * Change fragment by fading
	 * 
	 * @param context
	 *            Context of the activity to switch in fragment
	 * @param contentViewID
	 *            ID of view's container to switch fragments
	 * @param fragment
	 *            The fragment to switch into the container
	 * @param addToBackStack
	 *            Will add to the back stack if true
	 * 
	 */
	public static void fadeToHierarchy(final FragmentActivity context,
			final int contentViewID, final Fragment fragment,
			boolean addToBackStack) {
		// Adds rather than replaces, so any fragment already in the container stays underneath the
		// new one.
		FragmentTransaction transaction = context.getSupportFragmentManager()
		.beginTransaction().add(contentViewID, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * Defaults to not adding to the back stack.
	 */
	public static void fadeToHierarchy(final FragmentActivity context,
			final int contentViewID, final Fragment fragment) {
		FragmentTransactionUtils.fadeToHierarchy(context, contentViewID,
				fragment, false);
	}
}
