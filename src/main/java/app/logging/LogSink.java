package app.logging;

import com.zenrivio.csp.libs.logger.Logger;

/**
 * The log output LoggerFacade writes to: the same contract as the policy client's Logger.
 */
public interface LogSink extends Logger {
}
