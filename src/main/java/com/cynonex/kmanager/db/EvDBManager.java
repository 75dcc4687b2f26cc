/*
 * Gives the whole app one greenDAO DaoSession. getInstance creates the manager lazily, init opens
 * the database and builds the session, and getDaoSession hands that session to callers, so init
 * must run first.
 */
package com.cynonex.kmanager.db;

import android.content.Context;

import com.cynonex.kmanager.bean.DaoMaster;
import com.cynonex.kmanager.bean.DaoSession;

/**
 * Keeps one greenDAO session on LanveRixManager.db. The Application opens it with init; until
 * then getDaoSession returns null.
 */
public class EvDBManager {

    private static final String DATABASE_NAME = "LanveRixManager.db";

    /**
     * volatile with the double-checked lock below means that threads racing on the first call
     * share one instance.
     */
    private static volatile EvDBManager mInstance;

    private DaoSession mDaoSession;

    private EvDBManager() {
    }

    public static EvDBManager getInstance() {
        if (mInstance == null) {
            synchronized (EvDBManager.class) {
                if (mInstance == null) {
                    mInstance = new EvDBManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call opens a new helper and replaces mDaoSession, so sessions taken before a second
     * call still point at the earlier one.
     */
    public void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Returns whatever session the last init built.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
