/*
 * Offers one shared, stateless Retrofit callback that any bind request can pass; it only writes a
 * log line.
 */
package com.lorriria.sdk.presenter;

import android.util.Log;

import com.lorriria.sdk.bean.ModoBaseJson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Facebook bind reporting: the answer of a bind record is only logged. */
public class FbBindPresenter {

    public static final Callback<ModoBaseJson> fbcallback = new Callback<ModoBaseJson>() {
        @Override
        public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
            // Logs the HTTP status code whatever the body says, so a failure reported inside a 200
            // answer still looks like success here.
            Log.i("FbBindPresenter", "bind record: " + response.code());
        }

        @Override
        public void onFailure(Call<ModoBaseJson> call, Throwable t) {
            Log.e("FbBindPresenter", "bind record failed: " + t.getMessage());
        }
    };
}
