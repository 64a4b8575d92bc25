/*
 * Chat row kinds; queries match each ordinal as text, GROUP being "1", so order matters.
 */
package com.syritor.database.user;

public enum RecordType {
    USER,
    GROUP,
    CHANNEL,
    BROADCAST
}
