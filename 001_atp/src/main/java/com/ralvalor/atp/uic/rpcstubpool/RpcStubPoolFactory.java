/*
 * Creates, checks and tears down pooled Thrift clients for the keyed pool, using the pool key as
 * the multiplexed service name. makeObject connects to the configured host and port, with plain or
 * framed transport depending on server mode, and returns an opened client holder for the one known
 * key. validateObject checks the socket and then makes an echo call that must return "ok".
 * destroyObject closes the transport and lowers the shared client count. The logId counter is
 * shared by these methods only to tag their log lines.
 */
package com.ralvalor.atp.uic.rpcstubpool;

import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.thrift.stub.UserInformationExternalService;
import com.ralvalor.atp.uic.common.DefaultValues;
import com.ralvalor.atp.uic.common.ReturnValues;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcStubPoolFactory extends BaseKeyedPoolableObjectFactory<String,Object>{
    
	private final String host;
    private final int port;
    /**
     * Chooses the transport in makeObject.
     */
    private final int serverMode;
    /**
     * Passed to TSocket as its timeout in milliseconds.
     */
    private final int timeout;
    
    /**
     * Starts at -1. makeObject and destroyObject count it down when they log a warning, and
     * validateObject counts it up on each call.
     */
    public AtomicInteger logId = new AtomicInteger(-1);
    
    private static Logger logger = LoggerFactory.getLogger(RpcStubPoolFactory.class);
    
    private String getClassName(){
    	return "RpcStubPoolFactory";
    }
    
    public RpcStubPoolFactory(String host, int port,int mode, int timeout){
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
        TSocket tsocket = null;
	    
        //阻塞io
        if(serverMode == DefaultValues.SERVER_MODE_THREAD_POOL){
            tsocket = new TSocket(host, port,timeout);
            transport = tsocket;
            protocol = new TBinaryProtocol(transport);
              
        //非阻塞io
        } else if (serverMode == DefaultValues.SERVER_MODE_NONBLOCK
        		|| serverMode == DefaultValues.SERVER_MODE_THREADEDSELECTOR) {
            tsocket = new TSocket(host, port,timeout);
            transport = new TFramedTransport(tsocket);
            protocol = new TBinaryProtocol(transport);
        }
        
        // The key is sent as the service name that the multiplexing server routes on, so pool keys
        // must match the service names registered on the server.
        TMultiplexedProtocol multiPro = new TMultiplexedProtocol(protocol, key);
        try {
        	Object rpctype = null;
        	// Only "externalService" builds a client; any other key returns null.
        	switch (key) {
			case "externalService":
			{
				rpctype = new RpcClientInfo<UserInformationExternalService.Client>(
						new UserInformationExternalService.Client(multiPro),
						transport, tsocket);
		        ((RpcClientInfo<?>) rpctype).getTTransport().open();
			}
				break;
			default:
				break;
			}
        	
        	return rpctype;
        } catch (TTransportException e) {

        	logger.warn("[lid:{}[[{}]getTTransport failed! TTransportException detail:{}",logId.getAndDecrement(),logFlag,e);
        	return null;
        }
    }
	
	@Override
	public void destroyObject(String key, Object obj) throws Exception {
		String logFlag = getClassName()+".destroyObject";
		
		if(obj == null){
        	logger.warn("[lid:{}][{}]Object is empty!",logId.getAndDecrement(),logFlag);
			return;
		}
		
		switch (key) {
		case "externalService":
		{
			// The cast holds only because makeObject builds this holder type for this key.
			RpcClientInfo<UserInformationExternalService.Client> rpcec = (RpcClientInfo<UserInformationExternalService.Client>) obj;
        	rpcec.getTTransport().close();
		}
			break;

		default:
			break;
		}
        
        //计数减一
        RpcStubPool.iNum.decrementAndGet();

	}
	
	@Override
	public boolean validateObject(String key, Object obj){
		String logFlag = getClassName()+".validateObject";
		// Each validation advances logId. Starting from -1, the first call logs 0, passes 0 to
		// echo and leaves 1, so a full check moves it by two.
		logId.getAndIncrement();

		if(obj == null){
        	logger.warn("[lid:{}[[{}]Object is empty!",logId.get(),logFlag);
			return false;
		}
		String echo = "ok";
		ResStr resStr = null;

		try {
			
			switch (key) {
			case "externalService":
			{
				RpcClientInfo<UserInformationExternalService.Client> rpcex = (RpcClientInfo<UserInformationExternalService.Client>) obj;
				// A dead or closed socket fails the check here, without a remote call.
				if (!checkSocket(rpcex.getTSocket().getSocket())) {
					logger.warn("[lid:{}[[{}] checkSocket fail!", logId.get(),logFlag);
					return false;
				}
	        	resStr = rpcex.getClient().echo(logId.getAndIncrement(),logFlag,echo,null);
			}
				break;

			default:
				// Other keys go to the base factory, which accepts them without checking.
				return super.validateObject(key, obj);
			}
			
        	// The object passes only if the result code is SUCCESS (200) and the echoed value
        	// equals the text that was sent.
        	if(resStr.res != ReturnValues.SUCCESS){
        		logger.warn("[lid:{}[[{}] err result!",logId.get(),logFlag);
        		return false;
        	}
        	
            return resStr.value.equals(echo);
		} catch (Exception e) {
            logger.warn("[lid:{}[[{}]validateObject fail! Exception detail:{}",logId.get(),logFlag,e);
            return false;
		}
    }
	
    /**
     * Returns true only for a socket that is bound, connected, not closed and not shut down in
     * either direction. A null socket counts as unusable.
     */
    public boolean checkSocket(Socket socket) {
        if (socket == null|| !socket.isBound() || socket.isClosed()
                || !socket.isConnected() || socket.isInputShutdown()
                || socket.isOutputShutdown()) {
            return false;
        } else {
            return true;
        }
    }
}
