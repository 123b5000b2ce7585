package com.ralvalor.atp.uis.basic.pojo;

public class OnLineNoticeBean {
}
