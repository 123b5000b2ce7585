/*
 * Stands in for the team service (TeamStub) that 003_uis's resource/manager/atecs/TeamClient
 * calls: the teams an account belongs to and how many teams an account manages. It starts with no
 * teams; tests add theirs with addTeam.
 */
package com.ralvalor.stubs.team;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.resource.manager.atecs.thrift.TeamStub;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class TeamStandIn implements TeamStub.Iface {
    private final List<JSONObject> teams = new CopyOnWriteArrayList<>();

    public void addTeam(String team, String manager, String... members) {
        JSONObject t = new JSONObject();
        t.put("team", team);
        t.put("manager", manager);
        t.put("members", Arrays.asList(members));
        teams.add(t);
    }

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        return new ResStr(200, srcStr, null);
    }

    @Override
    public ResListStr queryTeamsByUserId(long logIndex, String caller, String account, String ext) {
        if (StringUtils.isBlank(account)) {
            return new ResListStr(552, null, "account is required");
        }
        List<String> found = new ArrayList<>();
        for (JSONObject t : teams) {
            if (account.equals(t.getString("manager")) || t.getJSONArray("members").contains(account)) {
                found.add(t.getString("team"));
            }
        }
        return new ResListStr(found.isEmpty() ? 551 : 200, found, null);
    }

    @Override
    public ResStr queryTeamNumByManager(long logIndex, String caller, String account, String ext) {
        if (StringUtils.isBlank(account)) {
            return new ResStr(552, null, "account is required");
        }
        int num = 0;
        for (JSONObject t : teams) {
            if (account.equals(t.getString("manager"))) {
                num++;
            }
        }
        return new ResStr(num > 0 ? 200 : 551, String.valueOf(num), null);
    }
}
