/*
 * Fetches the age-group categories for the picture-book screen and hands them to a view. loadData
 * sends a request with act=nav, keeps the Call so cancel can abort it, and queues it. Retrofit
 * then calls back with either a parsed category list or an error, and the view gets exactly one of
 * showAgeGroups or showError.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.api.BookApi;
import com.melnodex.picturebooks.util.JsonUtil;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookContract.Presenter;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookContract.View2;
import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class NavigationPresenter implements Presenter {

    private View2 view;
    /**
     * Holds only the newest request, so cancel aborts that one.
     */
    private Call<JsonArray> request;

    public NavigationPresenter(View2 view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "nav");
        request = App.getApiClient().create(BookApi.class).fetchBookArray(params);
        request.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (!response.isSuccessful()) {
                    // A non-success HTTP status still arrives in onResponse, so it is wrapped as
                    // an HttpException and reported through the same path as a network failure.
                    onFailure(call, new HttpException(response));
                    return;
                }
                view.showAgeGroups(JsonUtil.parseCategoryList(response.body()));
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                view.showError(t);
            }
        });
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
