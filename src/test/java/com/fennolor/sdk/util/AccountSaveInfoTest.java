/*
 * Tests of AccountSaveInfo over the "FennoLorSDK" shared preferences: a capped, most-recent-first
 * list of saved accounts with a current and a guest account, and a signature with a life value.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSaveInfoTest {
    private final AccountSaveInfo info = new AccountSaveInfo(
            RuntimeEnvironment.getApplication().getSharedPreferences("FennoLorSDK", Context.MODE_PRIVATE));

    /**
     * Saves an account of the given type with the token "token-" plus the id, and checks that the
     * save reports true.
     */
    private void save(int type, String userId) {
        Map<String, String> account = new HashMap<>();
        account.put("userid", userId);
        account.put("token", "token-" + userId);
        assertTrue(info.saveAccountInfo(type, account));
    }

    @Test
    public void keepsTenAccountsMostRecentFirst() {
        // Eleven saves, u0 to u10, overflow the ten-account list, so u0, the oldest, is dropped
        // together with its saved map.
        for (int i = 0; i <= 10; i++) {
            save(3, "u" + i);
        }
        List<AccountKey> list = info.getAccountList();
        assertEquals(10, list.size());
        assertEquals(new AccountKey(3, "u10"), info.getCurAccount());
        assertFalse(list.contains(new AccountKey(3, "u0")));
        assertTrue(info.getAccountMap(new AccountKey(3, "u0")).isEmpty());

        // Saving u5 again moves it to the front without adding an entry and makes it current;
        // removing it makes u10 current again.
        save(3, "u5");
        assertEquals(10, info.getAccountList().size());
        assertEquals("token-u5", info.getSaveToken(info.getCurAccount()));
        info.removeAccountType(info.getCurAccount());
        assertEquals(new AccountKey(3, "u10"), info.getCurAccount());

        save(1, "guest");
        assertEquals(new AccountKey(1, "guest"), info.getGuestAccount());
        // A map without userid and token is refused.
        assertFalse(info.saveAccountInfo(1, new HashMap<String, String>()));
    }

    @Test
    public void aSignatureCountsUntilItsLifeEnds() {
        info.SaveSignature("sig-1");
        // A positive life keeps a non-empty value, while "-1" reads back as empty.
        info.SaveSignLife("7200");
        assertEquals("sig-1", info.getSaveSignature());
        assertFalse(info.getSaveSignLife().isEmpty());
        info.SaveSignLife("-1");
        assertEquals("", info.getSaveSignLife());
    }
}
