/*
 * Names the three player states: init, pausing and playing.
 */
package com.zalnerex.cwpmaker.videolibrary.state

enum class State {
    STATE_INIT,
    STATE_PAUSING,
    STATE_PLAYING,
}
