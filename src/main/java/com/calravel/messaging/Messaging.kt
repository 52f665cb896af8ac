package com.calravel.messaging

import android.content.Context
import com.calravel.R

/** Whether this app build has push messaging. */
fun isMessagingServiceEnabled(context: Context): Boolean =
    context.resources.getBoolean(R.bool.messagingServiceEnabled)
