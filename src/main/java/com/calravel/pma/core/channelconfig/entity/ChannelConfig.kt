/*
 * A channel's id and name, copied from the matching station.
 */
package com.calravel.pma.core.channelconfig.entity

data class ChannelConfig(val id: Int, val name: String)
