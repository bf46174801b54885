/*
 * Shows the picture-book play records passed in the "list" extra and lets the user delete them in
 * an edit mode. Each item's checked flag holds the selection. The row checkboxes, select-all and
 * delete handlers read or write these flags, and countChecked derives totals from them. Deletion
 * removes each checked record from the record DAO by its numeric id, from the list and from the
 * adapter, with no broadcast afterwards. editMode is read during each row bind, so every toggle is
 * followed by notifyDataSetChanged.
 */
package com.melnodex.picturebooks.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.model.BookSource;
import com.melnodex.picturebooks.model.PictureBookRecord;
import com.melnodex.picturebooks.util.TextFormatUtil;
import com.melnodex.picturebooks.ui.base.BaseActivity;
import com.melnodex.picturebooks.ui.picturebook.album.AlbumPictureBookListActivity;
import com.melnodex.picturebooks.ui.picturebook.detail.PictureBookPlayActivity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Iterator;
import java.util.List;

public class PictureBookRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout selectAllLayout;
    private TextView selectAllText;
    private RelativeLayout deleteLayout;
    private TextView deleteText;
    private LinearLayout bottomBar;
    private TextView editButton;
    private ImageView backButton;
    /**
     * Placeholder shown when the list starts empty or is emptied by deletion; it is never hidden
     * again here.
     */
    private ImageView emptyView;

    /**
     * Null when the intent has no "list" extra; the checked flag on each record is the selection
     * state.
     */
    private List<PictureBookRecord> items;
    private RecordAdapter adapter;
    /**
     * Consulted by RecordViewHolder.setData to decide checkbox visibility.
     */
    private boolean editMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // Unchecked cast of the Serializable extra; null if the extra is absent.
        items = (List<PictureBookRecord>) getIntent().getSerializableExtra("list");
        recyclerView = (RecyclerView) findViewById(R.id.rv_follow);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        selectAllText = (TextView) findViewById(R.id.tv_select);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        editButton = (TextView) findViewById(R.id.tv_edit);
        bottomBar = (LinearLayout) findViewById(R.id.ll_edit_bottom);
        backButton = (ImageView) findViewById(R.id.iv_back);
        emptyView = (ImageView) findViewById(R.id.iv_follow_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new RecordAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // This header row makes adapter positions differ from list indexes, so rows index items
        // through getDataPosition.
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.view_header, null);
            }

            @Override
            public void onBindView(View headerView) {

            }
        });

        // Evaluated only at creation; the delete handler re-checks after removing rows.
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked flags survive leaving edit mode, so earlier selections reappear on the
                // next entry.
                editMode = !editMode;
                if (editMode) {
                    bottomBar.setVisibility(View.VISIBLE);
                    editButton.setText(R.string.cancel);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    editButton.setText(R.string.edit);
                }
                // Forces every row to rebind and show or hide its checkbox.
                adapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list there is nothing to select.
                if (items == null) {
                    return;
                }
                // If all records are checked, all are cleared; otherwise all are checked. Example:
                // 4 items with 1 checked gives 1 != 4, so all become checked; with 4 of 4 checked
                // they are cleared. An empty list gives 0 == 0 and nothing changes.
                if (countChecked() == items.size()) {
                    for (PictureBookRecord item : items) {
                        item.checked = false;
                    }
                } else {
                    for (PictureBookRecord item : items) {
                        item.checked = true;
                    }
                }
                // Only the flags change here; rows take their checkbox state from them on rebind.
                adapter.notifyDataSetChanged();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list also returns here because countChecked gives 0, so items is non-null
                // below.
                if (countChecked() == 0) {
                    return;
                }
                // Iterator removal keeps the loop valid while records are dropped; removing from
                // the list inside a for-each loop would throw ConcurrentModificationException.
                Iterator<PictureBookRecord> iterator = items.iterator();
                while (iterator.hasNext()) {
                    PictureBookRecord item = iterator.next();
                    if (item.checked) {
                        // The string pictureBookId is parsed into the long DAO key; a non-numeric
                        // value throws NumberFormatException and stops the loop there.
                        App.getDaoSession().getPictureBookRecordDao().deleteByKey(Long.parseLong(item.pictureBookId));
                        iterator.remove();
                        // Removes the row from the display too.
                        adapter.remove(item);
                    }
                }
                // Nothing is left checked, so the delete button goes back to disabled with its
                // plain label.
                deleteText.setEnabled(false);
                deleteText.setText(R.string.delete);
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Scans every record on each call and returns 0 for a null list; it runs after each checkbox
     * change.
     */
    private int countChecked() {
        int count = 0;
        if (items != null) {
            for (PictureBookRecord item : items) {
                if (item.checked) {
                    count++;
                }
            }
        }
        return count;
    }

    public class RecordAdapter extends RecyclerArrayAdapter<PictureBookRecord> {

        public RecordAdapter(Context context, List<PictureBookRecord> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder<PictureBookRecord> OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Row container width is the screen width minus the item margin on each side. Example:
            // 720px screen and 16px margin give 720 - 32 = 688px.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_follow_edit, null);
            RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = App.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.item_pic_margin) * 2;
            container.setLayoutParams(params);
            return new RecordViewHolder(itemView);
        }

        public class RecordViewHolder extends BaseViewHolder<PictureBookRecord> {
            ImageView pictureView;
            TextView nameText;
            TextView albumText;
            TextView playCountText;
            CheckBox checkBox;

            public RecordViewHolder(View itemView) {
                super(itemView);
                pictureView = (ImageView) $(R.id.iv_picture_book);
                nameText = (TextView) $(R.id.tv_name);
                albumText = (TextView) $(R.id.tv_album);
                playCountText = (TextView) $(R.id.tv_play_count);
                checkBox = (CheckBox) $(R.id.cb_select);
            }

            @Override
            public void setData(final PictureBookRecord item) {
                super.setData(item);
                Glide.with(getContext()).load(item.pic).placeholder(R.drawable.ic_default).into(pictureView);
                nameText.setText(item.name);
                // The album line is hidden for an empty or whitespace-only album name.
                if (TextUtils.isEmpty(TextFormatUtil.removeWhitespace(item.album))) {
                    albumText.setVisibility(View.GONE);
                } else {
                    albumText.setVisibility(View.VISIBLE);
                    albumText.setText(item.album);
                }
                if (editMode) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                // Restored before the new listener is set, so restoring state does not trigger the
                // new listener.
                checkBox.setChecked(item.checked);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stores the new flag, then recounts to update both labels. Example: 3
                        // records with 1 checked give the delete_number text with 1; 3 of 3
                        // switches select-all to cancel_all_select.
                        items.get(getDataPosition()).checked = isChecked;
                        int count = countChecked();
                        if (count == 0) {
                            deleteText.setEnabled(false);
                            deleteText.setText(R.string.delete);
                        } else {
                            deleteText.setEnabled(true);
                            deleteText.setText(String.format(getString(R.string.delete_number), count));
                        }
                        if (count == items.size()) {
                            selectAllText.setText(R.string.cancel_all_select);
                        } else {
                            selectAllText.setText(R.string.all_select);
                        }
                    }
                });
                playCountText.setText(TextFormatUtil.formatCount(item.playcnt));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            // In edit mode a row tap flips the checkbox, which runs its listener.
                            checkBox.setChecked(!checkBox.isChecked());
                        } else {
                            // Outside edit mode the row opens playback, tagged with the RECORD
                            // source.
                            Intent intent = new Intent(getContext(), PictureBookPlayActivity.class);
                            intent.putExtra("pictureBook", item.getPictureBook());
                            intent.putExtra("from", BookSource.RECORD.from);
                            getContext().startActivity(intent);
                        }
                    }
                });
                albumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The album link opens the album list whether or not edit mode is on.
                        Intent intent = new Intent(getContext(), AlbumPictureBookListActivity.class);
                        intent.putExtra("pid", item.pid);
                        intent.putExtra("album", item.album);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
