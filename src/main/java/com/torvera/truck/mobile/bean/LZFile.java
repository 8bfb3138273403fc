/*
 * Holds one slot of the publish form's photo and video grid, from the album pick through to the
 * upload result.
 */
package com.torvera.truck.mobile.bean;

import com.yanzhenjie.album.AlbumFile;

/**
 * 发布车源时选中的一个文件 (PublishCarAct 的图片/视频格子)
 */

public class LZFile {

    /**
     * 1 and 2 follow AlbumFile.getMediaType(), so a picked file's media type can be stored here
     * directly; 0 is this class's own value for the add slot.
     */
    private int type; //0: 占位项 (添加), 1: 图片, 2: 视频 (AlbumFile.getMediaType())
    private AlbumFile albumFile;
    private String url; //上传后服务器返回的 md5
    private String path; //缩略图路径

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AlbumFile getAlbumFile() {
        return albumFile;
    }

    public void setAlbumFile(AlbumFile albumFile) {
        this.albumFile = albumFile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
