/*
 * Base holder for the ZipParameters that task parameter objects carry into doWork.
 */
package app.zip.task;

import model.ZipParameters;

public abstract class ZipTaskConfig {
    protected ZipParameters model;
    protected ZipTaskConfig(ZipParameters parameters) {
        this.model = parameters;
    }
}
