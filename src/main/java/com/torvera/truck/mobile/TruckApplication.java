package com.torvera.truck.mobile;

import android.app.Application;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

import com.amap.api.location.AMapLocation;
import com.lzy.okgo.OkGo;
import com.torvera.truck.mobile.bean.BaseUser;
import com.torvera.truck.mobile.greendao.DaoMaster;
import com.torvera.truck.mobile.greendao.DaoSession;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.BaseKit;
import com.torvera.truck.mobile.util.SPUtil;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The app: the local database, the network client, the stored login and the user in memory.
 */
public class TruckApplication extends Application {

    /**
     * Set once in onCreate; code that runs before Application.onCreate sees null.
     */
    private static DaoSession mDaoSession;

    /**
     * The activity in front, kept by BaseActivity; dialogs raised outside a screen show over it.
     */
    public BaseActivity currentActivity;
    /**
     * The last location fix, error or not.
     */
    public AMapLocation currentLocation;

    private BaseUser user;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseKit.init(this);
        OkGo.getInstance().init(this);
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version goes up,
        // so local rows such as Remark do not survive that upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "truck.db");
        // No identity scope: each load gives fresh rows, so a screen's selection flags stay its own.
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
        // A user who logged in before is still logged in after a restart.
        BaseNet.setTOKEN(SPUtil.getString("token"));
        // The photo picker draws its thumbnails through Glide.
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new AlbumLoader() {
            @Override
            public void load(ImageView imageView, AlbumFile albumFile) {
                // Both overloads end in Glide, so a picked file and a bare path are drawn the same
                // way.
                load(imageView, albumFile.getPath());
            }

            @Override
            public void load(ImageView imageView, String url) {
                Glide.with(imageView.getContext()).load(url).into(imageView);
            }
        }).build());
    }

    public static DaoSession getmDaoSession() {
        return mDaoSession;
    }

    /**
     * Held only in memory: after a process restart the token is restored, but this stays null
     * until it is set again.
     */
    public void setUser(BaseUser user) {
        this.user = user;
    }

    /**
     * The logged-in user, a DriverUser for a driver (type 2) and an EnployerUser for a shipper
     * (type 1); null while none is loaded.
     */
    public BaseUser getCurrentUser() {
        return user;
    }
}
