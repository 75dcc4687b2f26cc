/*
 * Checks that the log-in stored in the "user.dat" preferences survives a relaunch and is wiped by
 * clearLocalUser. The helpers edit that file directly and cache last_company_id before
 * relaunchApp, then read which store the restart chose from the AppShareDataManager singleton.
 */
package com.cynonex.kmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stored log-in: saved on log-in, restored at each start with its store, wiped on log-out. */
public class LoginStorageTest extends AppTestBase {

    /**
     * The singleton's fields are read after each relaunch, so the assertions see the state the
     * restart rebuilt.
     */
    private final AppShareDataManager data = AppShareDataManager.getInstance();

    private static SharedPreferences userFile() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user.dat", 0);
    }

    /** Marks a stored store as not plugged in. */
    private static void unplug(int index) {
        // Parses the stored login_user JSON and sets plug_status 0 on the given stores entry;
        // commit writes it synchronously so the relaunch reads it.
        JsonObject user = JsonParser.parseString(userFile().getString("login_user", "")).getAsJsonObject();
        user.getAsJsonArray("stores").get(index).getAsJsonObject().addProperty("plug_status", 0);
        userFile().edit().putString("login_user", user.toString()).commit();
    }

    private String storeAfterRestart(String lastSecId) {
        // The last store id must be cached before the relaunch, which reads it.
        data.cacheString(lastSecId, "last_company_id");
        relaunchApp();
        return data.mCurrentStore.getSec_id();
    }

    @Test
    public void aRestartRestoresTheLoginWithTheLastStoreElseTheFirstPluggedElseTheFirst() {
        loginAs("13800000001");                      // stores S1001, S1002
        String token = data.mAccessToken;
        // Lower-case "s1002" still selects S1002, so the test expects the id match to ignore case.
        assertEquals("S1002", storeAfterRestart("s1002"));
        assertEquals(token, data.mAccessToken);
        assertEquals(1001, data.mCurrentUser.getUid());
        // An empty last id falls back to the first store.
        assertEquals("S1001", storeAfterRestart(""));

        unplug(0);
        // S1001 is unplugged and S9999 names no store, so the first plugged store, S1002, is
        // chosen.
        assertEquals("S1002", storeAfterRestart("S9999"));
        assertEquals("S1001", storeAfterRestart("S1001"));   // the last store wins even unplugged
        unplug(1);
        // With both stores unplugged and no last id, the first store is chosen again.
        assertEquals("S1001", storeAfterRestart(""));
    }

    @Test
    public void clearingTheLoginForgetsItInMemoryOnDiskAndAtTheNextStart() {
        loginAs("13800000001");
        data.cacheString("S1002", "last_company_id");
        // The flag is confirmed set after log-in, so its reset below shows something was actually
        // cleared.
        assertTrue(data.getCacheBoolean("push_alias_success"));

        LoginBusiness.clearLocalUser();
        assertNull(data.mCurrentUser);
        assertNull(data.mAccessToken);
        assertNull(data.mCurrentStore);
        assertTrue(userFile().getAll().isEmpty());
        assertEquals("", data.getCacheString("last_company_id"));
        assertFalse(data.getCacheBoolean("push_alias_success"));

        // The relaunch shows nothing is restored from disk after clearing.
        relaunchApp();
        assertFalse(LoginBusiness.isUserLogined());
    }
}
