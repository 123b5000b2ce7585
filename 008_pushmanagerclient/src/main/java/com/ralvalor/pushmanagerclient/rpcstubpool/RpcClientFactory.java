/*
 * Commons Pool factory that creates, checks and closes Thrift connections to the push manager
 * service. makeObject picks a transport by server mode, wraps it in a PushManagerStub.Client and
 * an RpcClient, and opens it; destroyObject closes it. validateObject checks the raw socket state
 * and then makes an echo round trip, so a pool that tests idle objects, as RpcPoolConfig sets up,
 * drops connections that no longer answer. The logId counter is shared by all calls on one factory
 * and only labels log lines.
 */
package com.ralvalor.pushmanagerclient.rpcstubpool;

import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.pushmanagerclient.common.RetConsts;
import com.ralvalor.pushmanagerclient.common.XpushConsts;
import com.ralvalor.pushmanagerclient.common.XpushUtils;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcClientFactory implements PooledObjectFactory<RpcClient<PushManagerStub.Client>> {
    private static final String OK = "OK";

    private final String host;
    private final int port;
    private final int serverMode;
    private final int timeout;

    /**
     * Public and atomic so concurrent pool threads can share it; validateObject moves it up by one
     * per call, while the failure logs in makeObject and destroyObject move it down.
     */
    public AtomicInteger logId = new AtomicInteger(-1);

    private String getClassName() {
        return "RpcClientFactory";
    }

    private static Logger logger = LoggerFactory.getLogger(RpcClientFactory.class);

    public RpcClientFactory(String host, int port, int mode, int timeout) {
        this.host = host;
        this.port = port;
        this.serverMode = mode;
        this.timeout = timeout;
    }

    /**
     * Any exception, from an unknown mode or a failed open, propagates to the pool, so no
     * half-built client enters it.
     */
    @SuppressWarnings("resource")
    @Override
    public PooledObject<RpcClient<PushManagerStub.Client>> makeObject() throws Exception {
        String strLogFlag = getClassName() + ".makeObject";
        TSocket tsocket = null;
        TTransport transport = null;
        TBinaryProtocol protocol = null;
        switch (serverMode) {
        case XpushConsts.SERVER_MODE_THREAD_POOL:
            // Mode 1 sends unframed binary protocol straight over the socket; the timeout goes to
            // TSocket in milliseconds.
            tsocket = new TSocket(host, port, timeout);
            transport = tsocket;
            protocol = new TBinaryProtocol(transport);
            break;
        case XpushConsts.SERVER_MODE_NONBLOCK:
        case XpushConsts.SERVER_MODE_THREADEDSELECTOR:
            tsocket = new TSocket(host, port, timeout);
            // Modes 2 and 3 need each message length-prefixed, hence the framed transport around
            // the same socket.
            transport = new TFramedTransport(tsocket);
            protocol = new TBinaryProtocol(transport);
            break;
        default:
            throw new Exception("Unknown serverMode: " + serverMode + ".");
        }
        PushManagerStub.Client stubClient = new PushManagerStub.Client(protocol);

        // RpcClient keeps the raw Socket so validateObject can inspect its state without a round
        // trip.
        RpcClient<PushManagerStub.Client> rpcClient = new RpcClient<PushManagerStub.Client>(stubClient, transport,
                tsocket.getSocket());
        try {
            rpcClient.open();
        } catch (Exception anException) {
            logger.warn("[lid:{}][{}] exception happened, detail:\n{}", logId.getAndDecrement(), strLogFlag,
                    XpushUtils.getStackTrace(anException));
            // Rethrown after logging so the pool's borrow or fill fails with the original cause.
            throw anException;
        }

        return new DefaultPooledObject<RpcClient<PushManagerStub.Client>>(rpcClient);
    }

    @Override
    public void destroyObject(PooledObject<RpcClient<PushManagerStub.Client>> pooledObject) {
        String strLogFlag = getClassName() + ".destroyObject";
        if (pooledObject == null) {
            logger.warn("[lid:{}][{}] PooledObject is null.", logId.getAndDecrement(), strLogFlag);
            return;
        }

        RpcClient<PushManagerStub.Client> rpcClient = pooledObject.getObject();

        rpcClient.close();
    }

    @Override
    public boolean validateObject(PooledObject<RpcClient<PushManagerStub.Client>> pooledObject) {
        String strLogFlag = getClassName() + ".validateObject";
        // Incremented first, so every log line of one validation carries the same id.
        logId.getAndIncrement();

        if (pooledObject == null) {
            logger.warn("[lid:{}][{}] PooledObject is null.", logId.get(), strLogFlag);
            return false;
        }

        try {
            RpcClient<PushManagerStub.Client> rpcClient = pooledObject.getObject();

            if (!checkSocket(rpcClient.getSocket())) {
                logger.warn("[lid:{}][{}] TSocket is not connected.", logId.get(), strLogFlag);
                return false;
            }

            // Sends OK and expects status 200 and the same string back; a 200 carrying any other
            // value still fails through the equals check below.
            ResStr res = rpcClient.getClient().echo(logId.get(), strLogFlag, OK, null);
            if (res.res != RetConsts.SUCCESS) {
                logger.warn("[lid:{}][{}] echo fail, the service is not available.", logId.get(), strLogFlag);
                return false;
            }
            return OK.equals(res.value);

        } catch (Exception ignored) {
            // Ignored
        }

        // Reached only when the echo or socket access threw; any exception counts as invalid, so
        // the pool discards the object.
        return false;
    }

    @Override
    public void activateObject(PooledObject<RpcClient<PushManagerStub.Client>> pooledObject) {
        // Nothing to do

    }

    @Override
    public void passivateObject(PooledObject<RpcClient<PushManagerStub.Client>> pooledObject) {
        // Nothing to do
    }

    /**
     * True only for a non-null socket that is bound, connected, not closed and has neither
     * direction shut down.
     */
    public boolean checkSocket(Socket socket) {
        if (socket == null || !socket.isBound() || socket.isClosed() || !socket.isConnected()
                || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        }
        return true;
    }

}
