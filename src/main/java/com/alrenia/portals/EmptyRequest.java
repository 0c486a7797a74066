/*
 * Request type for routes that take no input; it declares no fields.
 */
package com.alrenia.portals;

public class EmptyRequest implements PortalRequest {
}
