/*
 * Creates, checks and destroys the pooled Thrift clients of a keyed object pool, with one client
 * type per service key. makeObject opens a socket, plain or framed by server mode, and wraps it in
 * a binary protocol multiplexed under the key. It counts the open connection in RpcStubPool.iNum,
 * and destroyObject closes the transport and lowers that count. validateObject first checks the
 * socket and then makes an echo round trip, so a client passes only if the server answers. The
 * inherited logId counter supplies the log ids of all three methods.
 */
package com.ralvalor.atp.uic.rpcstubpool;

import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.atp.uic.common.DefaultValues;
import com.ralvalor.atp.uic.common.ReturnValues;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds, checks and closes the pooled clients of the four UIS services. The pool key is the
 * multiplexed service name: "loginService", "registerService", "managerService" or
 * "externalService".
 */
public class RpcStubUicFactory extends RpcStubPoolFactory {

	/**
	 * The constructor arguments are kept here because makeObject needs them for every new socket.
	 */
	private final String host;
	private final int port;
	private final int serverMode;
	private final int timeout;

	private static Logger logger = LoggerFactory.getLogger(RpcStubUicFactory.class);

	private String getClassName(){
		return "RpcStubUicFactory";
	}

	public RpcStubUicFactory(String host, int port, int mode, int timeout){
		super(host, port, mode, timeout);
		this.host = host;
		this.port = port;
		this.serverMode = mode;
		this.timeout = timeout;
	}

	@Override
	public Object makeObject(String key) throws Exception {
		String logFlag = getClassName()+".makeObject";

		TTransport transport = null;
		TProtocol protocol = null;
		// timeout goes to TSocket as its socket timeout in milliseconds.
		TSocket tsocket = new TSocket(host, port, timeout);

		//阻塞io
		if(serverMode == DefaultValues.SERVER_MODE_THREAD_POOL){
			// In thread-pool mode the socket is used unframed; every other mode wraps it in
			// TFramedTransport. The choice must match how the server reads its input, or calls
			// fail.
			transport = tsocket;
		//非阻塞io
		} else {
			transport = new TFramedTransport(tsocket);
		}
		protocol = new TBinaryProtocol(transport);

		// Every call is tagged with the key as its service name, so a key must equal the name
		// under which the server registered that service.
		TMultiplexedProtocol multiPro = new TMultiplexedProtocol(protocol, key);
		RpcClientInfo<?> rpctype = null;
		// An unknown key returns null before any connection is opened, so nothing is added to
		// iNum.
		switch (key) {
		case "loginService":
			rpctype = new RpcClientInfo<UserInfoLoginStub.Client>(new UserInfoLoginStub.Client(multiPro), transport, tsocket);
			break;
		case "registerService":
			rpctype = new RpcClientInfo<UserInfoRegisterStub.Client>(new UserInfoRegisterStub.Client(multiPro), transport, tsocket);
			break;
		case "managerService":
			rpctype = new RpcClientInfo<UserInfoManagerStub.Client>(new UserInfoManagerStub.Client(multiPro), transport, tsocket);
			break;
		case "externalService":
			rpctype = new RpcClientInfo<UserInfoExternalStub.Client>(new UserInfoExternalStub.Client(multiPro), transport, tsocket);
			break;
		default:
			logger.warn("[lid:{}][{}]unknown key:{}", logId.get(), logFlag, key);
			return null;
		}

		try {
			// The transport opens only after the client is built. If open throws, null is returned
			// and iNum is left unchanged.
			rpctype.getTTransport().open();
		} catch (TTransportException e) {
			logger.warn("[lid:{}][{}]getTTransport failed! TTransportException detail:{}", logId.getAndDecrement(), logFlag, e);
			return null;
		}
		//计数加一
		RpcStubPool.iNum.incrementAndGet();
		// The count goes up only after a successful open, which pairs it with the decrement in
		// destroyObject.
		return rpctype;
	}

	@Override
	public void destroyObject(String key, Object obj) throws Exception {
		String logFlag = getClassName()+".destroyObject";

		// A null object, as makeObject returns on failure, is skipped, so the count is not lowered
		// for a connection that was never counted.
		if(obj == null){
			logger.warn("[lid:{}][{}]Object is empty!", logId.getAndDecrement(), logFlag);
			return;
		}

		((RpcClientInfo<?>) obj).getTTransport().close();
		//计数减一
		RpcStubPool.iNum.decrementAndGet();
	}

	@Override
	public boolean validateObject(String key, Object obj){
		String logFlag = getClassName()+".validateObject";
		// One log id is drawn per check and used both for the echo call and for every log line of
		// that check, so they can be matched.
		long lid = logId.getAndIncrement();

		if(obj == null){
			logger.warn("[lid:{}][{}]Object is empty!", lid, logFlag);
			return false;
		}
		RpcClientInfo<?> rpc = (RpcClientInfo<?>) obj;
		// checkSocket runs on the raw socket before any remote call; when it fails, the echo is
		// skipped.
		if (!checkSocket(rpc.getTSocket().getSocket())) {
			logger.warn("[lid:{}][{}] checkSocket fail!", lid, logFlag);
			return false;
		}
		String echo = "ok";
		ResStr resStr = null;

		try {
			// Each case casts the client to the stub type makeObject built for that key. A key
			// added there must be added here too, or every check of it returns false.
			switch (key) {
			case "loginService":
				resStr = ((UserInfoLoginStub.Client) rpc.getClient()).echo(lid, logFlag, echo, null);
				break;
			case "registerService":
				resStr = ((UserInfoRegisterStub.Client) rpc.getClient()).echo(lid, logFlag, echo, null);
				break;
			case "managerService":
				resStr = ((UserInfoManagerStub.Client) rpc.getClient()).echo(lid, logFlag, echo, null);
				break;
			case "externalService":
				resStr = ((UserInfoExternalStub.Client) rpc.getClient()).echo(lid, logFlag, echo, null);
				break;
			default:
				return false;
			}

			// A valid client must both report SUCCESS and echo back "ok" exactly. A null reply
			// would throw inside the try and end in the catch below.
			if(resStr.res != ReturnValues.SUCCESS){
				logger.warn("[lid:{}][{}] err result!", lid, logFlag);
				return false;
			}
			return echo.equals(resStr.value);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}]validateObject fail! Exception detail:{}", lid, logFlag, e);
			return false;
		}
	}
}
