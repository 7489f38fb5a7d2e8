/*
 * Drives MainActivity's Search tab against the test server. openSearch waits for Home to finish
 * loading, switches the bottom navigation to Search, and returns the fragment while its first
 * request is still pending. The three result lists (artists, songs, shows) are read through names,
 * which binds every adapter position to a new view holder so off-screen items count too. Tests
 * type into the search field, press the search button or the keyboard action, and check list
 * contents, no-result views, titles and the progress indicator. The last test checks that replies
 * arriving after leaving Search raise no errors.
 */
package fm.mazaji

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.search.SearchFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    private lateinit var activity: MainActivity
    private val artists = R.id.searchArtistsRV
    private val songs = R.id.searchSongsRV
    private val shows = R.id.searchShowsRV
    private val allArtists = listOf("Nour Haddad", "Sami Karam", "Layla Mansour", "The Desert Band")

    /** Opens the Search tab once Home has loaded; its first request (artists) is sent, no reply handled yet. */
    private fun openSearch(): SearchFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home's progress indicator must be hidden before the tab switch.
        idleUntil { !shown(R.id.mainProgress) }
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navSearch
        // Runs the tab switch's transaction now, so the fragment can be found on the next line.
        activity.supportFragmentManager.executePendingTransactions()
        // single throws if there is no SearchFragment or more than one.
        return activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
    }

    /** The names the list's adapter binds, in order. */
    private fun names(list: Int): List<String> {
        val rv = activity.findViewById<RecyclerView>(list)
        // Before a list's reply is bound it has no adapter, which counts as empty.
        val adapter = rv.adapter ?: return emptyList()
        // Song rows use a different name view id from artist and show rows.
        val nameId = if (list == songs) R.id.itemSearchSonagNameText else R.id.itemSearchArtistNameText
        return (0 until adapter.itemCount).map {
            // Holders are created and bound by hand rather than read from children, so items off
            // screen are counted too.
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(nameId).text.toString()
        }
    }

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun defaultsSearchAndClear() {
        openSearch()
        val field = activity.findViewById<TextView>(R.id.searchBarET)
        // Shows are waited for; artists and songs are then checked as already loaded.
        idleUntil { names(shows).isNotEmpty() }
        assertEquals(allArtists, names(artists))
        assertEquals(7, names(songs).size)
        assertEquals(listOf("Morning Show", "Drive Time", "Late Night Jazz"), names(shows))

        field.text = ""
        activity.findViewById<View>(R.id.searchBarBtn).performClick()
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // With empty text, neither the button nor the keyboard action starts a search: no progress
        // shows and the title stays the default.
        assertEquals(false, shown(R.id.mainProgress))
        assertEquals(activity.getString(R.string.artists), text(R.id.searchArtistsTitleText))

        field.text = "Desert"
        activity.findViewById<View>(R.id.searchBarBtn).performClick()
        // The shows no-results view is the sign that the search reply has been handled.
        idleUntil { shown(R.id.searchShowsNoResults) }
        assertEquals(listOf("The Desert Band"), names(artists))
        assertEquals(listOf("Night Caravan", "Golden Dunes"), names(songs))
        assertEquals(emptyList<String>(), names(shows))
        assertEquals(false, shown(R.id.searchArtistsNoResults) || shown(R.id.searchSongsNoResults))
        // After a search the songs title switches from its default to result_songs.
        assertEquals(activity.getString(R.string.result_songs), text(R.id.searchSongsTitleText))

        field.text = ""
        // Clearing the text brings the default lists back at once, with no wait.
        assertEquals(allArtists, names(artists))
        assertEquals(7, names(songs).size)
        assertEquals(3, names(shows).size)
        assertEquals(false, shown(R.id.searchShowsNoResults))
        assertEquals(true, shown(R.id.searchShowsCellLay))
        assertEquals(activity.getString(R.string.programs), text(R.id.searchShowsTitleText))
    }

    @Test
    fun textWatcherClearsAllAndRestoresOnlyLoadedLists() {
        val f = openSearch()
        val connectivity = f.requireContext().getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // Offline from here: the artists request, sent in openSearch, still gets its reply, but
        // the songs list never gets an adapter.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        idleUntil { names(artists).isNotEmpty() }
        assertEquals(null, activity.findViewById<RecyclerView>(songs).adapter)
        // Back online for the search below.
        shadowOf(connectivity).setActiveNetworkInfo(network)

        val field = activity.findViewById<TextView>(R.id.searchBarET)
        field.text = "Morning"
        // Typing alone empties the lists before any search is made.
        assertEquals(emptyList<String>(), names(artists))
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // "Morning" matches no artist, so the test waits for the artists no-results view.
        idleUntil { shown(R.id.searchArtistsNoResults) }

        field.text = ""
        // Clearing restores only artists, the one default list that had loaded. Songs and shows
        // keep the search results, Morning Light and Morning Show, and the songs title stays
        // result_songs.
        assertEquals(allArtists, names(artists))
        assertEquals(listOf("Morning Light"), names(songs))
        assertEquals(listOf("Morning Show"), names(shows))
        assertEquals(activity.getString(R.string.result_songs), text(R.id.searchSongsTitleText))

        field.text = "M"
        // Any non-empty text empties all three lists.
        assertEquals(listOf(0, 0, 0), listOf(artists, songs, shows).map { names(it).size })
    }

    @Test
    fun leavingSearchDropsEveryRequest() {
        // A reply's crash goes to RxJava's error handler, which on a device ends the app.
        val crashes = mutableListOf<Throwable>()
        // Errors reaching RxJava's global handler are collected so the test can require none.
        RxJavaPlugins.setErrorHandler { crashes += it }
        openSearch()
        activity.findViewById<TextView>(R.id.searchBarET).text = "Desert"
        activity.findViewById<View>(R.id.searchBarBtn).performClick()
        // Home replaces Search while its artists and search requests are both out; neither reply
        // may reach the gone view.
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navHome
        // Home is shown once its top 20 list has an adapter.
        idleUntil { activity.findViewById<RecyclerView>(R.id.top20RV)?.adapter != null }
        // A real-time wait lets the late replies come back; idling then runs whatever they posted
        // to the main looper.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Resets the handler so it does not carry over into other tests.
        RxJavaPlugins.reset()
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
