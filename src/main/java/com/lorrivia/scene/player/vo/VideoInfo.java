/*
 * Pairs a playback credential with a video ID for the player.
 */
package com.lorrivia.scene.player.vo;

public class VideoInfo {
    public String playAuth;
    public String vid;
}
