package com.ibm.usmi.services.manageablecomponent;

/**
 * Stand-in for the server's manageable component service (outside package, not served): the DDF plug-in tracks it
 * but calls none of its members.
 */
public interface IManageableComponentService {
}
