/*
 * Plugs the account generator's Thrift client into the shared RpcStubFactory: newClient wraps the
 * protocol the base class supplies, and echo forwards the base class's health check to the
 * service.
 */
package com.ralvalor.genaccount.rpcstubpool;

import com.ralvalor.genaccount.client.start.GenAccountService;
import com.ralvalor.rpcstubpool.RpcStubFactory;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * Builds, checks and closes pooled account-number generator clients.
 */
public class RpcStubGenAccountFactory extends RpcStubFactory<GenAccountService.Client> {

	/**
	 * host, port, mode and timeout go unchanged to RpcStubFactory, which decides how they are
	 * used.
	 */
	public RpcStubGenAccountFactory(String host, int port, int mode, int timeout){
		super(host, port, mode, timeout);
	}

	@Override
	protected GenAccountService.Client newClient(TProtocol protocol) {
		return new GenAccountService.Client(protocol);
	}

	@Override
	protected ResStr echo(GenAccountService.Client client, long logIndex, String caller, String srcStr) throws TException {
		return client.echo(logIndex, caller, srcStr, null);
	}
}
