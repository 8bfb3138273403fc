/*
 * Shows the activity's media list as grid cells and edits that list in response to the user. Each
 * cell is drawn by its type: 0 is a placeholder icon, 1 an image and 2 a video thumbnail from the
 * stored path. Tapping any cell opens the album picker with earlier picks preselected, and its
 * result rebuilds the list in place. The delete button removes one item. After either change, a
 * trailing placeholder is kept where needed and the activity is asked to resize the grid.
 */
package com.torvera.truck.mobile.biz.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.LZFile;
import com.torvera.truck.mobile.util.GlideRoundTransform;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class PublishItemAdapter extends RecyclerView.Adapter<PublishItemHolder> {

    /**
     * The same list object the activity reads when uploading, so changes are made to it in place.
     */
    List<LZFile> mList;
    PublishCarAct context;
    /**
     * The picker's selection, kept in the same order as the media items so that a delete at one
     * position can drop the matching pick; it is null until the picker first opens.
     */
    private ArrayList<AlbumFile> checkedList;

    public PublishItemAdapter(PublishCarAct context, List<LZFile> mList) {
        this.context = context;
        this.mList = mList;
    }

    public PublishCarAct getContext() {
        return context;
    }

    public void setContext(PublishCarAct context) {
        this.context = context;
    }

    public List<LZFile> getmList() {
        return mList;
    }

    public void setmList(List<LZFile> mList) {
        this.mList = mList;
    }


    @NonNull
    @Override
    public PublishItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.publish_file_item_layout, null);
        return new PublishItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PublishItemHolder holder, int position) {
        LZFile lzFile = mList.get(position);
        // Type 0 is the placeholder, which shows no delete button.
        if (lzFile.getType() == 0) {
            holder.mDelImg.setVisibility(View.GONE);
            //占位项
            holder.mItemImg.setImageResource(R.mipmap.publish_default_icon);
        } else if (lzFile.getType() == 1) {
            //图片
            holder.mDelImg.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(lzFile.getPath())
                    .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(6)))
                    .into(holder.mItemImg);
        } else if (lzFile.getType() == 2) {
            //视频
            holder.mDelImg.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(lzFile.getPath())
                    .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(6)))
                    .into(holder.mItemImg);
        }

        // Every cell, not only the placeholder, reopens the picker.
        holder.itemView.setOnClickListener((View view) -> {
            selectFile();
        });

        holder.mDelImg.setOnClickListener(view -> {

            // position is the value captured when this cell was bound; notifyDataSetChanged
            // rebinds all cells, so later taps see fresh positions.
            mList.remove(position);
            checkedList.remove(position);
            notifyDataSetChanged();
            // Deleting the last item would leave an empty grid, so a placeholder is added back.
            if (mList.size() == 0) {
                //没有数据
                LZFile file = new LZFile();
                file.setType(0);
                file.setAlbumFile(new AlbumFile());
                mList.add(file);
                notifyItemInserted(0);
            } else {
                //有数据
                boolean hasZero = false;
                // Looks for an existing placeholder; a full nine-item list has none, so after a
                // delete one is appended to allow picking again.
                for (LZFile lz : mList) {
                    if (lz.getType() == 0) {
                        hasZero = true;
                        break;
                    } else {
                        hasZero = false;
                    }
                }
                if (!hasZero) {
                    //添加占位项
                    LZFile file = new LZFile();
                    file.setType(0);
                    file.setAlbumFile(new AlbumFile());
                    mList.add(file);
                    notifyDataSetChanged();
                }
            }
            // Lets the activity resize the grid for the new item count.
            context.refreshHeight();
        });
    }

    private void selectFile() {
        //选择图片
        selectAlbum();
    }

    /**
     * Allows up to nine files in four columns without the camera; the checked list preselects
     * earlier picks.
     */
    private void selectAlbum() {
        if (checkedList == null) {
            checkedList = new ArrayList<>();
        }
        Album.album(context)
                .multipleChoice() // Multiple choice mode.
                .selectCount(9) // Choose up to 9 files.
                .columnCount(4) // The number of columns in the page list.
                .checkedList(checkedList) // Has been selected.
                .camera(false) // Whether to support camera.
                .widget(
                        Widget.newDarkBuilder(context)
                                .title("选择照片/视频")         // Title.
                                .build()
                )
                .onResult(checkedList -> {
                    try {
                        this.checkedList = checkedList;
                        // Clears the list in place so the activity's reference stays valid.
                        mList.removeAll(mList);
                        for (AlbumFile albumFile : checkedList) {
                            LZFile file = new LZFile();
                            // The media type becomes the item type; the thumbnail path is for
                            // display, while the album file keeps the full path that uploads use.
                            file.setType(albumFile.getMediaType());
                            file.setPath(albumFile.getThumbPath());
                            file.setAlbumFile(albumFile);
                            mList.add(file);
                        }
                        if (checkedList.size() == 0) {
                            //没有数据
                            LZFile file = new LZFile();
                            file.setType(0);
                            file.setAlbumFile(new AlbumFile());
                            mList.add(file);
                        } else {
                            //有数据
                            if (mList.size() < 9) {
                                LZFile file = new LZFile();
                                file.setType(0);
                                file.setAlbumFile(new AlbumFile());
                                mList.add(file);
                            }
                        }

                        context.refreshHeight();

                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                })
                .onCancel(result -> {
                    // Canceling only shows a toast; the list is unchanged.
                    Toasty.error(context, "取消选择").show();
                })
                .start();
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }
}
