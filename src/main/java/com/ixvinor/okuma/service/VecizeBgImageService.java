/*
 * Holds a lazily created singleton that fetches a list of background entries from a remote JSON
 * endpoint through Retrofit and keeps them in bgList. getAllVecizeBackgrounds returns the current
 * list at once and, while it is empty, starts an asynchronous fetch. That fetch later fills the
 * same list object in place, then calls update on every registered observer, or onError on each of
 * them when the request fails. Callers should therefore keep the returned list and refresh their
 * view when update arrives.
 */
package com.ixvinor.okuma.service;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixvinor.okuma.Observer;
import com.ixvinor.okuma.Subject;
import com.ixvinor.okuma.model.VecizeBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public class VecizeBgImageService implements Subject {

    private static VecizeBgImageService instance;
    final String LOG_TAG = "VecizeBgImageService";
    private ArrayList<VecizeBackground> bgList;
    private ArrayList<VecizeBackground> hazirVecizeList;
    private FeyyazVecizeBackgroundService feyyazVecizeBackgroundService;
    private List<Observer> observers;


    private VecizeBgImageService() {
    }

    public static synchronized VecizeBgImageService getInstance() {
        if (instance == null) {
            instance = new VecizeBgImageService();
            // bgList starts out non-null and empty, so only the emptiness check in
            // getAllVecizeBackgrounds triggers a fetch.
            instance.bgList = new ArrayList<>();
            instance.observers = new ArrayList<>();

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // FEYYAZ_BACKGROUND_SERVICE_URL is read only here, once, so changing it after the
            // first getInstance call has no effect. Lenient Gson accepts slightly malformed JSON.
            Retrofit retrofit = new Retrofit.Builder().client(client)
                    .baseUrl(FEYYAZ_BACKGROUND_SERVICE_URL).addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setLenient()
                            .create())).build();
            instance.feyyazVecizeBackgroundService = retrofit.create(FeyyazVecizeBackgroundService.class);
        }
        return instance;
    }

    public List<VecizeBackground> getAllVecizeBackgrounds() {
        // Every call made while the list is still empty starts a new request, so calls made before
        // the first response can send several requests.
        if (bgList == null || bgList.size() == 0) {
            getAllVecizeBackgroundsFeyyaz(bgList);
        }
        // The caller gets the same list object the callback fills later, so it is usually still
        // empty when first returned.
        return bgList;
    }

    public static String FEYYAZ_BACKGROUND_SERVICE_URL = "http://assets.example/";

    public void getAllVecizeBackgroundsFeyyaz(final List<VecizeBackground> vecizeBackgroundList) {
        if (instance.feyyazVecizeBackgroundService != null) {
            feyyazVecizeBackgroundService.getListOfVecizeBackgroundsFromFeyyaz().enqueue(new Callback<List<VecizeBackground>>() {
                @Override
                public void onResponse(Call<List<VecizeBackground>> call, Response<List<VecizeBackground>> response) {
                    Log.d(LOG_TAG, "getAllVecizeBackgroundsFeyyaz onResponse " + response.toString() + response.raw().toString());
                    // Retrofit gives a null body for non-2xx responses. The list then keeps its
                    // old contents and no observer is told.
                    if (response.body() != null) {
                        // Clearing first makes each successful response replace the entries
                        // instead of adding to them. Null entries in the JSON array are dropped.
                        vecizeBackgroundList.clear();
                        for (VecizeBackground vecizeBackground : response.body()) {
                            if (vecizeBackground != null) {
                                vecizeBackgroundList.add(vecizeBackground);
                            }
                        }
                        notifyObservers();
                    }
                }

                @Override
                public void onFailure(Call<List<VecizeBackground>> call, Throwable t) {
                    // Observers are told of the failure, not only the log.
                    Log.d(LOG_TAG, "getAllVecizeBackgroundsFeyyaz onFailure " + t.getMessage());
                    sendErrorObservers(t.getMessage());
                }
            });
        }
    }

    @Override
    public void registerObserver(Observer observer) {
        // Duplicates are ignored, so each observer gets one call per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    @Override
    public void notifyObservers() {
        // The loop walks the live observer list, so an observer must not register or remove itself
        // from inside update or onError.
        for (Observer observer : observers) {
            observer.update();
        }
    }

    @Override
    public void sendErrorObservers(String message) {
        for (Observer observer : observers) {
            observer.onError(message);
        }

    }

    /**
     * Retrofit builds the implementation of this interface. The relative GET path is resolved
     * against the base URL set in getInstance, and the JSON array is decoded into VecizeBackground
     * objects by the Gson converter.
     */
    public interface FeyyazVecizeBackgroundService {
        @Headers("Content-Type: application/json")
        @GET("ezansaatleri/api/backgrounds.json")
        Call<List<VecizeBackground>> getListOfVecizeBackgroundsFromFeyyaz();
    }
}
