/*
 * Holds the queue as a plain field and the current item as LiveData, so observers get each new
 * item and a late observer still gets the latest one.
 */
package fm.mazaji.ui.feature.vp.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import fm.mazaji.model.entity.MediaItemData;

/**
 * The player queue and its current item, shared by the player screens of one activity.
 */
public class MainActivityViewModel extends ViewModel {
    /**
     * Not observable: readers see a new queue only when they call the getter again.
     */
    private List<MediaItemData> currentMediaItems;
    private final MutableLiveData<MediaItemData> currentPlayingItemLiveData = new MutableLiveData<>();

    public List<MediaItemData> getCurrentMediaItems() {
        return currentMediaItems;
    }

    public void setCurrentMediaItems(List<MediaItemData> currentMediaItems) {
        this.currentMediaItems = currentMediaItems;
    }

    public void setCurrentMedia(MediaItemData item) {
        // postValue may be called from any thread. The value reaches observers later on the main
        // thread, and if several posts arrive before then, only the last one is delivered.
        currentPlayingItemLiveData.postValue(item);
    }

    public LiveData<MediaItemData> getCurrentPlayingItemLiveData() {
        return currentPlayingItemLiveData;
    }
}
