/*
 * Shows a ranked list of media items. Each row has the artist photo, the artist name, the track
 * title, a one-based rank number and two fixed icons. Rows use their own top-20 layout. As in the
 * recently-added list, a tap calls PlayerFragment.showPlayer with the activity's support fragment
 * manager, the full list, the tapped position and the list again. The row count is the list size,
 * with no limit of twenty applied here.
 */
package fm.mazaji.ui.feature.vp.home

import android.content.Context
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
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment

class Top20Adapter(
    private val activity: FragmentActivity,
    private var mediaItemHomes: List<MediaItemData>,
) : RecyclerView.Adapter<Top20Adapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_top_20, parent, false)
        return ViewHolder(view, activity)
    }

    override fun getItemCount(): Int {
        return mediaItemHomes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is read once, so every field below comes from the same element.
        val itemData = mediaItemHomes[position]
        GlideApp.with(activity).load("https://app.streaming.example/storage/"+itemData.artist?.photo)
            .into(holder.artistImage)
        holder.artistName.text = itemData.artist?.name
        holder.songName.text = itemData.title
        // The rank is position plus one, so position 0 shows "1" and position 19 shows "20".
        holder.numberTextView.text = (position + 1).toString()
        // Both icons are set to the same drawable on every bind, so a recycled row always shows
        // them.
        holder.dotImage.setImageResource(R.drawable.bottom_nav_circle)
        holder.barsImage.setImageResource(R.drawable.bottom_nav_circle)

        // The click uses the position captured when this row was bound.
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
     * The holder takes a non-null Context, and it receives the adapter's FragmentActivity.
     */
    class ViewHolder(itemView: View, context: Context) :
        RecyclerView.ViewHolder(itemView) {
        val artistImage: ImageView = itemView.findViewById(R.id.top20Image)
        val numberTextView: AppCompatTextView = itemView.findViewById(R.id.number)
        val barsImage: AppCompatImageView = itemView.findViewById(R.id.barsImage)
        val dotImage: AppCompatImageView = itemView.findViewById(R.id.dotImage)
        val artistName: AppCompatTextView =
            itemView.findViewById(R.id.artistName)
        val songName: AppCompatTextView =
            itemView.findViewById(R.id.songName)
        val context: Context

        init {
            this.context = context

        }
    }

}
