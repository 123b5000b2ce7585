/*
 * Fits the SMSS service into the shared RpcStubFactory. newClient wraps the protocol that the
 * factory opened in an SmssStub client, and echo is the round trip that validateObject uses to
 * test a pooled connection.
 */
package com.ralvalor.rpcstubpool;

import com.ralvalor.smssclient.thrift.SmssStub;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * Builds, checks and closes pooled SMSS clients.
 */
public class RpcStubSMSSFactory extends RpcStubFactory<SmssStub.Client> {

	public RpcStubSMSSFactory(String host, int port, int mode, int timeout){
		super(host, port, mode, timeout);
	}

	@Override
	protected SmssStub.Client newClient(TProtocol protocol) {
		return new SmssStub.Client(protocol);
	}

	@Override
	protected ResStr echo(SmssStub.Client client, long logIndex, String caller, String srcStr) throws TException {
		return client.echo(logIndex, caller, srcStr, null);
	}
}
