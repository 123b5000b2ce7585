package com.ralvalor.atp.uis.resource.manager.atecs.pool;

public class RpcClient<T> {
}
