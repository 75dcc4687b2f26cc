package com.cynonex.kmanager;

/**
 * Permission names for this app. They use the com.lanverix.kmmanager prefix, not this class's package
 * name.
 */
public final class Manifest {

    public static final class permission {
        public static final String PROCESS_PUSH_MSG = "com.lanverix.kmmanager.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.lanverix.kmmanager.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.lanverix.kmmanager.permission.PUSH_WRITE_PROVIDER";
        public static final String C2D_MESSAGE = "com.lanverix.kmmanager.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.lanverix.kmmanager.permission.MIPUSH_RECEIVE";
    }
}
