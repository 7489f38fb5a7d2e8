/*
 * Shows MediaItemData rows with artist name, song title and artist photo, and ListAdapter diffs
 * each submitted list with MediaItemData.diffCallback. Tapping a row passes the callback the whole
 * current list and the tapped position, so the receiver gets both the queue and the start index.
 */
package fm.mazaji.ui.feature.vp.player.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.MediaItemData

class ChooseForYouAdapter(
    private val mediaClickCallBack: (Pair<List<MediaItemData>, Int>) -> Unit) : ListAdapter<MediaItemData, ChooseForYouAdapter.ViewHolder>(MediaItemData.diffCallback)  {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: MediaItemData = getItem(position)
        holder.artist.text = item.artist?.name
        holder.song.text = item.title

        // If artist or photo is null, Kotlin string concatenation puts the text "null" in the URL;
        // a failed load shows ic_notification instead.
        GlideApp.with(holder.image)
            .load("https://app.tunehub.example/storage/" + item.artist?.photo)
            .error(R.drawable.ic_notification)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.image)

        // The index is read from the holder at click time, so it stays right when items move
        // without rebinding.
        holder.itemView.setOnClickListener {
            // Rebuilt from getItem at tap time, so the callback gets its own list holding the
            // items shown at that moment.
            val list = mutableListOf<MediaItemData>()
            for (i in 0 until itemCount) {
                list.add(getItem(i))
            }
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current
            // position, and that value is passed on as is.
            mediaClickCallBack(Pair(list, holder.adapterPosition))
        }

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val artist: TextView = view.findViewById(R.id.artistName)
        var image: ImageView = view.findViewById<CircleImageView>(R.id.artistImage)
        val song: TextView = view.findViewById(R.id.songName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseForYouAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_choose_foy_you,
            parent, false)
        return ViewHolder(view)
    }

}
