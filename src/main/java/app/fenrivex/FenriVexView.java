package app.fenrivex;

import com.zenrivio.baseuiframework.model.VPNDialogItem;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexUrlData;

import java.util.List;

/**
 * UI side of FenriVexPresenter. count is the blocked total and enabled is the toggle state.
 */
public interface FenriVexView {
    void setToggleState(boolean toggleState);
    void showTrackers(int count, List<FenriVexUrlData> trackers, boolean enabled);
    void showDialog(VPNDialogItem vpnDialogItem);
}
