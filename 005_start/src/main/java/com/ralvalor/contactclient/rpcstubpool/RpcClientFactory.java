/*
 * Lets a commons-pool2 pool create, wrap, validate and destroy contact stubs. create connects at
 * once, validateObject makes a round trip with echo, and destroyObject closes the transport under
 * the stub.
 */
package com.ralvalor.contactclient.rpcstubpool;

import com.ralvalor.contactclient.common.ReturnValues;
import com.ralvalor.contactclient.thrift.ContactStub;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * Commons-pool factory of contact service clients: framed transport and binary protocol over one
 * socket each, checked on borrow with an echo of "OK".
 */
public class RpcClientFactory extends BasePooledObjectFactory<ContactStub.Client> {
    private static final String OK = "OK";

    private final String host;
    private final int port;
    private final int timeout;

    public RpcClientFactory(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public ContactStub.Client create() throws Exception {
        // The TSocket timeout is in milliseconds and covers both the connect and the reads.
        TTransport transport = new TFramedTransport(new TSocket(host, port, timeout));
        // Opening here makes create throw when the server can't be reached, so the borrow fails
        // rather than handing out a stub with no connection.
        transport.open();
        return new ContactStub.Client(new TBinaryProtocol(transport));
    }

    @Override
    public PooledObject<ContactStub.Client> wrap(ContactStub.Client client) {
        return new DefaultPooledObject<>(client);
    }

    @Override
    public void destroyObject(PooledObject<ContactStub.Client> pooledObject) {
        // The input and output protocols share this one transport, so closing it through the input
        // side closes the socket.
        pooledObject.getObject().getInputProtocol().getTransport().close();
    }

    @Override
    public boolean validateObject(PooledObject<ContactStub.Client> pooledObject) {
        try {
            // -1 stands as the log index of this check; any exception, a dropped connection
            // included, marks the stub invalid and the pool destroys it.
            ResStr res = pooledObject.getObject().echo(-1, "RpcClientFactory.validateObject", OK, null);
            // Both the code and the echoed text must match, so a reply of 200 with other text
            // still fails.
            return res.res == ReturnValues.SUCCESS && OK.equals(res.value);
        } catch (Exception e) {
            return false;
        }
    }
}
