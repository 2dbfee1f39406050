/*
 * Shows a meteorologist's forecast card with a round profile picture, the author's name and the
 * forecast's title and text. The factory inflates the binding, and the constructor wires the whole
 * card to the click callback once. Bind either clears the card when there is no forecast, or
 * starts a Glide load that crops the thumbnail square and draws it circular, then sets the texts.
 * The companion also holds a country and region check.
 */
package app.ui.cards

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.databinding.MeteoBlockBinding
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import com.jaldavia.app.model.LocationData
import java.util.Locale
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.BitmapImageViewTarget

class ForecastArticleViewHolder(binding: MeteoBlockBinding, itemClicked: (View) -> Unit) : ItemViewHolder<HomeItem.MeteoBlock>(binding.root) {
    private val imageView: ImageView = binding.imageView
    private val titleView: TextView = binding.nameText
    private val headingView: TextView = binding.headingText
    private val messageView: TextView = binding.messageText

    init {
        // Set once per holder rather than in bind, so the callback receives the clicked root view
        // for whatever item is bound.
        binding.root.setOnClickListener { view -> itemClicked(view) }
    }

    override fun bind(item: HomeItem.MeteoBlock) {
        // Items without a forecast show an empty card, so a recycled view keeps nothing of the
        // previous item's image and texts.
        if (item.meteoBlock.forecast == null) {
            // Cancels any pending load for this view, so a slow earlier image cannot land on the
            // empty card.
            Glide.clear(imageView)
            titleView.text = null
            headingView.text = null
            messageView.text = null
            return
        }
        // The square crop runs first, and setResource then wraps the result in a circular drawable
        // instead of setting the bitmap directly.
        Glide.with(itemView.context)
            .load(item.meteoBlock.meteorologist.thumb)
            .asBitmap()
            .transform(SquareProfileTransformation(itemView.context))
            .into(object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap) {
                    val rounded: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(view.context.resources, resource)
                    rounded.setCircular(true)
                    imageView.setImageDrawable(rounded)
                }
            })
        titleView.setText(item.meteoBlock.meteorologist.author)
        headingView.setText(item.meteoBlock.forecast.title)
        messageView.setText(item.meteoBlock.forecast.text)
    }

    // Crops the profile image to a square of the image's shorter side, starting at the top left.
    internal class SquareProfileTransformation(context: Context) : BitmapTransformation(context) {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // Takes a side-by-side square from the top-left and ignores outWidth and outHeight.
            // For example, a 200×300 image yields 200×200 and loses its bottom 100 rows; a 300×200
            // one loses its right 100 columns.
            val side = Math.min(toTransform.getWidth(), toTransform.getHeight())
            return Bitmap.createBitmap(toTransform, 0, 0, side, side)
        }

        /**
         * Glide uses this id in the cache key of transformed images, so it must differ from the
         * ids of other transformations.
         */
        override fun getId(): String {
            return "com.jaldavia.square_profile_image"
        }
    }

    companion object ForecastArticleViewHolderFactory {
        public fun create(layoutInflater: LayoutInflater, parent: ViewGroup?, itemClicked: (View) -> Unit): ForecastArticleViewHolder {
            val binding: MeteoBlockBinding = MeteoBlockBinding.inflate(layoutInflater, parent, false)
            return ForecastArticleViewHolder(binding, itemClicked)
        }

        /**
         * True only when the location's country code is nl, ignoring case, and the region is nl or
         * be after lowercasing. A location coded NL with region BE gives true; one coded be gives
         * false whatever the region.
         */
        fun isDutchOrBelgian(locationData: LocationData, currentRegion: String): Boolean {
            return (locationData.geo.countryCode.equals("nl", true)
                    && (currentRegion.lowercase(Locale.getDefault()) == "nl"
                    || currentRegion.lowercase(Locale.getDefault()) == "be"))
        }
    }
}
