/*
 * Immutable value for one process, made in steps: builder() returns a new Builder, whose setters
 * each return that same Builder for chaining, and build() copies its four fields into a new
 * ProcessInfo.
 */
package app.process;

/**
 * One process of the app as the system lists it: name, pid, importance, and whether it is the app's
 * default (main) process. Made through {@link #builder()}.
 */
public final class ProcessInfo {
    private final String processName;
    private final int pid;
    private final int importance;
    private final boolean defaultProcess;

    /**
     * Values are copied when built, so later setter calls on the builder do not change an existing
     * instance.
     */
    private ProcessInfo(Builder builder) {
        processName = builder.processName;
        pid = builder.pid;
        importance = builder.importance;
        defaultProcess = builder.defaultProcess;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getProcessName() {
        return processName;
    }

    public int getPid() {
        return pid;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isDefaultProcess() {
        return defaultProcess;
    }

    /**
     * Unset fields keep Java defaults: a null name, zero pid and importance, and false.
     */
    public static final class Builder {
        private String processName;
        private int pid;
        private int importance;
        private boolean defaultProcess;

        public Builder processName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder pid(int pid) {
            this.pid = pid;
            return this;
        }

        public Builder importance(int importance) {
            this.importance = importance;
            return this;
        }

        public Builder isDefaultProcess(boolean defaultProcess) {
            this.defaultProcess = defaultProcess;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new instance from the builder's current
         * values.
         */
        public ProcessInfo build() {
            return new ProcessInfo(this);
        }
    }
}
