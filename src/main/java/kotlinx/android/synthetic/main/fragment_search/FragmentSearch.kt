// Stands in for the kotlin-android-extensions synthetic properties of fragment_search.xml.
package kotlinx.android.synthetic.main.fragment_search

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.R

/**
 * As with the home properties, each read calls findViewById on view!!, so reading outside the
 * view's lifetime throws.
 */
val Fragment.searchBarET: EditText get() = view!!.findViewById(R.id.searchBarET)
val Fragment.searchBarBtn: AppCompatImageButton get() = view!!.findViewById(R.id.searchBarBtn)
/**
 * The artists, songs and shows groups each have the same five views: a title, a progress bar, a
 * no-results text, a cell layout and a list.
 */
val Fragment.searchArtistsTitleText: TextView get() = view!!.findViewById(R.id.searchArtistsTitleText)
val Fragment.searchArtistsProgress: ProgressBar get() = view!!.findViewById(R.id.searchArtistsProgress)
val Fragment.searchArtistsNoResults: TextView get() = view!!.findViewById(R.id.searchArtistsNoResults)
val Fragment.searchArtistsCellLay: LinearLayout get() = view!!.findViewById(R.id.searchArtistsCellLay)
/**
 * Each read searches the view tree again, so code that uses a list many times can keep the result
 * in a local value.
 */
val Fragment.searchArtistsRV: RecyclerView get() = view!!.findViewById(R.id.searchArtistsRV)
val Fragment.searchSongsTitleText: TextView get() = view!!.findViewById(R.id.searchSongsTitleText)
val Fragment.searchSongsProgress: ProgressBar get() = view!!.findViewById(R.id.searchSongsProgress)
val Fragment.searchSongsNoResults: TextView get() = view!!.findViewById(R.id.searchSongsNoResults)
val Fragment.searchSongsCellLay: LinearLayout get() = view!!.findViewById(R.id.searchSongsCellLay)
val Fragment.searchSongsRV: RecyclerView get() = view!!.findViewById(R.id.searchSongsRV)
val Fragment.searchShowsTitleText: TextView get() = view!!.findViewById(R.id.searchShowsTitleText)
val Fragment.searchShowsProgress: ProgressBar get() = view!!.findViewById(R.id.searchShowsProgress)
val Fragment.searchShowsNoResults: TextView get() = view!!.findViewById(R.id.searchShowsNoResults)
val Fragment.searchShowsCellLay: LinearLayout get() = view!!.findViewById(R.id.searchShowsCellLay)
val Fragment.searchShowsRV: RecyclerView get() = view!!.findViewById(R.id.searchShowsRV)
/**
 * Only artists and songs have previous and next buttons; the shows group has none.
 */
val Fragment.searchArtistsPrevBtn: AppCompatImageButton get() = view!!.findViewById(R.id.searchArtistsPrevBtn)
val Fragment.searchArtistsNextBtn: AppCompatImageButton get() = view!!.findViewById(R.id.searchArtistsNextBtn)
val Fragment.searchSongsPrevBtn: AppCompatImageButton get() = view!!.findViewById(R.id.searchSongsPrevBtn)
val Fragment.searchSongsNextBtn: AppCompatImageButton get() = view!!.findViewById(R.id.searchSongsNextBtn)
