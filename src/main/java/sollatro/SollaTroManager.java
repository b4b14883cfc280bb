package sollatro;

import com.zenrivio.android.sollatro.SollaTro;

/**
 * Interface for acquiring SollaTro instances and querying the lock state.
 */

public interface SollaTroManager {

  public SollaTro getSollaTro(String id);

  /**
   * Takes no id, so the answer cannot depend on a single lock.
   */
  public boolean isLocked();
}
