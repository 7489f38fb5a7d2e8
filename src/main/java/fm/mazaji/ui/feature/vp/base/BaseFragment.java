package fm.mazaji.ui.feature.vp.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import fm.mazaji.R;
import fm.mazaji.model.network.NetworkApiService;
import fm.mazaji.utils.ConnectionDetector;
import fm.mazaji.utils.ToastUtilites;

/**
 * The progress indicator is the host activity's mainProgress, shared by all screens.
 */
public class BaseFragment extends Fragment implements BaseInteractor {
    /**
     * Each fragment builds its own service, but the observable cache inside it is shared by all.
     */
    protected NetworkApiService networkApiService = new NetworkApiService();
    protected ConnectionDetector connectionDetector;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only on attach, so showRXFailure must not run before attach.
        connectionDetector = new ConnectionDetector(context);
    }

    public NetworkApiService getNetworkApiService() {
        return networkApiService;
    }

    public ConnectionDetector getConnectionDetector() {
        return connectionDetector;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A screen that is left drops its request with its view, so the shared indicator is hidden
        // when the screen stops.
        showProgress(false);
    }

    @Override
    public void showProgress(boolean show) {
        // requireActivity throws when the fragment is detached. The host layout must contain
        // mainProgress.
        requireActivity().findViewById(R.id.mainProgress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRXFailure() {
        showProgress(false);
        // A failure while online gets a try-again toast; offline it gets a connection-error toast.
        if (connectionDetector.isConnectingToInternet()) {
            ToastUtilites.INSTANCE.showTryAgainToast(requireContext());
        } else {
            ToastUtilites.INSTANCE.showConnectionErrorToast(requireContext());
        }
    }
}
