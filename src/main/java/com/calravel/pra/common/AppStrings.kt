package com.calravel.pra.common

import com.calravel.App
import com.calravel.R

object AppStrings {

    /** Fills the app's name into the placeholder (%1$s) of [text]. */
    fun format(text: String): String = String.format(text, App.ctx().getString(R.string.app_name))
}
