/*
 * Stands in for the global id generator (IdGenService) that 007_idgenclient's IDGClient calls:
 * ids are positive and strictly increasing per key, and the last id of each key is kept in a small
 * properties file so a restart goes on from there.
 */
package com.ralvalor.stubs.idgen;

import com.ralvalor.idgenclient.start.IdGenService;
import com.ralvalor.thrift.datatype.ResLong;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Hands out a counter per key: next reads the key's last id from the Properties map, adds one and
 * rewrites the whole file on every call under the instance lock, and getStrId returns getId's
 * result as text.
 */
public class IdGenStandIn implements IdGenService.Iface {
    private final File store;
    private final Properties lastIds = new Properties();

    public IdGenStandIn(File store) throws IOException {
        this.store = store;
        if (store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                lastIds.load(in);
            }
        }
    }

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        return new ResStr(200, srcStr, null);
    }

    @Override
    public ResLong getId(long logIndex, String caller, String key, String ext) {
        if (StringUtils.isBlank(caller) || StringUtils.isBlank(key)) {
            return new ResLong(552, -1, "caller and key are required");
        }
        try {
            return new ResLong(200, next(key), null);
        } catch (IOException e) {
            return new ResLong(553, -1, e.toString());
        }
    }

    @Override
    public ResStr getStrId(long logIndex, String caller, String key, String ext) {
        ResLong id = getId(logIndex, caller, key, ext);
        return new ResStr(id.res, String.valueOf(id.value), id.ext);
    }

    private synchronized long next(String key) throws IOException {
        long id = Long.parseLong(lastIds.getProperty(key, "0")) + 1;
        lastIds.setProperty(key, String.valueOf(id));
        File dir = store.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(store)) {
            lastIds.store(out, "last id of each key");
        }
        return id;
    }
}
