package com.belnelia.logic.external;

/**
 * The media of an audio ad.
 */
public class AudioResource {
    /** Address of the audio. */
    public String url;
}
