package com.ralvalor.rpcstubpool;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * One pooled Thrift client with the transport and socket it talks over.
 */
public class RpcClientInfo<T> {

	private final T client;
	private final TTransport transport;
	/**
	 * Kept beside the transport because the transport may be a framed wrapper, and validation
	 * inspects the raw socket.
	 */
	private final TSocket tsocket;

	public RpcClientInfo(T client, TTransport transport, TSocket tsocket) {
		this.client = client;
		this.transport = transport;
		this.tsocket = tsocket;
	}

	public T getClient() {
		return client;
	}

	public TTransport getTTransport() {
		return transport;
	}

	public TSocket getTSocket() {
		return tsocket;
	}
}
