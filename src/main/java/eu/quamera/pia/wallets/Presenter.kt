/*
 * Holds exactly one of an Activity or a Fragment. The private constructor is reached only through
 * the two public ones, and each leaves the other null.
 */
package eu.quamera.pia.wallets

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The host's Activity or Fragment, which starts the wallet's app-switch screen.
 */
class Presenter private constructor(private val activity: Activity?, private val fragment: Fragment?) {
    constructor(activity: Activity) : this(activity, null)
    constructor(fragment: Fragment) : this(null, fragment)

    /**
     * With a Fragment, requireContext throws if it is not attached.
     */
    fun context(): Context = activity ?: fragment!!.requireContext()

    internal fun startActivity(intent: Intent) {
        // activity is null only after the Fragment constructor, so the !! there holds.
        if (activity != null) activity.startActivity(intent) else fragment!!.startActivity(intent)
    }
}
