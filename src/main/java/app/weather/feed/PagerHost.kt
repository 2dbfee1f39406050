package app.weather.feed

import androidx.viewpager2.widget.ViewPager2

/** A screen whose pages hold the feed: the feed stops its swiping while a strip inside it scrolls. */
interface PagerHost {
    fun getPager(): ViewPager2?
}
