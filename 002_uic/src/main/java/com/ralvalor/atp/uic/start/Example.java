package com.ralvalor.atp.uic.start;

import java.util.Arrays;
import java.util.List;

/**
 * Calls a running UIS: echo, then checkAccountExist for the accounts given.
 * Arguments: host port [account ...]; the server must run a framed mode (thrift.server.mode 2 or 3).
 */
public class Example {

	public static void main(String[] args) {
		UserInformationClient client = new UserInformationClient(args[0], Integer.parseInt(args[1]));
		if (!client.init(1L)) {
			System.out.println("init failed");
			return;
		}
		System.out.println("echo: " + client.echo(2L, "Example", "hello"));
		// With only host and port given, the list is empty and the check runs on no accounts.
		List<String> accounts = Arrays.asList(args).subList(2, args.length);
		System.out.println("checkAccountExist" + accounts + ": " + client.checkAccountExist(3L, "Example", accounts));
		client.shutDown(4L);
	}
}
