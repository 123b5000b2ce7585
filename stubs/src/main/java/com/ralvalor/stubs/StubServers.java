package com.ralvalor.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts every stand-in server on 127.0.0.1, ports from stubs.properties (on the classpath, or the
 * file given as the first argument), and keeps running until killed.
 */
public final class StubServers {
    private StubServers() {}

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : StubServers.class.getResourceAsStream("/stubs.properties")) {
            props.load(in);
        }
        ThriftStandIn.serve(port(props, "idgen.port"), new com.ralvalor.idgenclient.start.IdGenService.Processor<>(new com.ralvalor.stubs.idgen.IdGenStandIn(new java.io.File(System.getProperty("user.home"), ".stubs/idgen.properties"))));
        ThriftStandIn.serve(port(props, "genaccount.port"), new com.ralvalor.genaccount.client.start.GenAccountService.Processor<>(new com.ralvalor.stubs.genaccount.GenAccountStandIn(new java.io.File(System.getProperty("user.home"), ".stubs/genaccount.properties"))));
        ThriftStandIn.serve(port(props, "report.port"), new com.ralvalor.rc.stub.ReportServerStub.Processor<>(new com.ralvalor.stubs.report.ReportStandIn()));
        ThriftStandIn.serve(port(props, "smss.port"), new com.ralvalor.smssclient.thrift.SmssStub.Processor<>(new com.ralvalor.stubs.smss.SmssStandIn()));
        ThriftStandIn.serve(port(props, "team.port"), new com.ralvalor.atp.uis.resource.manager.atecs.thrift.TeamStub.Processor<>(com.ralvalor.stubs.team.TeamStandIn.fromResource()));
        com.ralvalor.stubs.http.HttpStandIn.serve(port(props, "http.port"));
        ThriftStandIn.serve(port(props, "pushmanager.port"), new com.ralvalor.pushmanager.stub.PushManagerStub.Processor<>(new com.ralvalor.stubs.pushmanager.PushManagerStandIn()));
        ThriftStandIn.serve(port(props, "contact.port"), new com.ralvalor.contactclient.thrift.ContactStub.Processor<>(new com.ralvalor.stubs.contact.ContactStandIn()));
        // one line a stand-in: ThriftStandIn.serve(port(props, "<name>.port"), <processor>);
        System.out.println("stand-ins up");
        Thread.currentThread().join();
    }

    static int port(Properties props, String key) {
        return Integer.parseInt(props.getProperty(key).trim());
    }
}
