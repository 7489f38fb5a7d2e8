// Stands in for the kotlin-android-extensions synthetic properties of fragment_shares.xml.
package kotlinx.android.synthetic.main.fragment_shares

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.R

/**
 * The view is looked up on each read, and the read throws while the fragment has no view.
 */
val Fragment.sharesFragmentRV: RecyclerView get() = view!!.findViewById(R.id.sharesFragmentRV)
