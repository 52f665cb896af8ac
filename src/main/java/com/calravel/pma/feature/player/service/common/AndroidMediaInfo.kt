package com.calravel.pma.feature.player.service.common

import android.net.Uri
import android.os.Bundle

/** An item of the media browser: a folder, or a playable item when [playable]. */
data class AndroidMediaInfo(
    val uri: String,
    val title: String?,
    val subtitle: String? = null,
    val iconUri: Uri? = null,
    val playable: Boolean = false,
    val extras: Bundle? = null,
)
