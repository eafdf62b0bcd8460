package com.priveria.libs.hbird.player;

/**
 * @brief 플레이어
 */
public class PlaybackManager {
}
