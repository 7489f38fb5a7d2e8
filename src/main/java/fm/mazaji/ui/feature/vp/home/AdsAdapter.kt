/*
 * Shows a list of ad items as rows with an image and a name. Tapping a row opens
 * YoutubeWebViewActivity, with the item's url passed in a Bundle. onCreateViewHolder inflates the
 * home row layout, and onBindViewHolder fills it by position and attaches the click handler. The
 * list is set once in the constructor, and getItemCount follows its size.
 */
package fm.mazaji.ui.feature.vp.home

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.home.AdItem
import fm.mazaji.ui.feature.vp.base.YoutubeWebViewActivity
import fm.mazaji.utils.CommonString
import fm.mazaji.utils.ext.start

class AdsAdapter(
    private val activity: FragmentActivity,
    private var ads: List<AdItem>,
) : RecyclerView.Adapter<AdsAdapter.ViewHolder>() {

    /**
     * Rows reuse the recently-added row layout, so the holder looks up the same view ids as that
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_latest_home, parent, false)
        return ViewHolder(view, activity)
    }

    override fun getItemCount(): Int {
        return ads.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide is bound to the activity, so the image request follows that activity's lifecycle.
        GlideApp.with(activity).load(ads[position].img)
            .into(holder.artistImage)
        holder.artistName.text = ads[position].name
        // The listener captures the bind-time position and reads ads[position] only when the row
        // is clicked.
        holder.itemView.setOnClickListener {
            val bundle = Bundle()
            // The target activity reads the link under this same key.
            bundle.putString(CommonString.youtubeLink, ads[position].url)
            // The bundle built above is handed to the start extension together with the activity
            // that launches the screen.
            YoutubeWebViewActivity::class.start(
                activity,
                false, bundle
            )
        }
    }

    /**
     * Views are looked up once, when the holder is created, so each bind only assigns data to
     * them.
     */
    class ViewHolder(itemView: View, context: Activity?) :
        RecyclerView.ViewHolder(itemView) {
        val artistImage: AppCompatImageView = itemView.findViewById(R.id.recentlyAddedImage)
        val artistName: AppCompatTextView = itemView.findViewById(R.id.recentlyAddedArtistName)
        val songName: AppCompatTextView = itemView.findViewById(R.id.recentlyAddedSongName)
        var context: Activity? = null


        init {
            this.context = context

        }
    }

}
