/*
 * Static helpers that fill the fields of activities and fragments (both platform and
 * support-library) from Android bundles. On restore, a non-null saved-state bundle is handed to
 * Icepick's Bundles; otherwise Dart injects values from the launch extras or fragment arguments.
 * The save methods hand the object and the out-state bundle to Bundles.
 */
package com.xh.common.util.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.f2prateek.dart.Dart;
import com.github.frankiesardo.icepick.bundle.Bundles;

public final class BundleInstance {

	/**
	 * Throwing here, not only keeping the constructor private, stops instantiation through
	 * reflection too.
	 */
	private BundleInstance() {
		throw new UnsupportedOperationException("unsupport constructor");
	}

	@SuppressLint("NewApi")
	public static <T extends Fragment> void restoreInstanceState(
			T target, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Bundles.restoreInstanceState(target, savedInstanceState);
		} else {
			// With no saved state and no arguments, the fragment is left untouched and Dart is not
			// called.
			if (target.getArguments() == null) {
				return;
			}

			Dart.inject(target);
		}
	}

	public static <T extends android.support.v4.app.Fragment> void restoreInstanceState(
			T target, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Bundles.restoreInstanceState(target, savedInstanceState);
		} else {
			if (target.getArguments() == null) {
				return;
			}

			Dart.inject(target);
		}
	}

	public static void restoreInstanceState(Activity target,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Bundles.restoreInstanceState(target, savedInstanceState);
		} else {
			// Unlike the fragment overloads, activities skip the null check and always go to Dart,
			// which reads the launching intent's extras.
			Dart.inject(target);
		}
	}

	@SuppressLint("NewApi")
	public static <T extends Fragment> void saveInstanceState(
			T source, Bundle outState) {
		Bundles.saveInstanceState(source, outState);
	}

	public static <T extends android.support.v4.app.Fragment> void saveInstanceState(
			T source, Bundle outState) {
		Bundles.saveInstanceState(source, outState);
	}

	public static void saveInstanceState(Activity source,
			Bundle outState) {
		Bundles.saveInstanceState(source, outState);
	}
}
