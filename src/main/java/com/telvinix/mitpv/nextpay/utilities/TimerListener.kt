/*
 * Callbacks a timer reports through: a seconds value per tick, and finishing.
 */
package com.telvinix.mitpv.nextpay.utilities

interface TimerListener {
    fun onTick( seconds:Int )
    fun onTimerFinish()
}
