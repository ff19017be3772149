package com.ibm.tivoli.remoteaccess;

/**
 * Stand-in (outside remote-access package, not served): the SMB transports a Windows session may
 * use, first choice and fall-back. The Windows stand-in takes them and does not use them.
 */
public enum SMBTransportType {
	WINDOWS_NATIVE_SMB,
	WINDOWS_NETBIOS_SMB
}
