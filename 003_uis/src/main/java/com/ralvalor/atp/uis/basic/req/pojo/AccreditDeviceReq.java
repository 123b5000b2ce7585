package com.ralvalor.atp.uis.basic.req.pojo;

public class AccreditDeviceReq {
}
