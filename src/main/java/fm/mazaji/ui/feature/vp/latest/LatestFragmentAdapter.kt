/*
 * Shows each media item as a grid cell with its artist's photo, loaded through Glide from a
 * storage base path plus the photo name. Tapping a cell hands the whole list and the tapped index
 * to PlayerFragment.showPlayer.
 */
package fm.mazaji.ui.feature.vp.latest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment

class LatestFragmentAdapter(private val activity: FragmentActivity, private var mediaItems: List<MediaItemData>) : RecyclerView.Adapter<LatestFragmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_latest_published, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = mediaItems[position]
        // A null artist or photo still builds a path, ending in the text null.
        Glide.with(activity).load("https://app.media-host.example/storage/" + element.artist?.photo).into(holder.artistImage)
        holder.itemView.setOnClickListener {
            // position is captured when the row is bound, so it is the index at bind time.
            PlayerFragment.showPlayer(activity.supportFragmentManager, mediaItems,position,mediaItems)
        }
    }
    override fun getItemCount() = mediaItems.size
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val artistImage: ImageView = itemView.findViewById(R.id.latestPublishedImage)
    }
}
