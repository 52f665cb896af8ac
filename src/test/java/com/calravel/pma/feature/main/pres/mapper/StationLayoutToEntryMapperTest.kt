/*
 * Checks how StationLayoutToEntryMapper turns station layouts into entries. It covers the view
 * type picked for each layout type and display style, the view data and extra each entry carries,
 * and the registration of view types in the shared MutableViewCollection. JUnit builds a new
 * instance for each test method, so every test starts with an empty collection and a new mapper.
 */
package com.calravel.pma.feature.main.pres.mapper

import com.calravel.commons.recyclerview.lifecycle.pres.MutableViewCollection
import com.calravel.pma.common.rbm.data.SegmentShortInfo
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.common.rbm.entity.StationLayout
import com.calravel.pma.common.rbm.entity.VisualAd
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.main.logic.AdPlacementMetrics
import com.calravel.pma.feature.main.pres.FilterPanelData
import com.calravel.pma.feature.main.pres.LiveItemViewType
import com.calravel.pma.feature.main.pres.LiveItemViewType.*
import com.calravel.pma.feature.main.pres.RssLoadingRequest
import com.calravel.pma.feature.main.pres.UnderwritingBannerViewData
import com.calravel.pma.feature.main.presenter.StationLayoutTitleViewDataProvider
import com.calravel.pma.feature.main.view.NewsRiverItemStyle
import com.calravel.pma.feature.main.view.live.RssGridState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationLayoutToEntryMapperTest {

    private val ad = VisualAd(300, 250, "http://localhost/ad.png")
    /**
     * Underwritings are keyed by layout id, so the Underwriting layout with id 8 in the first test
     * gets this ad in its banner.
     */
    private val station = Station(1, "City Radio", underwritings = mapOf(8 to ad))
    private val vc = MutableViewCollection<LiveItemViewType<*>>()
    private val mapper = StationLayoutToEntryMapper(vc, station)

    /**
     * Defaults to an empty style, no fit-width and no title, so each case sets only what it tests.
     */
    private fun layout(id: Int, type: String, style: String = "", fitWidth: Boolean = false, title: String? = null) =
        StationLayout(id, type, StationLayout.DisplayStyle(style), fitWidth, title)

    @Test
    fun `layouts convert in order with titles first, each view type registered once`() {
        val layouts = listOf(
            layout(1, "Favorite", title = "Favorites"),
            layout(2, "HTML"),
            layout(3, "News"),
            layout(4, "PBS Schedule"),
            layout(5, "Playlist", "centeredPlaylist", title = "Top"),
            layout(6, "Playlist", "largePlaylist"),
            layout(7, "Playlist", "medPlaylist"),
            layout(8, "Underwriting"),
            layout(9, "Playlist", "smallPlaylist"),
            layout(10, "Playlist", "wavyPlaylist"),
            layout(11, "Schedule"),
        )
        val entries = mapper.convert(layouts, forUseInStaticLayout = false)
        // A titled layout (ids 1 and 5) gets a TITLE entry before its own, so 11 layouts give 13
        // entries. News maps to RSS, PBS Schedule to PBS_SCHEDULE_V2, and wavyPlaylist is expected
        // to map to PLAYLIST_SMALL just as smallPlaylist does.
        val types = listOf(
            TITLE(station), FAVORITE(station), HTML(station), RSS, PBS_SCHEDULE_V2(station), TITLE(station),
            PLAYLIST_CENTERED(station), PLAYLIST_LARGE(station), PLAYLIST_MEDIUM(station),
            UnderwritingBanner(station, ad), PLAYLIST_SMALL(station), PLAYLIST_SMALL(station), SCHEDULE,
        )
        assertEquals(types, entries.map { it.viewType })
        // The collection must hold each type once, in first-seen order, however often TITLE or
        // PLAYLIST_SMALL repeat.
        assertEquals(types.distinct(), vc.viewTypes)
        assertEquals(StationLayoutTitleViewDataProvider.ViewData("Favorites", false), entries[0].viewData)
        assertEquals(layouts[0], entries[0].extra)
        // Index 9 is the Underwriting entry built from layouts[7]. Its metrics name the layout
        // type with a null position.
        assertEquals(UnderwritingBannerViewData(layouts[7], AdPlacementMetrics("Underwriting", null)), entries[9].viewData)

        // An unknown layout type makes convert throw, with the type named in the message.
        val error = assertThrows(IllegalStateException::class.java) { mapper.convert(listOf(layout(12, "Weather")), false) }
        assertTrue("Weather" in error.message!!)
    }

    @Test
    fun `a river-style fit-width RSS layout loads outside a static layout and is a grid inside one`() {
        val rss = layout(13, "RSS", "river", fitWidth = true)
        // The same river-style fit-width RSS layout gives an RssLoading request outside a static
        // layout and an RSS grid with RssGridState inside one.
        val loading = mapper.convert(listOf(rss), forUseInStaticLayout = false).single()
        assertEquals(RssLoading, loading.viewType)
        assertEquals(RssLoadingRequest(station, rss), loading.viewData)
        val grid = mapper.convert(listOf(rss), forUseInStaticLayout = true).single()
        assertEquals(RSS, grid.viewType)
        assertEquals(RssGridState(station, rss), grid.extra)
    }

    @Test
    fun `river, ad, filter panel and see-more entries carry their data`() {
        val river = layout(14, "RSS", "river", fitWidth = true)
        val segment = SegmentShortInfo(5, "Harbor Report", "http://localhost/5.png")
        // Position 2 is expected to appear as 3 in the banner's metrics.
        val banner = mapper.newsRiverBannerAd(river, position = 2).viewData
        assertEquals(AdPlacementMetrics("RSS", 3), banner.metrics)
        val image = mapper.newsRiverImageAd(ad)
        // The image ad's view type carries the ad's width and height, 300 and 250.
        assertEquals(NewsRiverImageAd(300, 250) to ad, image.viewType to image.viewData)
        val item = mapper.newsRiverSegment(river, segment)
        assertEquals(NewsRiver(NewsRiverItemStyle.LARGE_IMAGE, river) to segment, item.viewType to item.viewData)
        // The panel data is expected to hold the feed's segment list unwrapped from SegmentFeed,
        // beside the station, the layout and the given strings.
        val panel = mapper.filterPanel(river, SegmentFeed(listOf(segment)), listOf("local"))
        assertEquals(FilterPanelData(station, river, listOf(segment), listOf("local")), panel.viewData)
        assertEquals(river, mapper.showMore(river).viewData)
    }
}
