/*
 * Reads the UiModeManager's current mode type on each call and checks it for car mode.
 */
package com.calravel.pma.common.auto

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object Auto {

    fun isCarUiMode(context: Context) =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
            Configuration.UI_MODE_TYPE_CAR
}
