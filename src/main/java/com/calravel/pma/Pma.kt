/*
 * Builds launch intents that name an activity class inside a fixed package string, and stores or
 * reads one Parcelable launch argument under a shared key. Senders add the argument with pmaIntent
 * or bundleOfLaunchArgs. Receivers read it with getLaunchArgs or requireLaunchArgs using the same
 * key. Each reader uses the typed Bundle.getParcelable on API 33 and above, and the deprecated
 * untyped call below that.
 */
package com.calravel.pma

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.calravel.commons.extension.android.os.toIntent
import kotlin.reflect.KClass

/**
 * Both intent extras and fragment arguments use this key, so writers and readers must agree on it.
 */
const val BUNDLE_KEY_LAUNCH_ARGS = "com.calravel.pra.whro.LAUNCH_ARGS"

fun Bundle.toPmaIntent(componentClass: KClass<out Activity>): Intent {
    val componentName = componentClass.java.name
    return toIntent("com.calravel.pra.whro", componentName)
}

fun pmaIntent(
    componentClass: KClass<out Activity>,
    launchArgs: Parcelable? = null
): Intent {
    val componentName = componentClass.java.name
    // The package is fixed, so the intent names that package's class even when the caller is
    // another app; with null launchArgs no extra is added and readers get null.
    return Intent().setClassName(
        /* packageName = */ "com.calravel.pra.whro",
        /* className = */ componentName
    ).also { intent ->
        if (launchArgs != null) {
            intent.putExtra(
                BUNDLE_KEY_LAUNCH_ARGS,
                launchArgs
            )
        }
    }
}

inline fun <reified T : Parcelable> Activity.getLaunchArgs(): T? {
    val bundle = this.intent.extras ?: return null
    return if (Build.VERSION.SDK_INT >= 33) {
        bundle.getParcelable(
            BUNDLE_KEY_LAUNCH_ARGS, // key
            T::class.java
        )
    } else @Suppress("DEPRECATION") {
        bundle.getParcelable(
            BUNDLE_KEY_LAUNCH_ARGS // key
        )
    }
}

/**
 * Unlike getLaunchArgs, a missing bundle, key or value ends in an IllegalStateException from
 * error.
 */
inline fun <reified T : Parcelable> Activity.requireLaunchArgs(): T {
    val bundle = this.intent.extras
    val result: T? =
        if (Build.VERSION.SDK_INT >= 33 && bundle != null) {
            bundle.getParcelable(
                BUNDLE_KEY_LAUNCH_ARGS, // key
                T::class.java
            )
        } else @Suppress("DEPRECATION") {
            bundle?.getParcelable(
                BUNDLE_KEY_LAUNCH_ARGS // key
            )
        }
    return result ?: error("Activity doesn't have any launching arguments")
}

inline fun <reified T : Parcelable> Bundle.getParcelableCompat(
    key: String
): T? {
    return if (Build.VERSION.SDK_INT >= 33) {
        getParcelable(
            key,
            T::class.java
        )
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }
}

/**
 * This is not reified, so the value comes back as a plain Parcelable and the caller must cast it.
 */
fun Fragment.getLaunchArgs(): Parcelable? {
    val bundle = this.arguments ?: return null
    return if (Build.VERSION.SDK_INT >= 33) {
        bundle.getParcelable(
            BUNDLE_KEY_LAUNCH_ARGS, // key
            Parcelable::class.java
        )
    } else @Suppress("DEPRECATION") {
        bundle.getParcelable(
            BUNDLE_KEY_LAUNCH_ARGS // key
        )
    }
}

fun Fragment.setLaunchArgs(data: Parcelable?) {
    this.arguments = bundleOfLaunchArgs(data)
}

fun bundleOfLaunchArgs(data: Parcelable?): Bundle {
    return bundleOf(BUNDLE_KEY_LAUNCH_ARGS to data)
}
