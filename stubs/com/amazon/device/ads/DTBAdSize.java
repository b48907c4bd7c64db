// Stand-in for the Amazon Publisher Services SDK (not served here): an ad size with its slot id, and the video size.
package com.amazon.device.ads;

public class DTBAdSize {

    private final int width;
    private final int height;
    public final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class DTBVideo extends DTBAdSize {

        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID);
        }
    }
}
