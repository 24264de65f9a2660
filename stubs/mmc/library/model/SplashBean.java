// Stand-in for the maker's launch-ad library (mmc.library.model): one launch screen or dialog ad and
// the action a tap on it runs (type and parameter for ActionHandler).
package mmc.library.model;

public class SplashBean {
    private int action_type;
    private String action_parameter;

    public int getAction_type() {
        return action_type;
    }

    public String getAction_parameter() {
        return action_parameter;
    }
}
