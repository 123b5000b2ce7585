/*
 * Stand-in for the contact server that 005_start's ContactRpcClient (and through it 003_uis's
 * ContactService) calls. Its data come from a JSON file (contacts.json on the classpath by
 * default): "ecCodes" account -> enterprise code, "friends" pairs of accounts (a friendship holds
 * both ways) and "contacts" account -> its contact accounts; addFriends, setEcCode and setContacts add
 * to them at run time. Replies have res 200, 552 for a blank argument.
 */
package com.ralvalor.stubs.contact;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.contactclient.thrift.ContactStub;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContactStandIn implements ContactStub.Iface {
    private static final int SUCCESS = 200;
    private static final int PARAMETER_ERROR = 552;

    private final Map<String, String> ecCodes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    private final Map<String, List<String>> contacts = new ConcurrentHashMap<>();

    public ContactStandIn() throws IOException {
        JSONObject jo;
        try (InputStream in = ContactStandIn.class.getResourceAsStream("/contacts.json")) {
            jo = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject codes = jo.getJSONObject("ecCodes");
        for (String account : codes.keySet()) {
            ecCodes.put(account, codes.getString(account));
        }
        for (Object pair : jo.getJSONArray("friends")) {
            addFriends(((JSONArray) pair).getString(0), ((JSONArray) pair).getString(1));
        }
        JSONObject lists = jo.getJSONObject("contacts");
        for (String account : lists.keySet()) {
            contacts.put(account, lists.getJSONArray(account).toJavaList(String.class));
        }
    }

    /** Makes the two accounts friends of each other. */
    public void addFriends(String a, String b) {
        friends.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        friends.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    /** Puts the account in the enterprise of that code. */
    public void setEcCode(String account, String ecCode) {
        ecCodes.put(account, ecCode);
    }

    /** Gives the account those contacts. */
    public void setContacts(String account, String... accounts) {
        contacts.put(account, Arrays.asList(accounts));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private boolean friend(String a, String b) {
        return friends.getOrDefault(a, Collections.emptySet()).contains(b);
    }

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        return new ResStr(SUCCESS, srcStr, null);
    }

    /** The value is null for an account in no company. */
    @Override
    public ResStr getEcCodeByAccount(long logIndex, String caller, String account, String ext) {
        if (blank(account)) {
            return new ResStr(PARAMETER_ERROR, null, null);
        }
        return new ResStr(SUCCESS, ecCodes.get(account), null);
    }

    @Override
    public ResListStr checkFriends(long logIndex, String caller, String srcAccount, List<String> accounts,
            String ext) {
        if (blank(srcAccount) || accounts == null) {
            return new ResListStr(PARAMETER_ERROR, null, null);
        }
        List<String> out = new ArrayList<>();
        for (String account : accounts) {
            if (friend(srcAccount, account)) {
                out.add(account);
            }
        }
        return new ResListStr(SUCCESS, out, null);
    }

    @Override
    public ResListStr getAllContacts(long logIndex, String caller, String account, String ext) {
        if (blank(account)) {
            return new ResListStr(PARAMETER_ERROR, null, null);
        }
        return new ResListStr(SUCCESS, contacts.getOrDefault(account, new ArrayList<>()), null);
    }

    @Override
    public ResBool isFriend(long logIndex, String caller, String fromAccount, String toAccount, String ext) {
        if (blank(fromAccount) || blank(toAccount)) {
            return new ResBool(PARAMETER_ERROR, false, null);
        }
        return new ResBool(SUCCESS, friend(fromAccount, toAccount), null);
    }
}
