/*
 * Tracks one download: source url, target file path, an integer progress and a STATUS of FAILED,
 * SUCCESS or PROGESSING; toString prints all four fields.
 */
package com.huawei.hiime.mvvm.api.entity;

public class DownloadEntity {
    public String url;
    public String saveFilePath;
    public int progress;
    public STATUS status;

    public enum STATUS {
        FAILED,
        SUCCESS,
        PROGESSING,
    }

    @Override public String toString() {
        return "DownloadEntity{" +
            "url='" + url + '\'' +
            ", saveFilePath='" + saveFilePath + '\'' +
            ", progress=" + progress +
            ", status=" + status +
            '}';
    }
}
