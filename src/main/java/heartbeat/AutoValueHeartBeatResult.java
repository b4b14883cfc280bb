/*
 * Concrete HeartBeatResult that rejects a null user agent or a null date list in its constructor
 * and compares by value. equals accepts any HeartBeatResult whose getters return equal values, and
 * hashCode combines the hashes of both fields, so equal results hash alike.
 */
package heartbeat;

import java.util.List;

public final class AutoValueHeartBeatResult extends HeartBeatResult
{
	public final String userAgent;
	public final List<String> usedDates;
	
	public AutoValueHeartBeatResult(String userAgent, List<String> usedDates)
	{
		if (userAgent == null)
		{
			throw new NullPointerException("Null userAgent");
		}
		else
		{
			this.userAgent = userAgent;
			if (usedDates == null)
			{
				throw new NullPointerException("Null usedDates");
			}
			else
			{
				// The list is kept by reference, so later changes made by the caller show through
				// getUsedDates and affect equality.
				this.usedDates = usedDates;
			}
		}
	}
	
	@Override
	public List<String> getUsedDates()
	{
		return usedDates;
	}
	
	@Override
	public String getUserAgent()
	{
		return userAgent;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		else
		{
			if (other instanceof HeartBeatResult)
			{
				HeartBeatResult result = (HeartBeatResult)other;
				if (userAgent.equals(result.getUserAgent()) && usedDates.equals(result.getUsedDates()))
				{
					return true;
				}
			}
			
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		return (userAgent.hashCode() ^ 1000003) * 1000003 ^ usedDates.hashCode();
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Output looks like HeartBeatResult{userAgent=ua, usedDates=[d1, d2]}.
		builder.append("HeartBeatResult{userAgent=");
		builder.append(userAgent);
		builder.append(", usedDates=");
		builder.append(usedDates);
		builder.append("}");
		return builder.toString();
	}
}
