package com.calravel.commons.recyclerview.lifecycle.pres

/** An item of a list: its view type, the data it shows, and whatever else its view needs in [extra]. */
class ViewEntry<out ViewData>(val viewType: ViewType<*>, val viewData: ViewData) {
    var extra: Any? = null
}
