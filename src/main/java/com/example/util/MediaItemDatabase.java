/*
 * Supplies a video MediaItem for any integer index by cycling through five fixed short-video URLs.
 */
package com.example.util;

import androidx.media3.common.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaItemDatabase {
    private final List<String> mediaUris = new ArrayList<>();

    public MediaItemDatabase() {
        mediaUris.add("https://media.example/app/upload/files/short1.mp4");
        mediaUris.add("https://media.example/app/upload/files/short2.mp4");
        mediaUris.add("https://media.example/app/upload/files/short3.mp4");
        mediaUris.add("https://media.example/app/upload/files/short4.mp4");
        mediaUris.add("https://media.example/app/upload/files/short5.mp4");

    }

    public MediaItem get(int index) {
        // Modulo wraps the index into range and abs handles negatives: 7 gives 2, and -7 gives -2
        // then 2; the media id keeps the raw index.
        String mediaUri = mediaUris.get(Math.abs(index % mediaUris.size()));
        return new MediaItem.Builder()
                .setUri(mediaUri)
                .setMediaId(String.valueOf(index))
                .build();
    }


}
