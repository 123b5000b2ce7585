package com.ralvalor.transfer.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.transfer.Transfer;
import com.ralvalor.transfer.entity.MessageBody;
import com.ralvalor.transfer.entity.RedisInfo;
import com.ralvalor.transfer.entity.TransferResult;

import java.util.Arrays;

import org.junit.Test;

public class TransferTest {

    @Test
    public void duplicateRunsTheNamedMethodLocallyThroughThePreload() {
        assertTrue(Transfer.getInstance().initialize("p", "uis", "", "com.ralvalor.transfer.sample", ""));
        MessageBody body = new MessageBody();
        RedisInfo redisInfo = new RedisInfo();
        redisInfo.setKey("t1");
        body.setRedisInfo(redisInfo);
        body.setArgs(new Object[] {7L, Arrays.asList(new Account("p", "i", "pf").setAccount("a1"))});
        TransferResult<Object> result = new TransferResult<>();

        Transfer.getInstance().duplicate("names", JSONObject.toJSONString(body), result);

        assertEquals("7,a1", result.getData());
        assertEquals("t1", SampleService.preloadedKey);
    }
}
