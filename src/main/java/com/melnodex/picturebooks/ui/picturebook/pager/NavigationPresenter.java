package com.melnodex.picturebooks.ui.picturebook.pager;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.api.BookApi;
import com.melnodex.picturebooks.util.JsonUtil;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookContract.Presenter;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookContract.View2;
import com.google.gson.JsonArray;

import d.b_2;
import d.d_2;
import d.l;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the age-group tabs with act=nav and passes the parsed categories or the error to the
 * view.
 */
public class NavigationPresenter implements Presenter {

    private View2 view;
    /**
     * Only the most recent request is kept. cancel stops that one alone, not an earlier call
     * replaced by a retry.
     */
    private b_2<JsonArray> request;

    public NavigationPresenter(View2 view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "nav");
        request = App.getApiClient().a(BookApi.class).fetchBookArray(params);
        request.a(new d_2<JsonArray>() {
            @Override
            public void a(b_2<JsonArray> call, l<JsonArray> response) {
                view.showAgeGroups(JsonUtil.parseCategoryList(response.a()));
            }

            @Override
            public void a(b_2<JsonArray> call, Throwable t) {
                view.showError(t);
            }
        });
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.a();
        }
    }
}
