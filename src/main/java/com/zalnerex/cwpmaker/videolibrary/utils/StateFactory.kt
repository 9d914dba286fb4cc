/*
 * Caches one IState per State value, each built lazily on first request, and marks which cached
 * state is active.
 */
package com.zalnerex.cwpmaker.videolibrary.utils

import com.zalnerex.cwpmaker.videolibrary.state.IState
import com.zalnerex.cwpmaker.videolibrary.state.IStatePlayer
import com.zalnerex.cwpmaker.videolibrary.state.State
import com.zalnerex.cwpmaker.videolibrary.state.StateInit
import com.zalnerex.cwpmaker.videolibrary.state.StatePausing
import com.zalnerex.cwpmaker.videolibrary.state.StatePlaying

internal class StateFactory {

    private val map = mutableMapOf<State, IState>()

    internal fun getState(
        iStatePlayer: IStatePlayer,
        state: State
    ): IState {
        // Each state is built with the IStatePlayer of its first request, and later calls get that
        // cached instance whatever player they pass. The inner synchronized takes the same
        // reentrant lock.
        return synchronized(this) {
            map[state] ?: synchronized(this) {
                val result: IState = when (state) {
                    State.STATE_INIT -> StateInit(iStatePlayer)
                    State.STATE_PAUSING -> StatePausing(iStatePlayer)
                    State.STATE_PLAYING -> StatePlaying(iStatePlayer)
                }
                map[state] = result
                map[state]!!
            }
        }
    }

    /**
     * Only the cached instance equal to iState is activated; states not yet created are untouched.
     */
    internal fun setActive(iState: IState) {
        map.values.forEach {
            it.activated = it == iState
        }
    }
}
