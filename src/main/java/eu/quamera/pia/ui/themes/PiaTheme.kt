@file:JvmName("PiaTheme")

package eu.quamera.pia.ui.themes

import android.content.Context
import android.content.res.Configuration
import eu.quamera.pia.PiaSDK

/**
 * UI theme depending on the UI mode of the Android device.
 */
val Context.uiTheme: PiaSDKTheme
    get() {
        val uiModeState = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // Keyed by night-mode bits only; the default theme is cached for that mode on first use.
        if (PiaSDK.themes.get(uiModeState) == null) {
            PiaSDK.setThemeForUIMode(PiaSDK.netsThemeForUIMode(uiModeState, this), uiModeState)
        }
        return PiaSDK.themes.get(uiModeState)!!
    }
