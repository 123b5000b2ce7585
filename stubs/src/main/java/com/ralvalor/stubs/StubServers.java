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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransportException;

/**
 * Starts every stand-in server on 127.0.0.1, ports from stubs.properties (on the classpath, or the
 * file given as the first argument), and keeps running until killed.
 */
public final class StubServers {
    /** The contact and team stand-ins start made last, for tests that give them accounts at run time. */
    public static ContactStandIn contact;
    public static TeamStandIn team;

    private StubServers() {}

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : StubServers.class.getResourceAsStream("/stubs.properties")) {
            props.load(in);
        }
        start(props);
        System.out.println("stand-ins up");
        Thread.currentThread().join();
    }

    /**
     * Starts them all on the ports props name (0 takes a free one) and returns once each accepts
     * calls, with the port each took under its key.
     */
    public static Map<String, Integer> start(Properties props) throws Exception {
        Map<String, Integer> ports = new HashMap<>();
        File state = new File(System.getProperty("user.home"), ".stubs");
        serve(ports, props, "idgen.port",
                new IdGenService.Processor<>(new IdGenStandIn(new File(state, "idgen.properties"))));
        serve(ports, props, "genaccount.port",
                new GenAccountService.Processor<>(new GenAccountStandIn(new File(state, "genaccount.properties"))));
        serve(ports, props, "report.port", new ReportServerStub.Processor<>(new ReportStandIn()));
        serve(ports, props, "smss.port", new SmssStub.Processor<>(new SmssStandIn()));
        team = new TeamStandIn();
        serve(ports, props, "team.port", new TeamStub.Processor<>(team));
        PushManagerStandIn pushManager = new PushManagerStandIn();
        serve(ports, props, "pushmanager.port", new PushManagerStub.Processor<>(pushManager));
        pushManager.setPort(ports.get("pushmanager.port"));
        contact = new ContactStandIn();
        serve(ports, props, "contact.port", new ContactStub.Processor<>(contact));
        ports.put("http.port", HttpStandIn.serve(port(props, "http.port")).getPort());
        return ports;
    }

    private static void serve(Map<String, Integer> ports, Properties props, String key, TProcessor processor)
            throws TTransportException {
        ports.put(key, ThriftStandIn.serve(port(props, key), processor).getPort());
    }

    static int port(Properties props, String key) {
        return Integer.parseInt(props.getProperty(key).trim());
    }
}
