/*
 * Lists media items as rows showing the artist photo, the artist name and the track title. The
 * photo address is a fixed storage base followed by the artist's photo path. Tapping a row calls
 * PlayerFragment.showPlayer through the activity's support fragment manager. It passes the whole
 * list, the tapped position and the list a second time. The list is supplied once in the
 * constructor and is also handed to every view holder.
 */
package fm.mazaji.ui.feature.vp.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment

class RecentlyAddedAdapter(
    private val activity: FragmentActivity,
    private var mediaItemHomes: List<MediaItemData>,
) : RecyclerView.Adapter<RecentlyAddedAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_latest_home, parent, false)
        return ViewHolder(view, mediaItemHomes, activity)
    }

    override fun getItemCount(): Int {
        return mediaItemHomes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // artist is nullable, and the safe call keeps an item without an artist from throwing
        // during binding.
        GlideApp.with(activity).load("https://app.streaming.example/storage/"+mediaItemHomes[position].artist?.photo)
            .into(holder.artistImage)
        // If artist is null, the text is set to null, which a TextView shows as empty.
        holder.artistName.text = mediaItemHomes[position].artist?.name
        holder.songName.text = mediaItemHomes[position].title
        // The position captured at bind time is the index that showPlayer receives for this row.
        holder.itemView.setOnClickListener {
            PlayerFragment.showPlayer(
                activity.supportFragmentManager,
                mediaItemHomes,
                position,
                mediaItemHomes
            )
        }
    }

    /**
     * The holder keeps the list and activity that onCreateViewHolder hands it, next to the three
     * row views.
     */
    class ViewHolder constructor(
        itemView: View,
        mediaItemHomes: List<MediaItemData>,
        context: Activity?
    ) :
        RecyclerView.ViewHolder(itemView) {
        val artistImage: AppCompatImageView = itemView.findViewById(R.id.recentlyAddedImage)
        val artistName: AppCompatTextView = itemView.findViewById(R.id.recentlyAddedArtistName)
        val songName: AppCompatTextView = itemView.findViewById(R.id.recentlyAddedSongName)
        var context: Activity? = null
        var mediaItemHomes: List<MediaItemData> = listOf()


        init {
            this.context = context
            this.mediaItemHomes = mediaItemHomes
        }
    }

}
