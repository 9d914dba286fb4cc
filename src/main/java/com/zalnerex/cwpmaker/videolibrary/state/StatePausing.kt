/*
 * Pausing state in which start(progress) and both pause overloads do nothing.
 */
package com.zalnerex.cwpmaker.videolibrary.state

class StatePausing(iStatePlayer: IStatePlayer) : IState(iStatePlayer) {
    override fun start(progress: Long) {
    }

    override fun pause() {
    }

    override fun pause(progress: Long) {
    }
}
