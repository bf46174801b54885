/*
 * Loads one age group's picture books page by page and records follow changes. loadPage sends
 * act=booklist with the group pid, the current page index and the page size. On success it passes
 * the parsed list and the server's more flag to the view, then moves to the next page.
 * toggleFollow writes or deletes the local follow record. A follow also posts a favlog request,
 * whose result is only logged.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import android.util.Log;
import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.api.BookApi;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.util.JsonUtil;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookListContract.ListPresenter;
import com.melnodex.picturebooks.ui.picturebook.pager.PictureBookListContract.ListView;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureBookListPresenter implements ListPresenter {

    /**
     * Zero-based index of the next page to request, sent with a page size of 30. Only a successful
     * response increments it, so after a failure the next loadPage asks for the same page again.
     */
    private int page = 0;
    private int pageSize = 30;

    private Call<JsonObject> call;
    private ListView view;

    public PictureBookListPresenter(ListView view) {
        this.view = view;
    }

    @Override
    public void loadPage(int pid) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "booklist");
        params.put("pid", pid + "");
        params.put("pg", page + "");
        params.put("ps", pageSize + "");
        call = App.getApiClient().create(BookApi.class).fetchBookObject(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The body must hold a numeric "more" and a "list" array; the view treats a more
                // of 0 as the end of the data.
                int more = response.body().get("more").getAsInt();
                List<PictureBook> books = JsonUtil.parseBookList(response.body().getAsJsonArray("list"));
                view.showPictureBooks(books, more);
                // The page advances only after the view has the books. A failure on the first load
                // therefore reports 0, and the fragment shows its full-screen error for that case.
                page++;
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reports the page index that failed, e.g. 0 for the first load and 1 after one
                // successful page.
                view.showError(page, t);
            }
        });
    }

    @Override
    public void toggleFollow(PictureBook book, boolean follow) {
        // ToggleFollow in database
        try {
            if (follow) {
                // The follow row stores the whole book with the current time; insertOrReplace
                // overwrites any row with the same key instead of failing.
                PictureBookFollow pictureBookFollow = new PictureBookFollow();
                pictureBookFollow.setPictureBook(book);
                pictureBookFollow.setTimestamp(System.currentTimeMillis());
                try {
                    App.getDaoSession().insertOrReplace(pictureBookFollow);
                } catch (Exception e) {
                }
                // Notify the server
                Map<String, String> params = new HashMap<>();
                params.put("act", "favlog");
                params.put("pid", book.id);
                params.put("timestamp", System.currentTimeMillis() + "");
                // The server call is fire-and-forget; it is not kept in call, so cancel does not
                // stop it.
                App.getApiClient().create(BookApi.class).fetchBookVoid(params).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Log.d("PictureBookPagerPresenter", "onResponse");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.d("PictureBookPagerPresenter", "onFailure");
                    }
                });
            } else {
                // Unfollow deletes by book id parsed as a long and tells the server nothing. A
                // non-numeric id throws, and the outer catch ends the call with no change.
                App.getDaoSession().getPictureBookFollowDao().deleteByKey(Long.parseLong(book.id));
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
