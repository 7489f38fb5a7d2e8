/*
 * Binds each program to a grid cell showing its cover and name. Tapping a cell turns that
 * program's episodes into MediaItemData entries and passes them to PlayerFragment.startPlayer. The
 * program list is fixed when the adapter is built, so getItemCount and the bindings follow that
 * list only.
 */
package fm.mazaji.ui.feature.vp.Programs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fm.mazaji.R
import fm.mazaji.model.entity.Artist
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.programs.ProgramItem
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment

class ProgramsFragmentAdapter(private val context: FragmentActivity, private var programs: List<ProgramItem>) :
    RecyclerView.Adapter<ProgramsFragmentAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_programs_fragment, parent, false)
        return ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return programs.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val program = programs[position]
        // Glide.with(context) ties the image load to the activity's lifecycle.
        Glide.with(context).load(program.cover).into(holder.programImage)
        holder.programName.text = program.name
        // The same episode list is passed twice, and playback starts at the program's first episode.
        holder.itemView.setOnClickListener { PlayerFragment.startPlayer(context, getMediaItems(programs[position]), 0, getMediaItems(programs[position])) }

    }

    // Builds one playable item per episode of the program
    private fun getMediaItems(data: ProgramItem): List<MediaItemData> {
        val mediaItems = ArrayList<MediaItemData>()
        // A program whose episodes are null yields an empty list, so the player receives no items.
        val programEpisodes = data.episodes ?: return mediaItems
        for (i in programEpisodes.indices) {
            // Playfile and id come from the episode, or null if that entry is null. The artist's
            // host and cover and the title come from the program. For example, 3 episodes give 3
            // items that all carry the same Artist.
            mediaItems.add(MediaItemData(data.episodes?.get(i)?.playfile,
                    Artist(null, null, data.host, data.cover, null, null, null),
                    data.episodes?.get(i)?.id,
                    data.name))
        }
        return mediaItems
    }

    class ViewHolder(itemView: View, val context: FragmentActivity) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder, and !! throws if the item layout lacks the id.
         */
        val programImage = itemView.findViewById<ImageView>(R.id.programItem_image)!!
        val programName = itemView.findViewById<AppCompatTextView>(R.id.programItem_name)!!
        val programTime = itemView.findViewById<AppCompatTextView>(R.id.programItem_time)!!
    }


}
