/*
 * Shows picture books as list rows with cover, name, album label, play count and a follow toggle.
 * Each view holder reads the adapter's gid and from values, set after construction, to decide
 * whether the album label shows and which extras go to the playback screen. The follow icon's
 * state is read from the local database by book id on every bind and again on every click. The
 * click itself writes nothing; it reports the wanted state to the OnFollowClickListener, and
 * without a listener a click does nothing.
 */
package com.melnodex.picturebooks.ui.picturebook.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.model.PictureBook;
import com.melnodex.picturebooks.model.PictureBookFollow;
import com.melnodex.picturebooks.util.FollowAnimUtil;
import com.melnodex.picturebooks.util.TextFormatUtil;
import com.melnodex.picturebooks.greendao.PictureBookFollowDao;
import com.melnodex.picturebooks.ui.picturebook.album.AlbumPictureBookListActivity;
import com.melnodex.picturebooks.ui.picturebook.detail.PictureBookPlayActivity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class PictureBookAdapter extends RecyclerArrayAdapter<PictureBook> {

    private OnFollowClickListener onFollowClickListener;

    /**
     * Sent to the playback screen as "gid" only when from equals the list source;
     * PictureBookPagerFragment sets it to the age group's pid.
     */
    private int gid;
    /**
     * Compared with BookSource values to choose whether the album label shows and whether gid is
     * sent.
     */
    private String from;

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public PictureBookAdapter(Context context, List<PictureBook> objects) {
        super(context, objects);
    }

    public void setOnFollowClickListener(OnFollowClickListener onFollowClickListener) {
        this.onFollowClickListener = onFollowClickListener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the root layout params from
        // the item layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_picture_book, null);
        return new PictureBookViewHolder(view);
    }

    public class PictureBookViewHolder extends BaseViewHolder<PictureBook> {
        ImageView cover;
        TextView name;
        TextView album;
        ImageView follow;
        TextView playCount;

        @Override
        public void setData(final PictureBook book) {
            super.setData(book);
            Glide.with(getContext())
                    .load(book.pic)
                    .placeholder(R.drawable.ic_default)
                    .into(cover);

            name.setText(book.name);

            // Within the album source the label is always hidden; elsewhere it shows only when the
            // text left after TextFormatUtil.removeWhitespace is non-empty.
            if (BookSource.ALBUM.from.equals(from)) {
                album.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(TextFormatUtil.removeWhitespace(book.album))) {
                    album.setVisibility(View.GONE);
                } else {
                    album.setVisibility(View.VISIBLE);
                    album.setText(book.album);
                }
            }

            playCount.setText(TextFormatUtil.formatCount(book.playcnt));

            // Each bind replaces this listener, so a recycled row always opens the book it
            // currently shows, with the list source passed as "from".
            itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), PictureBookPlayActivity.class);
                            intent.putExtra("pictureBook", book);
                            intent.putExtra("from", BookSource.LIST.from);
                            // gid is added only for the list source, so the playback screen gets
                            // no gid when the adapter is used from any other source.
                            if (BookSource.LIST.from.equals(from)) {
                                intent.putExtra("gid", gid);
                            }
                            getContext().startActivity(intent);
                        }
                    }
            );
            // Opens that album's list, keyed by the book's pid and carrying the album name; a
            // hidden label cannot be tapped.
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AlbumPictureBookListActivity.class);
                    intent.putExtra("pid", book.pid);
                    intent.putExtra("album", book.album);
                    getContext().startActivity(intent);
                }
            });

            // A non-numeric id makes Long.parseLong throw, and any exception from the query is
            // caught too, so follow stays null and the book shows as not followed.
            PictureBookFollow follow = null;
            try {
                follow = App.getDaoSession().queryBuilder(PictureBookFollow.class)
                        .where(PictureBookFollowDao.Properties.id.eq(Long.parseLong(book.id))).unique();
            } catch (Exception e) {
            }
            if (follow == null) {
                this.follow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_unfollow));
            } else {
                this.follow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_follow));
            }

            this.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database is queried again at click time instead of reusing the bind
                    // result, so a change made from another page since the bind is seen here.
                    PictureBookFollow follow = null;
                    try {
                        follow = App.getDaoSession().queryBuilder(PictureBookFollow.class)
                                .where(PictureBookFollowDao.Properties.id.eq(Long.parseLong(book.id))).unique();
                    } catch (Exception e) {
                    }
                    if (follow == null) {
                        // Without a listener the icon does not change and nothing is stored.
                        if (onFollowClickListener != null) {
                            onFollowClickListener.onFollowClick(book, true);
                            PictureBookViewHolder.this.follow.setImageDrawable(
                                    ContextCompat.getDrawable(getContext(), R.drawable.ic_follow));
                            // The adapter's context must be an Activity, or this cast throws
                            // ClassCastException.
                            Activity activity = (Activity) getContext();
                            FollowAnimUtil.playFollowAnimation(activity, PictureBookViewHolder.this.follow);
                        }
                    } else {
                        if (onFollowClickListener != null) {
                            // Unfollowing swaps the icon without an animation.
                            onFollowClickListener.onFollowClick(book, false);
                            PictureBookViewHolder.this.follow.setImageDrawable(
                                    ContextCompat.getDrawable(getContext(), R.drawable.ic_unfollow));
                        }
                    }
                }
            });
        }

        /**
         * The views are looked up once per holder and reused across every bind.
         */
        public PictureBookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) $(R.id.iv_picture_book);
            name = (TextView) $(R.id.tv_name);
            album = (TextView) $(R.id.tv_album);
            follow = (ImageView) $(R.id.iv_follow);
            playCount = (TextView) $(R.id.tv_play_count);
        }
    }

    /**
     * Receives the book and the wanted new state: true to follow, false to unfollow.
     */
    public interface OnFollowClickListener {
        void onFollowClick(PictureBook pictureBook, boolean follow);
    }
}
