package com.ralvalor.rpcstubpool;

import com.ralvalor.smssclient.common.DefaultValues;
import com.ralvalor.smssclient.common.ReturnValues;
import com.ralvalor.smssclient.thrift.SmssStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds, checks and closes pooled SMSS clients.
 */
public class RpcStubSMSSFactory extends BasePoolableObjectFactory<RpcClientInfo<SmssStub.Client>> {

	private final String host;
	private final int port;
	private final int serverMode;
	private final int timeout;

	public AtomicInteger logId = new AtomicInteger(-1);

	private static Logger logger = LoggerFactory.getLogger(RpcStubSMSSFactory.class);

	private String getClassName(){
		return "RpcStubSMSSFactory";
	}

	public RpcStubSMSSFactory(String host, int port, int mode, int timeout){
		this.host = host;
		this.port = port;
		this.serverMode = mode;
		this.timeout = timeout;
	}

	@Override
	public RpcClientInfo<SmssStub.Client> makeObject() throws Exception {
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
			throw new Exception("Unknown serverMode: " + serverMode + ".");
		}
		TProtocol protocol = new TBinaryProtocol(transport);

		try {
			transport.open();
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] open transport failed! Exception detail:{}",logId.getAndDecrement(),logFlag,e);
			throw e;
		}
		return new RpcClientInfo<SmssStub.Client>(new SmssStub.Client(protocol), transport, tsocket);
	}

	@Override
	public void destroyObject(RpcClientInfo<SmssStub.Client> obj) throws Exception {
		String logFlag = getClassName()+".destroyObject";
		if(obj == null){
			logger.warn("[lid:{}][{}] Object is empty!",logId.getAndDecrement(),logFlag);
			return;
		}
		obj.getTTransport().close();
	}

	@Override
	public boolean validateObject(RpcClientInfo<SmssStub.Client> obj){
		String logFlag = getClassName()+".validateObject";
		logId.getAndIncrement();

		if(obj == null){
			logger.warn("[lid:{}][{}] Object is empty!",logId.get(),logFlag);
			return false;
		}
		String echo = "ok";
		try {
			if (!checkSocket(obj.getTSocket().getSocket())) {
				logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(),logFlag);
				return false;
			}
			// The health check passes only if the server echoes back "ok" with result SUCCESS.
			ResStr resStr = obj.getClient().echo(logId.get(),logFlag,echo,null);
			if(resStr.res != ReturnValues.SUCCESS){
				logger.warn("[lid:{}][{}] err result!",logId.get(),logFlag);
				return false;
			}
			return echo.equals(resStr.value);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] validateObject fail! Exception detail:{}",logId.get(),logFlag,e);
			return false;
		}
	}

	public boolean checkSocket(Socket socket) {
		return !(socket == null || !socket.isBound() || socket.isClosed()
				|| !socket.isConnected() || socket.isInputShutdown()
				|| socket.isOutputShutdown());
	}
}
