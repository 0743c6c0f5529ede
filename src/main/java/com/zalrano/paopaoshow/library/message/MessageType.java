/*
 * Distinguishes private messages from comment messages in the message library.
 */
package com.zalrano.paopaoshow.library.message;

public enum MessageType {
    MessagePrivate, MessageComment
}
