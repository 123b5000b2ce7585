/*
 * Implements the commons-pool factory for a pool of Thrift clients of one service. makeObject
 * opens a socket, frames it when the server mode calls for that, wraps it in a binary protocol,
 * and asks the subclass for the service client. The raw TSocket is stored with the client so that
 * validateObject can first test the socket locally and then run an echo round trip. destroyObject
 * closes the transport. A subclass supplies only newClient and echo.
 */
package com.ralvalor.rpcstubpool;

import com.ralvalor.smssclient.common.DefaultValues;
import com.ralvalor.smssclient.common.ReturnValues;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds, checks and closes the pooled clients of one Thrift service: blocking or framed transport
 * by server mode, an echo of "ok" on validate. Each client library names its service's client.
 */
public abstract class RpcStubFactory<T> extends BasePoolableObjectFactory<RpcClientInfo<T>> {

	private final String host;
	private final int port;
	private final int serverMode;
	private final int timeout;

	/**
	 * This is the shared counter used as the lid in log lines. validateObject raises it on each
	 * call, while makeObject and destroyObject log with getAndDecrement.
	 */
	public AtomicInteger logId = new AtomicInteger(-1);

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private String getClassName(){
		return getClass().getSimpleName();
	}

	protected RpcStubFactory(String host, int port, int mode, int timeout){
		this.host = host;
		this.port = port;
		this.serverMode = mode;
		this.timeout = timeout;
	}

	@Override
	public RpcClientInfo<T> makeObject() throws Exception {
		String logFlag = getClassName()+".makeObject";

		TSocket tsocket = new TSocket(host, port, timeout);
		TTransport transport = null;

		//阻塞io
		if (serverMode == DefaultValues.SERVER_MODE_THREAD_POOL) {
			transport = tsocket;
		//非阻塞io
		} else if (serverMode == DefaultValues.SERVER_MODE_NONBLOCK
				|| serverMode == DefaultValues.SERVER_MODE_THREADEDSELECTOR) {
			transport = new TFramedTransport(tsocket);
		} else {
			// An unknown mode throws before any connection is made, so borrowing from the pool
			// fails.
			throw new Exception("Unknown serverMode: " + serverMode + ".");
		}
		TProtocol protocol = new TBinaryProtocol(transport);

		try {
			transport.open();
		} catch (Exception e) {
			// The exception is rethrown after logging, so the pool sees the failure and creates no
			// entry.
			logger.warn("[lid:{}][{}] open transport failed! Exception detail:{}",logId.getAndDecrement(),logFlag,e);
			throw e;
		}
		// The TSocket is kept next to the transport because a framed transport hides the socket
		// that checkSocket needs.
		return new RpcClientInfo<T>(newClient(protocol), transport, tsocket);
	}

	@Override
	public void destroyObject(RpcClientInfo<T> obj) throws Exception {
		String logFlag = getClassName()+".destroyObject";
		if(obj == null){
			logger.warn("[lid:{}][{}] Object is empty!",logId.getAndDecrement(),logFlag);
			return;
		}
		// Closing the transport also closes the socket, because TFramedTransport closes the
		// transport it wraps.
		obj.getTTransport().close();
	}

	@Override
	public boolean validateObject(RpcClientInfo<T> obj){
		String logFlag = getClassName()+".validateObject";
		logId.getAndIncrement();

		if(obj == null){
			logger.warn("[lid:{}][{}] Object is empty!",logId.get(),logFlag);
			return false;
		}
		String echo = "ok";
		try {
			// The local socket check comes first, so a dead socket is rejected without a network
			// call.
			if (!checkSocket(obj.getTSocket().getSocket())) {
				logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(),logFlag);
				return false;
			}
			ResStr resStr = echo(obj.getClient(), logId.get(), logFlag, echo);
			if(resStr.res != ReturnValues.SUCCESS){
				logger.warn("[lid:{}][{}] err result!",logId.get(),logFlag);
				return false;
			}
			// The client is valid only when the server answers SUCCESS and returns exactly "ok".
			// Any other value, or any exception, gives false, and the pool then discards the
			// client.
			return echo.equals(resStr.value);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] validateObject fail! Exception detail:{}",logId.get(),logFlag,e);
			return false;
		}
	}

	/** The service's client over protocol. */
	protected abstract T newClient(TProtocol protocol);

	/** The service's echo call. */
	protected abstract ResStr echo(T client, long logIndex, String caller, String srcStr) throws TException;

	/**
	 * Returns true only when the socket is non-null, bound and connected, is not closed, and has
	 * neither its input nor its output shut down.
	 */
	public boolean checkSocket(Socket socket) {
		return !(socket == null || !socket.isBound() || socket.isClosed()
				|| !socket.isConnected() || socket.isInputShutdown()
				|| socket.isOutputShutdown());
	}
}
