/*
 * Pairs a user agent with the dates it was used; create builds an AutoValueHeartBeatResult, which
 * rejects null arguments.
 */
package heartbeat;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class HeartBeatResult
{
	public abstract String getUserAgent();
	
	public abstract List<String> getUsedDates();
	
	
	public static HeartBeatResult create(String userAgent, List<String> usedDates) {
		return new AutoValueHeartBeatResult(userAgent, usedDates);
	}
}
