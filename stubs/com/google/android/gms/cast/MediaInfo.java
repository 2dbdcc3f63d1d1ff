/* Stand-in for Play services' com.google.android.gms.cast.MediaInfo: a cast media item (content URL, type, stream type, metadata). */
package com.google.android.gms.cast;

/**
 * A media item to cast, built with {@link Builder}.
 */
public final class MediaInfo {

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    /** @return the content URL */
    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    /** @return 1 for a buffered stream, 2 for a live one */
    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {

        private final MediaInfo mediaInfo;

        /**
         * @param contentId the content URL
         */
        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
