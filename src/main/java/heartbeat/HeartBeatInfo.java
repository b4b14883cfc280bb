/*
 * Exposes the encoded heartbeat header; HeartBeatController implements it.
 */
package heartbeat;

import r4.j_2;

public interface HeartBeatInfo
{
	j_2<String> getHeartBeatHeader();
	
}
