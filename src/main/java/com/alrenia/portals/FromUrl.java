/*
 * Runtime-visible marker for request fields that are filled from URL parameters.
 */
package com.alrenia.portals;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FromUrl {
}
