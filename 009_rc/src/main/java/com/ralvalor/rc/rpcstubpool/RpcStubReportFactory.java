/*
 * Fits the report service into the shared RpcStubFactory. newClient wraps the protocol that the
 * factory has opened in a ReportServerStub client, and echo is the round trip that validateObject
 * uses to test a pooled connection.
 */
package com.ralvalor.rc.rpcstubpool;

import com.ralvalor.rc.stub.ReportServerStub;
import com.ralvalor.rpcstubpool.RpcStubFactory;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * Builds, checks and closes pooled report-server clients.
 */
public class RpcStubReportFactory extends RpcStubFactory<ReportServerStub.Client> {

	public RpcStubReportFactory(String host, int port, int mode, int timeout){
		super(host, port, mode, timeout);
	}

	@Override
	protected ReportServerStub.Client newClient(TProtocol protocol) {
		return new ReportServerStub.Client(protocol);
	}

	@Override
	protected ResStr echo(ReportServerStub.Client client, long logIndex, String caller, String srcStr) throws TException {
		return client.echo(logIndex, caller, srcStr, null);
	}
}
