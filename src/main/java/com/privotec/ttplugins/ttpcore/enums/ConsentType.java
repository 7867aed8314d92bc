/*
 * Consent outcomes; UNKNOWN is the state's default until a form or the server sets PA or NPA.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum ConsentType {
    UNKNOWN, PA, NPA
}
