/*
 * Lists songs in search results with the artist photo, artist name and song title, and opens the
 * player when a row is tapped. The photo URL is built by appending the artist's photo path to a
 * fixed storage base. A tap passes the whole list and the tapped index to
 * PlayerFragment.startPlayer, so the player gets every song and the starting position.
 */
package fm.mazaji.ui.feature.vp.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment

class SearchSongsAdapter(
    private val activity: FragmentActivity,
    private var mediaItemHomes: List<MediaItemData>
) : RecyclerView.Adapter<SearchSongsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_songs, parent, false),
            activity
        )
    }

    override fun getItemCount(): Int {
        return mediaItemHomes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The photo path is concatenated as a string. For example, photo "a.jpg" gives base +
        // "a.jpg". A null artist makes the template append the text "null" rather than skip the
        // load.
        Glide.with(activity).load("https://app.radio-host.example/storage/" + mediaItemHomes[position].artist?.photo).into(holder.songImageView)
        // With a null artist the text is set to null, which a TextView shows as empty.
        holder.songArtistText.text = mediaItemHomes[position].artist?.name
        holder.songNameText.text = mediaItemHomes[position].title

        // The listener is set again on every bind and captures this bind's position, so the player
        // starts at the row that was tapped.
        holder.itemView.setOnClickListener {
            PlayerFragment.startPlayer(activity, mediaItemHomes, position)
        }
    }

    /**
     * Holds the three row views, found once when the holder is created.
     */
    public class ViewHolder(itemView: View, var context: Context?) : RecyclerView.ViewHolder(itemView){

        val songImageView: AppCompatImageView = itemView.findViewById(R.id.itemSearchSongImage)
        val songArtistText: AppCompatTextView = itemView.findViewById(R.id.itemSearchSongSingerText)
        val songNameText: AppCompatTextView = itemView.findViewById(R.id.itemSearchSonagNameText)
    }
}
