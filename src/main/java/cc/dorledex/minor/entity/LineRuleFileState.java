/*
 * Records a rule URL, the rule file that goes with it, and a last-time stamp that here can only be
 * set.
 */
package cc.dorledex.minor.entity;

public class LineRuleFileState {
    private String ruleUrl;
    private String ruleFile;
    private long lastTime;

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public String getRuleFile() {
        return ruleFile;
    }

    public void setRuleFile(String ruleFile) {
        this.ruleFile = ruleFile;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
