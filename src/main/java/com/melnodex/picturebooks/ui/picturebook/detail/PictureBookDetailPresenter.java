/*
 * Plays one picture book's audio page by page. loadDetail fetches the page list, and startPlayback
 * begins at page 0. Each page either plays its audio through a new MediaPlayer or, if it has none,
 * waits 3 seconds on a Handler. Both routes end in onCompletion, which moves currentIndex forward
 * and tells the view; a later page's audio starts only when jumpToPage, resume or togglePlay calls
 * playCurrentPage. Progress is saved as a PictureBookRecord when the last page ends or when
 * release runs partway through a book, and the started, completed, playing and paused flags are
 * shared by all of these calls.
 */
package com.melnodex.picturebooks.ui.picturebook.detail;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import android.util.Log;
import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.api.BookApi;
import com.melnodex.picturebooks.model.AudioItem;
import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.util.JsonUtil;
import com.melnodex.picturebooks.greendao.PictureBookRecordDao;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureBookDetailPresenter implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private PictureBookPlayContract.View2 view;
    private PictureBook pictureBook;
    private List<AudioItem> pages;
    private MediaPlayer player;
    /**
     * Sent as the frm value of the play log; when it equals BookSource.LIST.from, groupId is sent
     * as gid too.
     */
    public String source;
    public int groupId;

    /**
     * Holds the presenter weakly so a queued delayed message does not keep it alive; any message
     * it gets is treated as the current page finishing.
     */
    private static class PresenterHandler extends Handler {
        WeakReference<PictureBookDetailPresenter> presenterRef;
        public PresenterHandler(PictureBookDetailPresenter presenter) {
            super();
            presenterRef=new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            PictureBookDetailPresenter p=presenterRef.get();
            if(p!=null)
                p.onCompletion(null);
        }

    }
    private PresenterHandler handler;

    public void setSource(String source) {
        this.source = source;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public PictureBookDetailPresenter(PictureBookPlayContract.View2 view) {
        this.view = view;
        this.handler=new PresenterHandler(this);
    }

    private Call call;

    /**
     * Any earlier page list is cleared at once, so pages stays empty until the response arrives;
     * the call is kept so release can cancel it.
     */
    public void loadDetail(PictureBook pictureBook) {
        this.pictureBook = pictureBook;
        if (pages != null)
            pages.clear();

        Map<String, String> params = new HashMap<>();
        params.put("act", "bookdetail");
        params.put("rid", pictureBook.id);
        params.put("page", "0");
        call = App.getApiClient().create(BookApi.class).fetchBookObject(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("PictureBookDetailPresenter", "onResponse");
                // A non-2xx response is wrapped in an HttpException and sent to onFailure, so the
                // view sees a single error path.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A newly loaded list counts as not started, so release saves no progress until
                // startPlayback runs again.
                started = false;
                JsonArray pageJsonArray = response.body().getAsJsonArray("list");
                pages = JsonUtil.parseAudioList(pageJsonArray);

                view.showPages(pages);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.i("PictureBookDetailPresenter", "onFailure " + t.getMessage());
                view.showError(t);

            }
        });
    }
    /**
     * Zero-based index into pages; reportPlayLog sends it plus one.
     */
    private int currentIndex = 0;

    private boolean playing = false;
    private boolean started = false;
    /**
     * Needs pages from loadDetail first, since playCurrentPage reads pages.size().
     */
    public void startPlayback() {
        started=true;
        completed=false;
        currentIndex = 0;

        PictureBookRecord record = null;
        // A non-numeric book id makes parseLong throw; the empty catch leaves record null, so no
        // saved-progress prompt is shown.
        try{
            record = App.getDaoSession().queryBuilder(PictureBookRecord.class)
                    .where(PictureBookRecordDao.Properties.id.eq(Long.parseLong(pictureBook.id)))
                    .unique();
        }catch (Exception e){
        }

        // The saved page is only handed to the view; playback here still starts from page 0.
        if (record != null && record.currentPage != 0 && !record.isCompleted) {
            view.showRecord(record);
        }

        playCurrentPage();

    }

    private void playCurrentPage() {
        // Cancelling queued turns first keeps at most one 3-second turn pending.
        handler.removeCallbacksAndMessages(null);
        // Past the end, e.g. index 5 with 5 pages or any index with an empty list, the book is
        // handled as finished.
        if (currentIndex >= pages.size()) {
            onCompletion(null);
            return;
        }

        // A page with no audio, or whose audio can't be set, turns after 3000 ms through the handler.
        if(!TextUtils.isEmpty(pages.get(currentIndex).audio)) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (App.getCacheProxy() != null) {
                    // With a cache proxy the audio URL is swapped for the proxy's address;
                    // otherwise the audio streams straight from its URL.
                    player.setDataSource(App.getCacheProxy().getProxyUrl(pages.get(currentIndex).audio));
                } else {
                    player.setDataSource(pages.get(currentIndex).audio);
                }
                // Preparation runs asynchronously; the audio starts in onPrepared.
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                handler.sendEmptyMessageDelayed(1000,3000);
            }
        }else{
            // 没有音频的页面停留3秒后翻页
            handler.sendEmptyMessageDelayed(1000,3000);
        }
    }

    private boolean completed=false;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: with 5 pages, index 3 becomes 4 and the view shows page 4; at index 4 the else
        // branch marks the book done. No audio is started here.
        if (currentIndex < pages.size() - 1) {
            currentIndex++;
            view.showPage(currentIndex);
        } else {
            completed=true;
            // 这里是一本书播放完成
            PictureBookRecord record=new PictureBookRecord();
            record.setPictureBook(pictureBook);
            record.setIsCompleted(completed);
            record.setCurrentPage(currentIndex);
            record.setTimestamp(System.currentTimeMillis());
            try {
                // Storage errors are swallowed so a finished book still goes on to loadAlbumBooks.
                App.getDaoSession().insertOrReplace(record);
            } catch (Exception e) {
            }
            view.loadAlbumBooks();
        }
    }

    private void reportPlayLog() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "playlog");
        params.put("rid", pictureBook.id);
        // One-based count: index 2 is sent as 3.
        params.put("pages", (currentIndex + 1) + "");
        params.put("frm", source);
        params.put("timestamp", System.currentTimeMillis() + "");
        if (BookSource.LIST.from.equals(source)) {
            params.put("gid", groupId + "");
        }

        // Both callbacks only log; the result does not change playback.
        App.getApiClient().create(BookApi.class).fetchBookVoid(
                params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("PictureBookDetailPresenter", "onResponse");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("PictureBookDetailPresenter", "onFailure");
            }
        });
    }

    /**
     * The current player is released before the index changes so its completion cannot advance the
     * new page. There is no range check: an index at or past pages.size() finishes the book
     * through playCurrentPage.
     */
    public void jumpToPage(int page) {
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
            player = null;
        }
        this.currentIndex = page;
        playCurrentPage();
        playing=true;
        view.setPlaying(playing);
    }

    public void release() {
        Log.d("PictureBookDetailPresenter", "onDestroy");
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Progress is saved and the play log sent only for a book that was started and not
        // finished; a finished book was already stored by onCompletion.
        if(started && !completed) {
            PictureBookRecord record=new PictureBookRecord();
            record.setPictureBook(pictureBook);
            record.setIsCompleted(completed);
            record.setCurrentPage(currentIndex);
            record.setTimestamp(System.currentTimeMillis());
            App.getDaoSession().insertOrReplace(record);
            reportPlayLog();
        }
        if(call!=null){
            call.cancel();
        }
        // Clearing queued messages stops a pending page turn from calling onCompletion after
        // release.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean paused;

    /**
     * Restarts only if playback was on. Without a player (a silent page or a failed source), the
     * page is played again, so its 3-second wait starts over in full.
     */
    public void resume() {
        if (playing) {
            if (player != null)
                player.start();
            else
                playCurrentPage();
        }
        paused = false;
    }

    /**
     * playing is left unchanged so resume can tell whether to restart.
     */
    public void pause() {
        if (player != null)
            player.pause();
        else
            handler.removeCallbacksAndMessages(null);
        paused = true;
    }

    public void togglePlay() {
        // Does nothing until the page list has loaded.
        if (pages == null)
            return;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // Read back from the player, not flipped, so the flag matches the player's real state.
            playing=player.isPlaying();
        } else {
            if (playing) {
                playing = false;
                handler.removeCallbacksAndMessages(null);
            }else {
                playCurrentPage();
                playing=true;
            }
        }
        view.setPlaying(playing);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A null player means it was released, by jumpToPage or release, before preparation
        // finished; the view is then closed.
        if (player == null) {
            view.close();
            return;
        }
        // Prepared while paused: it waits for a tap on play.
        if (paused) {
            playing=false;
            view.setPlaying(playing);
        } else {
            player.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("PictureBookDetailPresenter", what + "  " + extra);
        view.onPlayError();
        // Returning false makes MediaPlayer call onCompletion next, so a page whose audio fails
        // still advances.
        return false;
    }

    /**
     * Fetches up to 100 books (page 0, size 100) for the book's pid and passes them to
     * showRecommends; failures are ignored.
     */
    public void loadBookList(String pid) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "booklist");
        params.put("pid", pictureBook.pid+"");
        params.put("pg", "0");
        params.put("ps", "100");

        App.getApiClient().create(BookApi.class).fetchBookObject(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                List<PictureBook> result = JsonUtil.parseBookList(response.body().getAsJsonArray("list"));
                view.showRecommends(result);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }


}
