package com.calravel.commons.recyclerview.lifecycle.pres

/** A kind of list item; contravariant in its view data, as a type that shows a value shows its subtypes too. */
interface ViewType<in ViewData>
