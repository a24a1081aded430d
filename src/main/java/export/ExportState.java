package export;

/**
 * One step of an ad around an export. type: 2 rewarded, 3 interstitial. Loading: state 1 loading,
 * 2 loaded, 3 failed. Showing: 2 done (reward earned, interstitial closed), 3 failed, 1 anything else.
 */
public class ExportState {
    public final int state;
    public final int type;

    public ExportState(int state, int type) {
        this.state = state;
        this.type = type;
    }
}
