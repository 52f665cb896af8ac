/*
 * Converts station layouts into view entries for a recycler view, registering each view type with
 * the shared collection vc before wrapping its data in an entry. convert walks the layouts in
 * order and, for each one, emits an optional title followed by a content entry chosen by layout
 * type and, for playlists, by display style. The other public builders each return a single entry
 * (see-more, filter panel, news river ads and segments) for callers that assemble news rivers
 * themselves. Title, see-more and filter-panel types are registered once, on first use, while the
 * rest are registered again each time usingViewDataOf builds an entry.
 */
package com.calravel.pma.feature.main.pres.mapper

import android.util.Log

import com.calravel.App
import com.calravel.commons.recyclerview.lifecycle.pres.MutableViewCollection
import com.calravel.commons.recyclerview.lifecycle.pres.ViewEntry
import com.calravel.commons.recyclerview.lifecycle.pres.ViewType
import com.calravel.model.StationLayouts
import com.calravel.pma.common.rbm.data.SegmentShortInfo
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.common.rbm.entity.StationLayout
import com.calravel.pma.common.rbm.entity.VisualAd
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.main.logic.AdPlacementMetrics
import com.calravel.pma.feature.main.pres.FilterPanelData
import com.calravel.pma.feature.main.pres.isRssButRiverDisplayStyle
import com.calravel.pma.feature.main.pres.LiveItemViewType
import com.calravel.pma.feature.main.pres.RssLoadingRequest
import com.calravel.pma.feature.main.pres.StationLayoutsViewModel
import com.calravel.pma.feature.main.pres.UnderwritingBannerViewData
import com.calravel.pma.feature.main.presenter.StationLayoutTitleViewDataProvider
import com.calravel.pma.feature.main.view.evaluateNewsRiverItemStyle
import com.calravel.pma.feature.main.view.live.RssGridState

class StationLayoutToEntryMapper(
    internal val vc: MutableViewCollection<LiveItemViewType<*>>,
    private val station: Station
) {

    /**
     * Registered with vc only on first access, so a mapper that never emits a title never
     * registers this type, and later titles reuse the same template.
     */
    private val titleTpl by lazy { vc.registerViewType(LiveItemViewType.TITLE(station)) }
    private val rssSeeMoreTpl by lazy { vc.registerViewType(LiveItemViewType.RSS_SEE_MORE) }
    private val filterPanelTpl by lazy { vc.registerViewType(LiveItemViewType.FilterPanel) }

    companion object {
        private const val TAG = "StationLayoutToEntryMap"
    }

    /**
     * Output keeps input order, with each layout contributing one or two entries; an empty list
     * gives an empty result, and an unrecognised layout type throws from createEntry, which aborts
     * the whole conversion.
     */
    fun convert(layouts: List<StationLayout>, forUseInStaticLayout: Boolean) = buildList {
        layouts.forEach { stationLayout ->
            addAll(stationLayout.toEntries(forUseInStaticLayout))
        }
    }

    // Maps a layout to its optional title entry followed by its content entry.
    fun StationLayout.toEntries(forUseInStaticLayout: Boolean): List<ViewEntry<*>> {
        return listOfNotNull(
            titleEntryOrNull(),
            createEntry(this, forUseInStaticLayout),
        )
    }

    fun StationLayout.titleEntryOrNull(): ViewEntry<StationLayoutTitleViewDataProvider.ViewData>? {
        // Titles built here always pass actuallyHasMore = false; a caller that needs true must
        // call title directly.
        return if (StationLayoutTitleViewDataProvider.isEligibleToBeShown(this)) title(this, actuallyHasMore = false) else null
    }

    fun title(
        stationLayout: StationLayout,
        actuallyHasMore: Boolean
    ): ViewEntry<StationLayoutTitleViewDataProvider.ViewData> {
        return StationLayoutsViewModel.linkWith(
            titleTpl { StationLayoutTitleViewDataProvider(stationLayout, actuallyHasMore) },
            stationLayout,
        )
    }

    fun showMore(stationLayout: StationLayout): ViewEntry<StationLayout> {
        return rssSeeMoreTpl { stationLayout }
    }

    fun filterPanel(
        stationLayout: StationLayout,
        feed: SegmentFeed,
        resolvedCriteria: List<String>,
    ): ViewEntry<FilterPanelData> {
        // The panel data pairs the mapper's own station with the feed's segment list and the
        // criteria given by the caller.
        return filterPanelTpl {
            FilterPanelData(
                station = station,
                stationLayout = stationLayout,
                segments = feed.segmentShortInfos,
                resolvedCriteria = resolvedCriteria,
            )
        }
    }

    /**
     * [position] is the zero-based position of the ad within the news river;
     * the ad is reported with the matching one-based position.
     */
    fun newsRiverBannerAd(
        stationLayout: StationLayout,
        position: Int,
    ) = underwritingBannerViewEntry(
        station = station,
        stationLayout = stationLayout,
        positionWithinNewsRiver = position + 1,
    )

    fun newsRiverImageAd(visualAd: VisualAd): ViewEntry<VisualAd> {
        // The view type is built from the ad's width and height, then registered and wrapped
        // around the ad itself.
        return LiveItemViewType.NewsRiverImageAd(width = visualAd.width, height = visualAd.height)
            .usingViewDataOf(visualAd)
    }

    fun newsRiverSegment(
        stationLayout: StationLayout,
        segmentShortInfo: SegmentShortInfo,
    ): ViewEntry<SegmentShortInfo> {
        // The style is computed for each segment from both the layout and the segment, so items in
        // one river can differ in style.
        val itemStyle = evaluateNewsRiverItemStyle(
            stationLayout = stationLayout,
            segmentShortInfo = segmentShortInfo
        )

        return LiveItemViewType.NewsRiver(
            itemStyle = itemStyle,
            itemStyleOverridesDisplayStyle = stationLayout,
        )
            .usingViewDataOf(segmentShortInfo)
    }

    /**
     * layoutType is matched against exact, case-sensitive strings; "News" and the non-loading
     * branch of "RSS" both give the RSS view type, but only "RSS" attaches an RssGridState as
     * extra.
     */
    private fun createEntry(
        stationLayout: StationLayout,
        forUseInStaticLayout: Boolean,
    ): ViewEntry<*> {
        // The Nothing return type lets this call stand as a when branch, which keeps the when's
        // type ViewEntry<*>.
        fun unknownLayoutType(): Nothing {
            error("Unknown layout type '${stationLayout.layoutType}'")
        }

        return when (stationLayout.layoutType) {
            "Favorite" -> LiveItemViewType.FAVORITE(station).usingViewDataOf(stationLayout)
            "HTML" -> LiveItemViewType.HTML(station).usingViewDataOf(stationLayout)
            "News" -> LiveItemViewType.RSS.usingViewDataOf(stationLayout)
            "PBS Schedule" -> LiveItemViewType.PBS_SCHEDULE_V2(station).usingViewDataOf(stationLayout)
            "Playlist" -> when (val displayStyle = stationLayout.displayStyle.value) {
                "centeredPlaylist" -> LiveItemViewType.PLAYLIST_CENTERED(station).usingViewDataOf(stationLayout)
                "largePlaylist" -> LiveItemViewType.PLAYLIST_LARGE(station).usingViewDataOf(stationLayout)
                "medPlaylist" -> LiveItemViewType.PLAYLIST_MEDIUM(station).usingViewDataOf(stationLayout)
                "smallPlaylist" -> LiveItemViewType.PLAYLIST_SMALL(station).usingViewDataOf(stationLayout)
                else -> {
                    // Unrecognised playlist styles fall back to the small playlist with a warning,
                    // whereas unknown layout types throw.
                    Log.w(TAG, "Unknown Playlist display style '$displayStyle'")
                    LiveItemViewType.PLAYLIST_SMALL(station).usingViewDataOf(stationLayout)
                }
            }
            "RSS" -> {
                when {
                    // A loading entry is produced only when all three conditions hold; for
                    // example, forUseInStaticLayout = true always yields the RSS grid entry,
                    // whatever the display style.
                    !forUseInStaticLayout && stationLayout.isRssButRiverDisplayStyle && stationLayout.isFitWidth -> {
                        LiveItemViewType.RssLoading.usingViewDataOf(RssLoadingRequest(station, stationLayout))
                    }
                    else -> {
                        LiveItemViewType.RSS.usingViewDataOf(stationLayout)
                            .apply { extra = RssGridState(station, stationLayout) }
                    }
                }
            }
            "Schedule" -> LiveItemViewType.SCHEDULE.usingViewDataOf(stationLayout)
            "Underwriting" -> underwritingBannerViewEntry(station, stationLayout)
            else -> unknownLayoutType()
        }
    }

    /**
     * Used both for standalone "Underwriting" layouts, where the position is left null, and by
     * newsRiverBannerAd; the metrics take the layout's analytics name as their position.
     */
    private fun underwritingBannerViewEntry(
        station: Station,
        stationLayout: StationLayout,
        positionWithinNewsRiver: Int? = null, // one-based position within the news river, null outside of it
    ): ViewEntry<UnderwritingBannerViewData> {
        // The underwriting is fetched through the app model.
        return LiveItemViewType.UnderwritingBanner(
            station = station,
            underwriting = App.ctx().model().getUnderwriting(station, stationLayout),
        ).usingViewDataOf(
            UnderwritingBannerViewData(
                stationLayout = stationLayout,
                metrics = AdPlacementMetrics(
                    position = StationLayouts.getNameForAnalytic(stationLayout),
                    positionWithinNewsRiver = positionWithinNewsRiver,
                )
            )
        )
    }

    /**
     * Registers the receiver type with vc on every call and immediately invokes the registered
     * template with viewData, so the branches above never register types themselves.
     */
    private fun <ViewData> ViewType<ViewData>.usingViewDataOf(viewData: ViewData): ViewEntry<ViewData> =
        vc.registerViewType(this).invoke { viewData }
}
