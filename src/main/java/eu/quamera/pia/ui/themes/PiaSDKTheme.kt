package eu.quamera.pia.ui.themes

/**
 * Colours of the SDK's screens.
 */
data class PiaSDKTheme(val backgroundColor: Int, val textColor: Int)
