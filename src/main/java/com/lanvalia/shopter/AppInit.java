package com.lanvalia.shopter;

import android.app.Application;

import com.lanvalia.shopter.dao.DaoMaster;
import com.lanvalia.shopter.dao.DaoSession;

/**
 * The Application. Sets up the shared Utils (every Utils.getInstance() is null before this runs)
 * and opens the greenDAO database "lanvalia-db", whose session lives as long as the process.
 */
public class AppInit extends Application {

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.getInstance(this);

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "lanvalia-db", null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
