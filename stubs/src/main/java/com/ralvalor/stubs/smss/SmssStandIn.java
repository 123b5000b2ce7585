/*
 * Stands in for the SMS server (SmssStub) that 010_smssclient's SMSSClient calls: it records each
 * message it is asked to send instead of sending it.
 */
package com.ralvalor.stubs.smss;

import com.ralvalor.smssclient.thrift.SmssStub;
import com.ralvalor.thrift.datatype.ResInt;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmssStandIn implements SmssStub.Iface {
    private static final Logger logger = LoggerFactory.getLogger(SmssStandIn.class);

    /** One message sent: "caller|mobiles|templetId|datas". */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        return new ResStr(200, srcStr, null);
    }

    @Override
    public ResInt sendSms(long logIndex, String caller, String mobiles, String templetId, List<String> datas,
                          String ext) {
        if (StringUtils.isBlank(mobiles) || StringUtils.isBlank(templetId)) {
            return new ResInt(552, 0, "mobiles and templetId are required");
        }
        List<String> data = datas == null ? new ArrayList<>() : datas;
        sent.add(caller + "|" + mobiles + "|" + templetId + "|" + String.join(",", data));
        logger.info("[lid:{}][SmssStandIn.sendSms] caller:{} mobiles:{} templetId:{} datas:{}", logIndex, caller,
                mobiles, templetId, data);
        return new ResInt(200, mobiles.split(",").length, null);
    }

    /** The messages recorded so far, oldest first. */
    public List<String> sent() {
        return sent;
    }
}
