/*
 * Rules that the consent is recorded under; the consent state defaults to GDPR.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum JurisdictionType {
    GDPR, CCPA
}
