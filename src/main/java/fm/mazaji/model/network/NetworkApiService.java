package fm.mazaji.model.network;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the app's API. The system property "api.base.url", when set, replaces
 * ApiUrls.baseUrl.
 */
public class NetworkApiService {

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Static, so all instances share it. It is keyed by class alone, so two different requests
     * cached under one clazz share one entry.
     */
    private static final Map<Class<?>, Observable<?>> cachedObservables = new HashMap<>();

    /**
     * Each instance builds its own Retrofit, but all share the one OkHttpClient and its connection
     * pool.
     */
    private final ApiInterfaces api = new Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", ApiUrls.baseUrl))
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterfaces.class);

    public ApiInterfaces getApi() {
        return api;
    }

    /**
     * Subscribes on the io scheduler and observes on the main thread; with cacheObservable the
     * result is kept per clazz, and with useCache a kept one is returned instead.
     */
    public Observable<?> getPreparedObservable(Observable<?> observable, Class<?> clazz, boolean cacheObservable, boolean useCache) {
        Observable<?> preparedObservable = null;
        // With useCache false, a kept entry is ignored; if cacheObservable is set, it is then
        // replaced.
        if (useCache) {
            preparedObservable = cachedObservables.get(clazz);
        }
        if (preparedObservable != null) {
            return preparedObservable;
        }
        preparedObservable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (cacheObservable) {
            // cache() runs the request once and replays its result to later subscribers. An error
            // is replayed too.
            preparedObservable = preparedObservable.cache();
            cachedObservables.put(clazz, preparedObservable);
        }
        return preparedObservable;
    }
}
