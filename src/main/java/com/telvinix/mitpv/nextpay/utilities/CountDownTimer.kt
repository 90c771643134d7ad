package com.telvinix.mitpv.nextpay.utilities

/**
 * The CountDownTimer class is in charge of creating a CountDownTimer extending from the abstract class [android.os.CountDownTimer].
 * Only [CountDownTimer.onTick] and [CountDownTimer.onFinish] are overwritten.
 * @property listener listener to send an interface with the actions of the countDownTimer.
 * */
class CountDownTimer(
    millisInFuture: Long, countDownInterval: Long,
    private val listener: TimerListener
) : android.os.CountDownTimer(millisInFuture, countDownInterval) {


    /**
     * Calls [TimerListener.onTick] from the listener passing the
     * number of seconds until the timer ends.
     * @param millisUntilFinished Miliseconds remaining until the timer ends.
     * */
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 2999 ms reports 2 seconds and the last tick under one
        // second reports 0.
        val second: Int = (millisUntilFinished / 1000).toInt()
        listener.onTick(second)
    }

    /**
     * Calls [TimerListener.onTimerFinish] from the listener when the timer ends.
     * */
    override fun onFinish() {
        listener.onTimerFinish()
    }

}
