/*
 * Shows program items in a RecyclerView, reusing the artist search row layout. Each row shows the
 * item's cover, loaded with Glide, and its name. The list is passed in at construction, and rows
 * have no click handling.
 */
package fm.mazaji.ui.feature.vp.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fm.mazaji.R
import fm.mazaji.model.entity.programs.ProgramItem

class SearchShowsAdapter(
    private val context: Context,
    private var shows: List<ProgramItem>
) : RecyclerView.Adapter<SearchShowsAdapter.ViewHolder>() {

    /**
     * The row is inflated with the parent but not attached (false), because RecyclerView attaches
     * it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_artists, parent, false),
            context
        )
    }

    override fun getItemCount(): Int {
        return shows.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide loads the cover asynchronously into the recycled image view. A later bind of the
        // same holder replaces the earlier request for that view, so a stale cover does not land
        // on a reused row.
        Glide.with(context).load(shows[position].cover).into(holder.artistImage)
        holder.artistName.text = shows[position].name
    }

    public class ViewHolder(itemView: View, var context: Context?) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are looked up once per holder, so each bind only assigns data.
         */
        val artistImage: AppCompatImageView = itemView.findViewById(R.id.itemSearchArtistImage)
        val artistName: AppCompatTextView = itemView.findViewById(R.id.itemSearchArtistNameText)
    }
}
