/*
 * Stands in for the account-number generator (GenAccountService) that 006_client's
 * GenAccountClient calls: it hands out numbers never handed out before (normal and special ones
 * from two separate ranges), marks each as reserved (1) and, on confirm, as used (3). Its state is
 * kept in a small properties file, read again under a lock at each change, so neither a restart nor
 * another process sharing the file hands a number out twice.
 */
package com.ralvalor.stubs.genaccount;

import com.ralvalor.genaccount.client.start.GenAccountService;
import com.ralvalor.thrift.datatype.ResLong;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class GenAccountStandIn implements GenAccountService.Iface {
    static final int SUCCESS = 200;
    static final int PARAMETER_ERR = -212;
    static final int ACCOUNT_APPLIED = -213;
    static final int ACCOUNT_NOT_EXIST = -214;
    static final int SPECIAL_ACCOUNT_NOT_EXIST = -215;
    static final int INNER_ERROR = -210;
    static final int STATUS_RESERVED = 1;
    static final int STATUS_CONFIRMED = 3;

    private static final String NORMAL = "normal";
    private static final String SPECIAL = "special";
    /** The first number of each range is the one after these. */
    private static final long NORMAL_BASE = 10000000L;
    private static final long SPECIAL_BASE = 10000L;

    private final File store;
    /** "normal.last" / "special.last": last number handed out; "normal.&lt;n&gt;": status of n. */
    private final Properties state = new Properties();

    public GenAccountStandIn(File store) throws IOException {
        this.store = store;
        if (store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                state.load(in);
            }
        }
    }

    @Override
    public ResLong getNormalAccount(long logIndex, String caller, int accountType, int status, long account,
                                    String ext) {
        return handOut(caller, NORMAL, NORMAL_BASE);
    }

    @Override
    public ResLong confirmNormalAccount(long logIndex, String caller, int accountType, int status, long account,
                                        String ext) {
        return confirm(caller, NORMAL, account, ACCOUNT_NOT_EXIST);
    }

    @Override
    public ResLong getSpecialAccount(long logIndex, String caller, int accountType, int status, long account,
                                     String ext) {
        return handOut(caller, SPECIAL, SPECIAL_BASE);
    }

    @Override
    public ResLong confirmSpecialAccount(long logIndex, String caller, int accountType, int status, long account,
                                         String ext) {
        return confirm(caller, SPECIAL, account, SPECIAL_ACCOUNT_NOT_EXIST);
    }

    @Override
    public synchronized ResLong checkAccountStatus(long logIndex, String caller, int accountType, long account,
                                                   String ext) {
        if (StringUtils.isBlank(caller)) {
            return new ResLong(PARAMETER_ERR, PARAMETER_ERR, null);
        }
        String status = state.getProperty(NORMAL + "." + account, state.getProperty(SPECIAL + "." + account));
        if (status == null) {
            return new ResLong(ACCOUNT_NOT_EXIST, ACCOUNT_NOT_EXIST, null);
        }
        return new ResLong(SUCCESS, Long.parseLong(status), null);
    }

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        return new ResStr(SUCCESS, srcStr, null);
    }

    private synchronized ResLong handOut(String caller, String range, long base) {
        if (StringUtils.isBlank(caller)) {
            return new ResLong(PARAMETER_ERR, PARAMETER_ERR, null);
        }
        return underLock(() -> {
            long account = Long.parseLong(state.getProperty(range + ".last", String.valueOf(base))) + 1;
            state.setProperty(range + ".last", String.valueOf(account));
            state.setProperty(range + "." + account, String.valueOf(STATUS_RESERVED));
            return save(account);
        });
    }

    private synchronized ResLong confirm(String caller, String range, long account, int notExist) {
        if (StringUtils.isBlank(caller)) {
            return new ResLong(PARAMETER_ERR, PARAMETER_ERR, null);
        }
        return underLock(() -> {
            String status = state.getProperty(range + "." + account);
            if (status == null) {
                return new ResLong(notExist, notExist, null);
            }
            if (Integer.parseInt(status) == STATUS_CONFIRMED) {
                return new ResLong(ACCOUNT_APPLIED, ACCOUNT_APPLIED, null);
            }
            state.setProperty(range + "." + account, String.valueOf(STATUS_CONFIRMED));
            return save(account);
        });
    }

    /**
     * Runs the change on the state as stored now, holding a lock beside the store, so that stand-ins of
     * several processes sharing the store never hand out a number twice.
     */
    private ResLong underLock(Supplier<ResLong> change) {
        File lockFile = new File(store.getAbsolutePath() + ".lock");
        lockFile.getParentFile().mkdirs();
        try (FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            if (store.exists()) {
                try (InputStream in = new FileInputStream(store)) {
                    state.load(in);
                }
            }
            return change.get();
        } catch (IOException e) {
            return new ResLong(INNER_ERROR, INNER_ERROR, e.toString());
        }
    }

    private ResLong save(long account) {
        File dir = store.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(store)) {
            state.store(out, "account numbers handed out");
            return new ResLong(SUCCESS, account, null);
        } catch (IOException e) {
            return new ResLong(INNER_ERROR, INNER_ERROR, e.toString());
        }
    }
}
