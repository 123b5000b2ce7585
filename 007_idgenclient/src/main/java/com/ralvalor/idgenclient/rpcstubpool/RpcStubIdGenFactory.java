/*
 * Adapts RpcStubFactory to the id generator service: the base class supplies the protocol that
 * newClient wraps, and calls echo to check a client.
 */
package com.ralvalor.idgenclient.rpcstubpool;

import com.ralvalor.idgenclient.start.IdGenService;
import com.ralvalor.rpcstubpool.RpcStubFactory;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * Builds, checks and closes pooled id generator clients.
 */
public class RpcStubIdGenFactory extends RpcStubFactory<IdGenService.Client> {

	/**
	 * All four values pass straight to RpcStubFactory; this class reads none of them.
	 */
	public RpcStubIdGenFactory(String host, int port, int mode, int timeout){
		super(host, port, mode, timeout);
	}

	@Override
	protected IdGenService.Client newClient(TProtocol protocol) {
		return new IdGenService.Client(protocol);
	}

	@Override
	protected ResStr echo(IdGenService.Client client, long logIndex, String caller, String srcStr) throws TException {
		return client.echo(logIndex, caller, srcStr, null);
	}
}
