package model;

/**
 * Why a download failed. Codes: 1 task settings, 2 url check, 3 network, 4 chunk thread, 5 file
 * read/write.
 */
public class DownloadError {
    private final int code;
    private final String message;

    public DownloadError(int code) {
        this(code, "download error " + code);
    }

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DownloadError{code=" + code + ", message=" + message + "}";
    }
}
