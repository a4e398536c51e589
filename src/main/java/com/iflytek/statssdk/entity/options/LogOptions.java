/*
 * Holds per-log options that cannot be changed after construction: an on/off switch, an importance
 * strategy and a timely strategy. A Builder collects raw ints, and build() hands them to the
 * private constructor, which normalizes each one. newBuilder() seeds a new Builder from an
 * existing instance so a changed copy can be made without touching the original.
 */
package com.iflytek.statssdk.entity.options;

import com.iflytek.statssdk.config.StrategyUtil;
import com.iflytek.statssdk.storage.strategy.ImportanceStrategy;
import com.iflytek.statssdk.upload.TimelyStrategy;

import java.util.HashSet;
import java.util.Set;

public class LogOptions {

    // log switch, open or close
    // option value 1 is open, 0 is close
    public static final int LOG_SWITCH_ON = 1;
    public static final int LOG_SWITCH_OFF = 0;

    /**
     * The only switch values the constructor accepts; any other value is replaced with on.
     */
    private static final Set<Integer> SWITCH_SET = new HashSet<Integer>(2);

    static {
        SWITCH_SET.add(LOG_SWITCH_ON);
        SWITCH_SET.add(LOG_SWITCH_OFF);
    }

    private int mLogSwitch;

    private int mImportance;

    private int mTimely;

    private LogOptions(int logSwitch, int importance, int timely) {
        // For example, setLogSwitch(5) gives 5, which is not in the set, so the switch becomes 1
        // (on); importance and timely go through StrategyUtil for the same kind of correction.
        mLogSwitch = SWITCH_SET.contains(logSwitch) ? logSwitch : LOG_SWITCH_ON;
        mImportance = StrategyUtil.normalizeImportance(importance);
        mTimely = StrategyUtil.normalizeTimely(timely);
    }

    public boolean isLogSwitchOn() {
        // Tests for "not off" rather than "is on"; after the constructor has run, the value can
        // only be 0 or 1.
        return mLogSwitch != LOG_SWITCH_OFF;
    }

    public int getImportanceStrategy() {
        return mImportance;
    }

    public int getTimelyStrategy() {
        return mTimely;
    }

    public Builder newBuilder() {
        // The builder copies the already-normalized values, so building it again without changes
        // gives the same settings.
        return new Builder(this);
    }


    /**
     * Setters store raw values without checks; all checking happens once, in build().
     */
    public static class Builder {
        // default LogOptions
        int bSwitch = LOG_SWITCH_ON;
        int bImportance = ImportanceStrategy.SECONDARY_IMPORTANT;
        int bTimely = TimelyStrategy.SECONDARY_REAL_TIME;

        public Builder() {
            // Nothing to do
        }

        public Builder(LogOptions options) {
            bSwitch = options.mLogSwitch;
            bImportance = options.mImportance;
            bTimely = options.mTimely;
        }

        public LogOptions build() {
            return new LogOptions(bSwitch, bImportance, bTimely);
        }

        public Builder setLogSwitch(int logSwitch) {
            bSwitch = logSwitch;
            return this;
        }

        public Builder setImportanceStrategy(int importance) {
            bImportance = importance;
            return this;
        }

        public Builder setTimelyStrategy(int timely) {
            bTimely = timely;
            return this;
        }
    }
}
