/*
 * Builds one greenDAO session over a SQLiteDatabase, holding a DAO for each of five entity types:
 * Category, HeartBeat, ContactBeacon, TrackingBeacon and OffersShowRequest, which ShowDao stores.
 * Each DAO gets its own clone of a template config from the supplied map, with an identity scope
 * of the requested type. Each DAO is also registered under its entity class, so the session's
 * generic entity methods can find it. The cloned configs are kept in a list so clear() can reach
 * every identity scope.
 */
package com.lanvalia.shopter.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lanvalia.shopter.Network.requests.OffersShowRequest;
import com.lanvalia.shopter.dto.Category;
import com.lanvalia.shopter.dto.HeartBeat;
import com.lanvalia.shopter.utils.ContactBeacon;
import com.lanvalia.shopter.utils.TrackingBeacon;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final CategoryDao categoryDao;
    private final HeartBeatDao heartBeatDao;

    private final ContactBeaconDao contactBeaconDao;

    private final TrackingBeaconDao trackingBeaconDao;

    private final ShowDao showDao;

    private DaoConfig daoConfig;

    /**
     * Every DAO's config, so clear() empties each identity scope.
     */
    private final List<DaoConfig> daoConfigs = new ArrayList<>();

    /**
     * The map must hold a config for each of the five DAO classes; a missing entry makes get
     * return null and the following clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the template config, so two
        // sessions built from one map do not share cached entities; initIdentityScope has to run
        // before the DAO is constructed from the config.
        daoConfig = daoConfigMap.get(CategoryDao.class).clone();
        daoConfig.initIdentityScope(type);
        daoConfigs.add(daoConfig);

        categoryDao = new CategoryDao(daoConfig, this);
        registerDao(Category.class, categoryDao);

        daoConfig = daoConfigMap.get(HeartBeatDao.class).clone();
        daoConfig.initIdentityScope(type);
        daoConfigs.add(daoConfig);

        heartBeatDao = new HeartBeatDao(daoConfig, this);
        registerDao(HeartBeat.class, heartBeatDao);

        daoConfig = daoConfigMap.get(ContactBeaconDao.class).clone();
        daoConfig.initIdentityScope(type);
        daoConfigs.add(daoConfig);

        contactBeaconDao = new ContactBeaconDao(daoConfig, this);
        registerDao(ContactBeacon.class, contactBeaconDao);

        daoConfig = daoConfigMap.get(TrackingBeaconDao.class).clone();
        daoConfig.initIdentityScope(type);
        daoConfigs.add(daoConfig);

        trackingBeaconDao = new TrackingBeaconDao(daoConfig, this);
        registerDao(TrackingBeacon.class, trackingBeaconDao);

        // daoConfig is reused for every DAO; after this assignment it keeps the ShowDao config.
        daoConfig = daoConfigMap.get(ShowDao.class).clone();
        daoConfig.initIdentityScope(type);
        daoConfigs.add(daoConfig);

        showDao = new ShowDao(daoConfig, this);
        registerDao(OffersShowRequest.class, showDao);
    }
    
    /**
     * Empties each identity scope so later loads read rows from the database again instead of
     * returning cached instances; the tables themselves are not touched.
     */
    public void clear() {
        for (DaoConfig config : daoConfigs) {
            config.getIdentityScope().clear();
        }
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public HeartBeatDao getHeartBeatDao() {
        return heartBeatDao;
    }

    public ContactBeaconDao getContactBeaconDao() {
        return contactBeaconDao;
    }

    public TrackingBeaconDao getTrackingBeaconDao() {
        return trackingBeaconDao;
    }

    public ShowDao getShowDao() {
        return showDao;
    }

}
