package com.mivorio.dev888258.app1051148;

import android.net.Uri;

/**
 * The addresses of the feed tables that FeedProvider serves
 */
public final class FeedContract {

    public static final String AUTHORITY = "com.mivorio.dev888258.app1051148.feeds";

    private FeedContract() {
    }

    /**
     * Columns: _id, title, link (unique), last_update
     */
    public static final class ChannelsTable {
        public static final String NAME = "channels";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private ChannelsTable() {
        }
    }

    /**
     * Columns: _id, channel_id, title, summary, description, content, link, media_link, pubdate,
     * _data, thumb, last_update
     */
    public static final class ItemsTable {
        public static final String NAME = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private ItemsTable() {
        }
    }
}
