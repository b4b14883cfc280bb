/*
 * Receives the manager's error reports, protection-rule updates and refresh requests.
 */
package csp;

public interface CspListener {

	void	reportError(String error);

	void	updateProtectionRules();

	void	refresh();
}
