/*
 * Values for the connected_interface parameter of the open_on_demand_item event.
 */
package com.calravel.pra.metrics

enum class ConnectedInterface {
    AndroidAuto,
    Device,
}
