/*
 * A contact form screen. The send button checks the name, email and message fields in that order,
 * then posts them as a map through the API on the io scheduler and shows the reply's message on
 * the main thread. Requests are held in a CompositeDisposable that is cleared when the view goes,
 * so a late reply does not reach a destroyed view. Failures go to BaseFragment's handler.
 */
package fm.mazaji.ui.feature.vp.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import fm.mazaji.R
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.utils.ToastUtilites

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ContactUsFragment : BaseFragment() {
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.contactSendBtn).setOnClickListener { send(view) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, not dispose, so the same container still accepts requests after the view is
        // created again.
        disposables.clear()
    }

    /**
     * The first empty field gets an error and nothing is sent.
     */
    private fun send(view: View) {
        val params = HashMap<String, String>()
        for ((key, id) in listOf("name" to R.id.contactNameET, "email" to R.id.contactEmailET, "message" to R.id.contactMessageET)) {
            val field = view.findViewById<EditText>(id)
            // Only empty text fails; a field of spaces passes and is sent as it is.
            if (field.text.isEmpty()) {
                field.error = getString(R.string.contact_field_required)
                return
            }
            // A value is stored only after its field passes, so an early return leaves nothing
            // sent.
            params[key] = field.text.toString()
        }
        showProgress(true)
        disposables.add(networkApiService.api.sendContactus(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showProgress(false)
                // A null reply or a null message shows an empty toast text.
                ToastUtilites.showToast(requireContext(), it?.message.orEmpty())
            }, {
                // Hides the progress and chooses the toast by whether a connection is up.
                showRXFailure()
            }))
    }
}
