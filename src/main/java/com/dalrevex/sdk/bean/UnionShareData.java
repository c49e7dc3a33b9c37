/*
 * Holds the data for one share request, namely media type, target platform, link, text, image and
 * video strings and a Uri, set through a Builder and fixed once built. build accepts only a
 * mediaType equal to one of the four MediaType constants, while platformType and every other field
 * pass through unchecked. toString renders the fields as JSON-shaped text.
 */
package com.dalrevex.sdk.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class UnionShareData extends BaseResponse {

    private final String mediaType;

    private final String platformType;

    private final String link;

    private final String content;

    private final String[] images;

    private final String[] videos;

    private final Uri uri;

    /**
     * Only reachable from Builder.build, so every instance has passed the mediaType check; the
     * arrays are kept as the same references the builder held.
     */
    private UnionShareData(Builder builder) {
        this.mediaType = builder.mediaType;
        this.platformType = builder.platformType;
        this.link = builder.link;
        this.content = builder.content;
        this.images = builder.images;
        this.videos = builder.videos;
        this.uri = builder.uri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored array itself, so a change made by a caller is seen by every later reader.
     */
    public String[] getImages() {
        return images;
    }

    public String[] getVideos() {
        return videos;
    }

    public String getLink() {
        return link;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private String mediaType;
        private String platformType;
        private String link;
        private String content;
        private String[] images;
        private String[] videos;
        private Uri uri;

        public Builder setMediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setPlatformType(String platformType) {
            this.platformType = platformType;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * As varargs, setImages("a", "b") stores a new two-element array, setImages() stores an
         * empty one, and never calling it leaves null; toString prints these as [a, b], [] and
         * null.
         */
        public Builder setImages(String... images) {
            this.images = images;
            return this;
        }

        public Builder setVideos(String... videos) {
            this.videos = videos;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public UnionShareData build() {
            // TextUtils.isEmpty rejects both null and "", so a missing mediaType fails here before
            // the membership test below.
            if (TextUtils.isEmpty(mediaType)) {
                throw new IllegalArgumentException("mediaType is required");
            } else if (!TextUtils.equals(mediaType, UnionShareData.MediaType.IMAGE) && !TextUtils.equals(mediaType, UnionShareData.MediaType.VIDEO) && !TextUtils.equals(mediaType, UnionShareData.MediaType.LINK) && !TextUtils.equals(mediaType, UnionShareData.MediaType.SCREENSHOT)) {
                // TextUtils.equals is case-sensitive, so "Image" is rejected while "image" passes.
                throw new IllegalArgumentException("mediaType is invalid");
            }
            return new UnionShareData(this);
        }
    }

    @Override
    public String toString() {
        // Values are concatenated as they are between quotes, so a null content prints as "null"
        // and images {"a","b"} appear as "[a, b]".
        return "{\"content\":\"" + content +
                "\", \"mediaType\":\"" + mediaType +
                "\", \"platformType\":\"" + platformType +
                "\", \"link\":\"" + link +
                "\", \"images\":\"" + Arrays.toString(images) +
                "\", \"videos\":\"" + Arrays.toString(videos) +
                "\", \"uri\":\"" + uri +
                "\"}";
    }

    /**
     * SOURCE retention means these annotations are dropped at compile time; the String constants
     * stay usable, and nothing in build checks platformType against them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlatformType {
        public static final String INSTAGRAM_FEED = "instagram_feed";
        public static final String INSTAGRAM_STORY = "instagram_story";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
        public static final String LINK = "link";
        public static final String SCREENSHOT = "screenshot";
    }
}
