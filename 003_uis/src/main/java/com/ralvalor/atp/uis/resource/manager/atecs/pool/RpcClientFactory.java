/*
 * Creates, checks and closes pooled Thrift connections to a TeamStub service for a commons-pool2
 * pool. makeObject picks a plain or framed transport from the server mode, wraps the TeamStub
 * client, its transport and raw socket in an RpcClient, and opens it before handing it to the
 * pool. validateObject first inspects the raw socket, then makes an echo round trip, and keeps the
 * connection only when the reply code is 200 and the value comes back unchanged. destroyObject
 * closes the client, and activation and passivation do nothing. One logId counter is shared by
 * every call on a factory.
 */
package com.ralvalor.atp.uis.resource.manager.atecs.pool;

import com.ralvalor.atp.uis.exception.PooledException;
import com.ralvalor.atp.uis.resource.manager.atecs.thrift.TeamStub;
import com.ralvalor.genaccount.client.common.Utils;
import com.ralvalor.pushmanagerclient.rpcstubpool.RpcClient;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcClientFactory implements PooledObjectFactory<RpcClient<TeamStub.Client>> {
    private static final Logger logger = LoggerFactory.getLogger(RpcClientFactory.class);
    /**
     * Sent as the echo payload during validation and expected back verbatim.
     */
    private static final String OK = "OK";
    /**
     * Mode 1 writes straight to the socket; modes 2 and 3 wrap it in TFramedTransport, which
     * length-prefixes every message, so the mode must match how the server reads.
     */
    private static final int SERVER_MODE_THREAD_POOL = 1;
    private static final int SERVER_MODE_NONBLOCKING = 2;
    private static final int SERVER_MODE_THREADEDSELECTOR = 3;

    private final String host;
    private final int port;
    private final int serverMode;
    /**
     * Given to TSocket as its timeout in milliseconds.
     */
    private final int timeout;

    /**
     * Starts at -1 so the first validation, which increments before use, sends log index 0 with
     * its echo.
     */
    public AtomicInteger logId = new AtomicInteger(-1);

    private String getClassName(){
        return "RpcClientFactory";
    }

    /**
     * The mode is not checked here; a value other than 1, 2 or 3 makes every later makeObject
     * throw PooledException.
     */
    public RpcClientFactory(final String host, final int port, final int mode, final int timeout) {
        this.host = host;
        this.port = port;
        this.serverMode = mode;
        this.timeout = timeout;
    }

    @Override
    public PooledObject<RpcClient<TeamStub.Client>> makeObject() throws Exception {
        TSocket tsocket;
        TTransport transport;
        TBinaryProtocol protocol;
        switch (serverMode) {
            case SERVER_MODE_THREAD_POOL:
                tsocket = new TSocket(host, port, timeout);
                transport = tsocket;
                protocol = new TBinaryProtocol(transport);
                break;
            case SERVER_MODE_NONBLOCKING:
            case SERVER_MODE_THREADEDSELECTOR:
                tsocket = new TSocket(host, port, timeout);
                transport = new TFramedTransport(tsocket);
                protocol = new TBinaryProtocol(transport);
                break;
            default:
                throw new PooledException("Unknown serverMode: " + serverMode + ".");
        }
        final TeamStub.Client stubClient = new TeamStub.Client((TProtocol) protocol);
        // The raw socket is kept beside the transport so validateObject can test its connection
        // state without a call.
        final RpcClient<TeamStub.Client> rpcClient = new RpcClient<>(stubClient, transport, tsocket.getSocket());

        try {
            // Opening connects the transport; on failure the exception is logged and rethrown, so
            // the pool counts a failed creation and adds nothing.
            rpcClient.open();
            return new DefaultPooledObject(rpcClient);
        } catch (Exception e) {
            logger.warn("exception happened, detail:\n{}", Utils.getStackTrace(e));
            throw e;
        }
    }

    @Override
    public void destroyObject(PooledObject<RpcClient<TeamStub.Client>> pooledObject) {
        String logFlag = getClassName() + ".destroyObject";
        if (pooledObject == null) {
            logger.warn("PooledObject is null.",  logId.getAndDecrement(), logFlag);
            return;
        }
        final RpcClient<TeamStub.Client> rpcClient = pooledObject.getObject();
        // Closing releases the connection; the pool calls this after invalidation or when
        // validation fails.
        rpcClient.close();
    }

    @Override
    public boolean validateObject(PooledObject<RpcClient<TeamStub.Client>> pooledObject) {
        String logFlag = getClassName() + ".validateObject";
        // Incremented before any check so each validation, even one with a null object, gets its
        // own index.
        logId.getAndIncrement();
        if (pooledObject == null) {
            logger.warn("PooledObject is null.",  logId.get(), logFlag);
            return false;
        }
        try {
            RpcClient<TeamStub.Client> rpcClient = pooledObject.getObject();
            // A cheap local check first: a null, unbound, closed, unconnected or half-shut socket
            // fails without any network traffic.
            if (checkSocket(rpcClient.getSocket()) == false) {
                logger.warn("TSocket is not connected.",  logId.get(), logFlag);
                return false;
            }
            ResStr res = (ResStr)rpcClient.getClient().echo(logId.get(), logFlag, OK, null);
            // Any code other than 200, for example an unworking server's reply, marks the
            // connection unusable.
            if (res.res != 200) {
                logger.warn("echo fail, the service is not available.");
                return false;
            }
            // A reply value of exactly "OK" gives true; anything else, null included, gives false.
            return OK.equals(res.value);
        } catch (Exception e) {
            // Any failure of the echo, such as a timeout or broken transport, counts as invalid so
            // the pool drops the connection.
            return false;
        }
    }

    @Override
    public void activateObject(PooledObject<RpcClient<TeamStub.Client>> pooledObject) {
    }

    @Override
    public void passivateObject(PooledObject<RpcClient<TeamStub.Client>> pooledObject) {
    }

    /**
     * All six conditions must hold; a null socket returns false before any method is called on it.
     */
    public boolean checkSocket(final Socket socket) {
        return null != socket && socket.isBound() && !socket.isClosed() && socket.isConnected()
               && !socket.isInputShutdown() && !socket.isOutputShutdown();
    }
}
