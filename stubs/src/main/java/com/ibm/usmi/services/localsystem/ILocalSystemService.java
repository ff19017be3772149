package com.ibm.usmi.services.localsystem;

import java.util.List;

/**
 * Stand-in for the server's local-system service (outside package, not served): the IP addresses of the machine the
 * server runs on.
 */
public interface ILocalSystemService {

	List<String> getIPAddresses();
}
