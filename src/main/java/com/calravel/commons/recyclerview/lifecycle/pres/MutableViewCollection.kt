package com.calravel.commons.recyclerview.lifecycle.pres

/** The view types of a list, each registered once; its index in [viewTypes] is its id for the list's adapter. */
class MutableViewCollection<VT : ViewType<*>> {

    private val registered = mutableListOf<VT>()

    val viewTypes: List<VT> get() = registered

    /** Registers [viewType] unless it is already, and gives the factory of its entries. */
    @Suppress("UNCHECKED_CAST")
    fun <ViewData> registerViewType(viewType: ViewType<ViewData>): (() -> ViewData) -> ViewEntry<ViewData> {
        val type = viewType as VT
        if (type !in registered) registered += type
        return { viewData -> ViewEntry(viewType, viewData()) }
    }
}
