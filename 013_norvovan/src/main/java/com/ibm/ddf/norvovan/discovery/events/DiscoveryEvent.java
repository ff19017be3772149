package com.ibm.ddf.norvovan.discovery.events;

import norvovan.base.Event;

/**
 * Generic base class for all discovery related events
 */
public abstract class DiscoveryEvent extends Event {
}
