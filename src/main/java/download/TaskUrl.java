/*
 * Holds a download URL in a public, mutable field.
 */
package download;

public class TaskUrl {
    public String url = "";
    public TaskUrl(String url) {
        this.url = url;
    }
}
