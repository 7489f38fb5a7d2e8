/*
 * Binds the flat list built by SharesFragment to a RecyclerView. Each item's type chooses the
 * holder: 0 gives a program title, 1 gives a topic row. Title holders show the program name over
 * its image. Row holders show the topic image, name and body, and pass taps to showClickCallBack.
 * Images load through GlideApp with the context given to the constructor.
 */
package fm.mazaji.ui.feature.vp.shares

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.shares.TopicsItem

class SharesFragmentAdapter(
    private val context: Context,
    private var mediaItems: List<TopicsItem>,
    private val showClickCallBack: (topicsItem: TopicsItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values are compared directly with TopicsItem.type; 0 is what SharesFragment assigns to
     * program title items.
     */
    private var SHARES_TITLE_TYPE = 0
    private val SHARES_ROW_TYPE = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Inflated on every call but used only by the fallback branch for unknown types.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_shares_row, parent, false)
        return if (viewType == SHARES_ROW_TYPE) {
            val itemShareRowView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_shares_row, parent, false)
            ViewHolderRow(itemShareRowView, context)
        } else if (viewType == SHARES_TITLE_TYPE) {
            val itemShareTitleView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_shares_title, parent, false)
            ViewHolderTitle(itemShareTitleView, context)
        } else
            ViewHolderRow(view, context)
    }

    override fun getItemViewType(position: Int): Int {
        return mediaItems[position].type
    }

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = mediaItems[position]

        // The casts below hold because onCreateViewHolder pairs each type with its holder class.
        when (holder.itemViewType) {
            SHARES_TITLE_TYPE -> {
                val viewHolderTitle = holder as ViewHolderTitle
                viewHolderTitle.titleTV.text = item.name
                GlideApp.with(context)
                    .load(item.image)
                    .into(viewHolderTitle.titleBGIV)
            }

            SHARES_ROW_TYPE -> {
                val viewHolderRow = holder as ViewHolderRow

                GlideApp.with(context)
                    .load(item.image)
                    .into(viewHolderRow.questionImage)

                viewHolderRow.questTitle.text = item.name
                viewHolderRow.questBody.text = item.body

                // The listener is replaced on every bind, so a recycled holder reports the item it
                // was last bound to.
                viewHolderRow.itemView.setOnClickListener {
                    showClickCallBack(item)
                }
            }
        }
    }

    class ViewHolderRow(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        /**
         * These lookups run once per holder; if the layout lacks an id, the null fails the
         * non-null declaration when the holder is created.
         */
        var questTitle: AppCompatTextView = itemView.findViewById(R.id.itemShareQuestTitleText)
        var questBody: AppCompatTextView = itemView.findViewById(R.id.itemShareQuestContentText)
        var questionImage: AppCompatImageView = itemView.findViewById(R.id.itemShareqQuestImage)
    }

    class ViewHolderTitle(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        var titleTV: AppCompatTextView = itemView.findViewById(R.id.itemShareProgramNameText)
        var titleBGIV: AppCompatImageView = itemView.findViewById(R.id.itemShareProgramImage)
    }
}
