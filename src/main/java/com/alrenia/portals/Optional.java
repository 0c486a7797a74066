/*
 * Runtime-visible marker that exempts a request field from the non-null check.
 */
package com.alrenia.portals;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Optional {
}
