/*
 * Checks that a running UIS answers an echo on each of its Thrift services. It first goes through
 * UserInformationClient, whose echo must return the text it was given. It then opens one raw
 * socket and calls echo through six multiplexed stub clients. UisTestServer.client() calls port(),
 * which starts UIS the first time it is used in this JVM, so the raw socket below always finds a
 * listening server.
 */
package com.ralvalor.atp.uic.start;

import static org.junit.Assert.assertEquals;

import com.ralvalor.atp.uis.stub.BaseServiceStub;
import com.ralvalor.atp.uis.stub.FileManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.junit.Test;

public class UisStartTest {

    @Test
    public void everyServiceEchoes() throws Exception {
        // client() throws IllegalStateException when init fails, so the test stops here before any
        // echo is sent.
        UserInformationClient client = UisTestServer.client();
        assertEquals("through the client", client.echo(1, "UisStartTest", "through the client"));
        client.shutDown(1);

        // One framed socket with a binary protocol is shared by all six stub clients. The calls
        // run one after another, so each reply is read before the next request is written. The
        // try-with-resources closes the socket even when an assertion fails.
        try (TTransport transport = new TFramedTransport(new TSocket(UisTestServer.HOST, UisTestServer.port()))) {
            transport.open();
            TProtocol protocol = new TBinaryProtocol(transport);
            // Each TMultiplexedProtocol prefixes the method name with its service name, so the
            // server can route the call by that name. The text sent is the service name itself, so
            // a reply that comes from the wrong service fails the value check.
            ResStr[] replies = {
                new BaseServiceStub.Client(mux(protocol, "BaseService")).echo(1, "UisStartTest", "BaseService", null),
                new UserInfoManagerStub.Client(mux(protocol, "managerService")).echo(1, "UisStartTest", "managerService", null),
                new UserInfoLoginStub.Client(mux(protocol, "loginService")).echo(1, "UisStartTest", "loginService", null),
                new UserInfoRegisterStub.Client(mux(protocol, "registerService")).echo(1, "UisStartTest", "registerService", null),
                new UserInfoExternalStub.Client(mux(protocol, "externalService")).echo(1, "UisStartTest", "externalService", null),
                new FileManagerStub.Client(mux(protocol, "fileManagerService")).echo(1, "UisStartTest", "fileManagerService", null),
            };
            // These names must stay in the same order as the replies above, because index i pairs
            // each reply with the service it was sent to.
            String[] names = {"BaseService", "managerService", "loginService", "registerService", "externalService",
                "fileManagerService"};
            for (int i = 0; i < names.length; i++) {
                // The service name is the assertion message, so a failure says which service did
                // not return 200.
                assertEquals(names[i], 200, replies[i].getRes());
                assertEquals(names[i], replies[i].getValue());
            }
        }
    }

    /**
     * The wrapper only tags calls with the service name; every wrapper writes to the same
     * underlying protocol and socket.
     */
    private static TProtocol mux(TProtocol protocol, String service) {
        return new TMultiplexedProtocol(protocol, service);
    }
}
