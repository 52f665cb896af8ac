/*
 * Defines the kinds of items in the live list and the data that each kind's entries carry. Kinds
 * that hold a station, a size or a layout are data classes and kinds without state are data
 * objects, so equal kinds compare equal; for example, MutableViewCollection registers a kind only
 * once because its !in check uses equals.
 */
package com.calravel.pma.feature.main.pres

import com.calravel.commons.recyclerview.lifecycle.pres.ViewType
import com.calravel.pma.common.rbm.data.SegmentShortInfo
import com.calravel.pma.common.rbm.entity.Station
import com.calravel.pma.common.rbm.entity.StationLayout
import com.calravel.pma.common.rbm.entity.VisualAd
import com.calravel.pma.feature.main.logic.AdPlacementMetrics
import com.calravel.pma.feature.main.presenter.StationLayoutTitleViewDataProvider
import com.calravel.pma.feature.main.view.NewsRiverItemStyle

/** The view types of the live screen's list, each typed by the view data of its entries. */
sealed interface LiveItemViewType<in ViewData> : ViewType<ViewData> {
    /**
     * Its data is the title and hasMore flag built by StationLayoutTitleViewDataProvider.
     */
    data class TITLE(val station: Station) : LiveItemViewType<StationLayoutTitleViewDataProvider.ViewData>
    data object RSS_SEE_MORE : LiveItemViewType<StationLayout>
    data object FilterPanel : LiveItemViewType<FilterPanelData>
    /**
     * The ad's size is part of the kind, so ads of different sizes are registered as separate
     * kinds.
     */
    data class NewsRiverImageAd(val width: Int, val height: Int) : LiveItemViewType<VisualAd>
    /**
     * Each distinct pair of style and layout is a separate kind; the style comes from
     * evaluateNewsRiverItemStyle.
     */
    data class NewsRiver(
        val itemStyle: NewsRiverItemStyle,
        val itemStyleOverridesDisplayStyle: StationLayout,
    ) : LiveItemViewType<SegmentShortInfo>
    data class FAVORITE(val station: Station) : LiveItemViewType<StationLayout>
    data class HTML(val station: Station) : LiveItemViewType<StationLayout>
    data object RSS : LiveItemViewType<StationLayout>
    data class PBS_SCHEDULE_V2(val station: Station) : LiveItemViewType<StationLayout>
    data class PLAYLIST_CENTERED(val station: Station) : LiveItemViewType<StationLayout>
    data class PLAYLIST_LARGE(val station: Station) : LiveItemViewType<StationLayout>
    data class PLAYLIST_MEDIUM(val station: Station) : LiveItemViewType<StationLayout>
    data class PLAYLIST_SMALL(val station: Station) : LiveItemViewType<StationLayout>
    /**
     * Its entries carry the station and the layout whose RSS items are still loading.
     */
    data object RssLoading : LiveItemViewType<RssLoadingRequest>
    data object SCHEDULE : LiveItemViewType<StationLayout>
    /**
     * The underwriting may be null, as Model.getUnderwriting returns when the station has none for
     * the layout.
     */
    data class UnderwritingBanner(val station: Station, val underwriting: VisualAd?) :
        LiveItemViewType<UnderwritingBannerViewData>
}

data class FilterPanelData(
    val station: Station,
    val stationLayout: StationLayout,
    val segments: List<SegmentShortInfo>,
    val resolvedCriteria: List<String>,
)

data class RssLoadingRequest(val station: Station, val stationLayout: StationLayout)

/**
 * A banner's layout and the placement that is reported to analytics.
 */
data class UnderwritingBannerViewData(val stationLayout: StationLayout, val metrics: AdPlacementMetrics)

/** An RSS layout shown in the news river's display style. */
val StationLayout.isRssButRiverDisplayStyle get() = layoutType == "RSS" && displayStyle.value == "river"
