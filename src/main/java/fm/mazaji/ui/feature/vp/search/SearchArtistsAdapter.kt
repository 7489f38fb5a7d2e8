/*
 * Shows artists in a RecyclerView, with one row per ArtistItem inflated from item_search_artists.
 * Binding a row loads the artist's photo into its image with Glide and sets the name text.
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
import fm.mazaji.model.entity.artists.ArtistItem

class SearchArtistsAdapter(private val context: Context, private var artists: List<ArtistItem>) : RecyclerView.Adapter<SearchArtistsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_artists, parent, false), context)
    }

    override fun getItemCount(): Int {
        return artists.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide is bound to the adapter's context, and loading into a recycled view replaces any
        // earlier request on that view.
        Glide.with(context).load(artists[position].photo).into(holder.artistImage)
        holder.artistName.text = artists[position].name
    }

    /**
     * Both views are looked up once, when the holder is created, so each bind only sets their
     * contents.
     */
    class ViewHolder(itemView: View, var context: Context?) : RecyclerView.ViewHolder(itemView) {
        val artistImage: AppCompatImageView = itemView.findViewById(R.id.itemSearchArtistImage)
        val artistName: AppCompatTextView = itemView.findViewById(R.id.itemSearchArtistNameText)
    }
}
