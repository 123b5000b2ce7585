package com.ralvalor.transfer.sample;

import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.transfer.PreloadService;
import com.ralvalor.transfer.annotation.AsmGenerated;
import com.ralvalor.transfer.entity.RedisInfo;

import java.util.List;

/** A service with one transferable method, for TransferTest. */
public class SampleService {
    static String preloadedKey;

    @AsmGenerated(flag = "names", preClass = Preload.class)
    public String names(long logIndex, List<Account> accounts) {
        StringBuilder names = new StringBuilder(String.valueOf(logIndex));
        for (Account account : accounts) {
            names.append(',').append(account.getAccount());
        }
        return names.toString();
    }

    public static class Preload implements PreloadService {
        @Override
        public <T> T preloadBean(Class<T> clazz) {
            return clazz.cast(new SampleService());
        }

        @Override
        public void preloadCache(RedisInfo redisInfo) {
            preloadedKey = redisInfo.getKey();
        }
    }
}
