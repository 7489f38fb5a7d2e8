/*
 * Binds each MediaItemData of a fixed list to a top-20 row. onCreateViewHolder inflates the row
 * and passes the click callback into a ViewHolder, and onBindViewHolder has that holder fill
 * itself from the item at the given position. The holder loads the artist photo with Glide, shows
 * the artist and the title, numbers the row from its position and forwards taps to the callback
 * with the bound item.
 */
package fm.mazaji.ui.feature.vp.top20

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.MediaItemData

class Top20FragmentAdapter(
    private val activity: FragmentActivity,
    private var mediaItems: List<MediaItemData>,
    var itemClick: (MediaItemData) -> Unit
) : RecyclerView.Adapter<Top20FragmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_top_20, parent, false),
            activity,
            itemClick
        )
    }

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mediaItems[position])
    }

    class ViewHolder(itemView: View, val context: Activity, var itemClick: (MediaItemData) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * These views are looked up once per holder and reused on every bind.
         */
        val artistImage: ImageView = itemView.findViewById(R.id.top20Image)
        val barsImage: AppCompatImageView = itemView.findViewById(R.id.barsImage)
        val dotImage: AppCompatImageView = itemView.findViewById(R.id.dotImage)
        val numberTextView: AppCompatTextView = itemView.findViewById(R.id.number)
        val artistName: AppCompatTextView = itemView.findViewById(R.id.artistName)
        val songName: AppCompatTextView = itemView.findViewById(R.id.songName)


        fun bindData(mediaItem: MediaItemData) {
            GlideApp.with(itemView.context)
                .load("https://media.example/storage/" + mediaItem.artist?.photo).into(artistImage)
            artistName.text = mediaItem.artist?.name
            songName.text = mediaItem.title
            // Rows count from one, so position 0 shows 1 and position 19 shows 20.
            numberTextView.text = (adapterPosition + 1).toString()
            dotImage.setImageResource(R.drawable.bottom_nav_circle)
            barsImage.setImageResource(R.drawable.bottom_nav_circle)
            // The listener is replaced on every bind, so a recycled row reports its current item
            // rather than an earlier one.
            itemView.setOnClickListener {
                itemClick(mediaItem)
            }
        }
    }
}
