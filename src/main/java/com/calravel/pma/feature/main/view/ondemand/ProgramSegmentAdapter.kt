package com.calravel.pma.feature.main.view.ondemand

import java.text.SimpleDateFormat
import java.util.Locale

/** The list of a program's segments on the on-demand screen; only its date format is here. */
class ProgramSegmentAdapter {

    companion object {
        val DATE_FORMAT = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    }
}
