/*
 * Common marker type for every request object the handler pipeline builds.
 */
package com.alrenia.portals;

public interface PortalRequest {
}
