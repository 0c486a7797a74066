/*
 * JSON error body holding a single message text, as sent by ResponseHelper.
 */
package com.alrenia.portals;

class ErrorMessage {
    private final String message;

    ErrorMessage(final String message) {
        this.message = message;
    }
}
