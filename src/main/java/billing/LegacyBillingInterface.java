/*
 * Deprecated marker interface that declares no members.
 */
package billing;

@Deprecated
public interface LegacyBillingInterface {}
