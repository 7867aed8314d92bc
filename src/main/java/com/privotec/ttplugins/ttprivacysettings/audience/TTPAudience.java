/*
 * Empty audience type; it is only created and handed to the consent provider.
 */
package com.privotec.ttplugins.ttprivacysettings.audience;

public class TTPAudience {
}
