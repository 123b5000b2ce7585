package com.ralvalor.stubs;

import com.ralvalor.atp.uis.resource.manager.atecs.thrift.TeamStub;
import com.ralvalor.contactclient.thrift.ContactStub;
import com.ralvalor.genaccount.client.start.GenAccountService;
import com.ralvalor.idgenclient.start.IdGenService;
import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.rc.stub.ReportServerStub;
import com.ralvalor.smssclient.thrift.SmssStub;
import com.ralvalor.stubs.contact.ContactStandIn;
import com.ralvalor.stubs.genaccount.GenAccountStandIn;
import com.ralvalor.stubs.http.HttpStandIn;
import com.ralvalor.stubs.idgen.IdGenStandIn;
import com.ralvalor.stubs.pushmanager.PushManagerStandIn;
import com.ralvalor.stubs.report.ReportStandIn;
import com.ralvalor.stubs.smss.SmssStandIn;
import com.ralvalor.stubs.team.TeamStandIn;

import java.io.File;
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
        start(args);
        System.out.println("stand-ins up");
        Thread.currentThread().join();
    }

    /** Starts them all and returns once each accepts calls. */
    public static void start(String[] args) throws Exception {
        Properties props = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : StubServers.class.getResourceAsStream("/stubs.properties")) {
            props.load(in);
        }
        File state = new File(System.getProperty("user.home"), ".stubs");
        ThriftStandIn.serve(port(props, "idgen.port"),
                new IdGenService.Processor<>(new IdGenStandIn(new File(state, "idgen.properties"))));
        ThriftStandIn.serve(port(props, "genaccount.port"),
                new GenAccountService.Processor<>(new GenAccountStandIn(new File(state, "genaccount.properties"))));
        ThriftStandIn.serve(port(props, "report.port"), new ReportServerStub.Processor<>(new ReportStandIn()));
        ThriftStandIn.serve(port(props, "smss.port"), new SmssStub.Processor<>(new SmssStandIn()));
        ThriftStandIn.serve(port(props, "team.port"), new TeamStub.Processor<>(TeamStandIn.fromResource()));
        ThriftStandIn.serve(port(props, "pushmanager.port"), new PushManagerStub.Processor<>(new PushManagerStandIn()));
        ThriftStandIn.serve(port(props, "contact.port"), new ContactStub.Processor<>(new ContactStandIn()));
        HttpStandIn.serve(port(props, "http.port"));
    }

    static int port(Properties props, String key) {
        return Integer.parseInt(props.getProperty(key).trim());
    }
}
