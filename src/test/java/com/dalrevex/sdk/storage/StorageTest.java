/*
 * Checks what the SDK writes to the device and reads back. Cache's file cache and LanguageStorage
 * hold single values, and DataRepository holds login records ordered, updated, filtered and
 * deleted by user. Both tests take the Robolectric application as context.
 */
package com.dalrevex.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalrevex.sdk.bean.UnionAccount;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.db.entity.LoginRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the SDK keeps on the device and reads back. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheReadsBackWhatItWrote() {
        Cache.FileCache cache = Cache.getInstance().getFileCache(context);
        // A key never written reads back as -1.
        assertEquals(-1, cache.readLong("first_open"));
        cache.writeLong("first_open", 1700000000L);
        cache.writeString("latest_login_type", "visitor");
        assertEquals(1700000000L, cache.readLong("first_open"));
        assertEquals("visitor", cache.readString("latest_login_type"));
        cache.remove("latest_login_type");
        // After remove, readString gives null.
        assertNull(cache.readString("latest_login_type"));
        LanguageStorage.setGameLanguage(context, "ja_JP");
        assertEquals("ja_JP", LanguageStorage.getGameLanguage(context));
    }

    @Test
    public void loginRecordsNewestFirstByUser() throws InterruptedException {
        DataRepository repository = DataRepository.getInstance(context);
        UnionUser first = user("1", "t1");
        UnionUser second = user("2", "t2");
        repository.insertLoginRecord(new LoginRecordEntity(first, "goat"));
        // The 5 ms sleep keeps the two inserts apart in time, which the newest-first order checked
        // below rests on.
        Thread.sleep(5);
        repository.insertLoginRecord(new LoginRecordEntity(new UnionAccount("google"), second));
        // Only user 1's record, the older one, gets the new token, so records.get(1) shows t1b.
        repository.updateLoginRecordToken("1", "t1b");

        List<LoginRecordEntity> records = repository.getLoginRecords();
        assertEquals("2", records.get(0).userId);
        assertEquals("t1b", records.get(1).token);
        // Of the two records, only the one built from UnionAccount("google") is counted by
        // loadLoginRecordsWithTypeIsG.
        assertEquals(1, repository.loadLoginRecordsWithTypeIsG().size());
        repository.deleteLoginRecordByUserId("1");
        assertEquals(1, repository.getLoginRecords().size());
    }

    /**
     * Builds a user with only its id and token set, by writing the fields directly.
     */
    private static UnionUser user(String userId, String token) {
        UnionUser user = new UnionUser();
        user.userId = userId;
        user.token = token;
        return user;
    }
}
