/*
 * Kinds of consent form the provider reports to the game's delegate; the tests see both NONE and
 * EXPLICIT.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

public enum ConsentFormType {
    NONE, EXPLICIT
}
